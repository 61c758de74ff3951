/*
 * Share callback whose onShare leaves the parameters unchanged for any platform.
 */
package com.nornelio.ui;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;

public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
    }

}
