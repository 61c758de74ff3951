/*
 * Stand-in for ShareSDK, the social-network share service (not served by any registry): no
 * network and no app key; it offers the four platforms the app names, in the app's order.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {
	private static final Platform[] PLATFORMS = { new Platform("SinaWeibo"), new Platform("TencentWeibo"),
			new Platform("QZone"), new Platform("Douban") };

	/** Nothing to set up: there is no service to register with. */
	public static void initSDK(Context context) {
	}

	public static Platform[] getPlatformList(Context context) {
		return PLATFORMS.clone();
	}
}
