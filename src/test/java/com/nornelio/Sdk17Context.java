/*
 * Lets an implicit service Intent through unchecked when the running application's
 * targetSdkVersion is below 21, and keeps Robolectric's usual check from 21 up.
 */
package com.nornelio;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Part of the host for every run (named in robolectric.properties): as Android does for an app
 * that targets SDK 17 (the manifest's), an implicit service Intent is let through (ChareActivity's
 * edit starts one); Robolectric refuses it whatever the target.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class Sdk17Context extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent intent) {
		if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
			super.validateServiceIntent(intent);
	}
}
