package com.nornelio;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
