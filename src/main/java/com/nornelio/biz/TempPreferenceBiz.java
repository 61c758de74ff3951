package com.nornelio.biz;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * Singleton over a separate private "temp" preferences file, kept apart from "yami". setContext must
 * be called before temp1 is used.
 */
public class TempPreferenceBiz {
	public static TempPreferenceBiz biz = null;
	Context context = null;

	private TempPreferenceBiz() {
	}

	public static TempPreferenceBiz getInstance() {
		if (biz == null) {
			biz = new TempPreferenceBiz();
		}
		return biz;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void temp1(boolean value) {
		SharedPreferences preferences = context.getSharedPreferences(
				"temp", Activity.MODE_PRIVATE);
		Editor editor = preferences.edit();
		editor.putBoolean("temp1", value);

		editor.commit();
	}

	public boolean temp1() {
		SharedPreferences preferences = context.getSharedPreferences(
				"temp", Activity.MODE_PRIVATE);
		// Reads false until temp1(boolean) has stored a value.
		return preferences.getBoolean("temp1", false);
	}

}
