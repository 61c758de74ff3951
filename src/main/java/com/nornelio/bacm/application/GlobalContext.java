/*
 * Holds app-wide static state shared across screens: the signed-in user, the main tab activity and
 * the next upload notification number.
 */
package com.nornelio.bacm.application;

import android.app.Application;

import com.nornelio.entity.User;
import com.nornelio.ui.MainTabActivity;

/**
 * 全局状态：当前用户、主界面和上传通知的编号
 */
public class GlobalContext extends Application {
	public static User user = null; // 当前用户，未登录时 UserId 为 0、ToKen 为 ""
	public static MainTabActivity mainTabActivity = null; // 主界面
	public static int notes = 1; // 下一个上传通知的编号（0 和 1004 已被占用）
}
