/*
 * Stand-in for ShareContentCustomizeCallback of ShareSDK's OnekeyShare module (not served by any
 * registry): lets an app change the parameters per platform before a post.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
	void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
