package com.nornelio.ui;

import android.support.v4.app.FragmentActivity;

/**
 * 含 Fragment 界面的基类
 */
public class BaseFrameActivity extends FragmentActivity {
}
