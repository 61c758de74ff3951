/*
 * Part of the ShareSDK stand-in (not served by any registry): the Activity that hosts a
 * FakeActivity page. Declare it in the manifest as cn.sharesdk.framework.FakeActivityHost.
 */
package cn.sharesdk.framework;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class FakeActivityHost extends Activity {
	static final String EXTRA_PAGE = "cn.sharesdk.framework.page";

	private FakeActivity page;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		page = FakeActivity.shown(getIntent().getIntExtra(EXTRA_PAGE, 0));
		if (page == null) {
			// the page object is gone (e.g. the process was restarted)
			finish();
			return;
		}
		// the page's layout brings its own title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		page.activity = this;
		page.onCreate();
	}

	@Override
	protected void onDestroy() {
		if (page != null && isFinishing()) {
			FakeActivity.forget(getIntent().getIntExtra(EXTRA_PAGE, 0));
		}
		super.onDestroy();
	}
}
