/*
 * Enumerates four request kinds: Post, Get and two file-fetching Get variants.
 */
package com.nornelio.bacm.http;

public enum HttpMethod {

    Post,
    Get,
    Get_AVATAR_File,
    Get_PICTURE_FILE
}
