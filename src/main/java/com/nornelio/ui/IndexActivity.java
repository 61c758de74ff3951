/*
 * Launcher screen that goes fullscreen, records the screen size and saved user in static and
 * global state, and starts a frame animation. It then runs InitDao when the network is available,
 * or else opens NetworkErr with request code 404. When that screen returns, the network is checked
 * again before initialization, and the activity finishes if there is still none.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.biz.TempPreferenceBiz;
import com.nornelio.dao.InitDao;
import com.nornelio.util.LoadingView;
import com.nornelio.util.NetworkHelp;

public class IndexActivity extends BaseActivity {
	private Context context;

	LoadingView main_imageview = null;

	Thread thread = null;

	TempPreferenceBiz tempPreferenceBiz = null;
	DisplayMetrics dm = null;

	long exitTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);

		context = this.getApplicationContext();
		// The application context is given to the preference singleton before getPreferences is
		// read. The loaded user goes into GlobalContext.user, which the feed fragments read for
		// their requests.
		PreferenceBiz preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(context);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// Example: a display 1080 pixels wide gives 1080 × 0.45 = 486.0, stored as 486.
		ItemWidth = (int) getItemWidth(dm.widthPixels);
		PhoneHeight = dm.heightPixels;
		GlobalContext.user = preferenceBiz.getPreferences();

		main_imageview = (LoadingView) findViewById(R.id.main_imageview);
		initLoadingImages();

		new Thread() {
			@Override
			public void run() {
				main_imageview.startAnim();

			}
		}.start();

		if (NetworkHelp.isNetworkAvailable(this)) {
			InitDao dao = new InitDao(this);
			dao.show();
		} else {
			Intent intent = new Intent(this, NetworkErr.class);
			startActivityForResult(intent, 404);
			overridePendingTransition(R.anim.activity_intent_start,
					R.anim.activity_intent_stop);
		}

	}

	private void initLoadingImages() {
		int[] imageIdArray = new int[] { R.drawable.loader_frame_1,
				R.drawable.loader_frame_2, R.drawable.loader_frame_3,
				R.drawable.loader_frame_4, R.drawable.loader_frame_5,
				R.drawable.loader_frame_6, };
		main_imageview.setImageIds(imageIdArray);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// exitTime starts at 0, so the first Back press always shows the toast. A second
			// press within 2000 ms ends the process.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this,
						getResources().getString(R.string.exit_app),
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
			return true;
		}
		return false;
	}

	/**
	 * Set in onCreate to 45% of the screen width and the full screen height. Static, so other
	 * classes can read them without this instance.
	 */
	public static int ItemWidth;
	public static int PhoneHeight;

	public float getItemWidth(int width) {

		return (float) (width * 0.45);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 404 is the NetworkErr screen: initialization runs if the network is back,
		// and otherwise the activity finishes. Any other request code also finishes the activity.
		switch (requestCode) {

		// 网络链接失败的跳转
		case 404:
			if (NetworkHelp.isNetworkAvailable(this)) {
				InitDao dao = new InitDao(this);
				dao.show();
			} else {
				finish();
			}

			break;
		default:
			finish();
			break;

		}

	}

}
