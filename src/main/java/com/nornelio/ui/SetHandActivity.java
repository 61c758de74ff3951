/*
 * Shows the user's avatar and lets them pick and crop a new one, passing the picture to HeadDao.
 * onCreate disables the pick button and calls headDao.Show for the current user. The button starts
 * a crop request through CutImage, and onActivityResult hands the cropped bitmap's bytes to
 * headDao.Save and disables the button again. mHandler takes message 1 carrying UserData and
 * message 2 carrying BaseBack. Both re-enable the button, send the listed error statuses to
 * NetErro or NetWeihuErr, and on success store the rewritten avatar URL in GlobalContext.user and
 * PreferenceBiz.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.dao.HeadDao;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.JsonUtil;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;
import com.nornelio.util.StreamToos;

/**
 * 设置头像界面
 * 
 */
public class SetHandActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request code for the crop picker; onActivityResult handles only this code.
	 */
	public static final int CUT_ID = 1;
	TextView titleText = null;
	private Button button;
	private ImageView imageView;
	/**
	 * Bytes of the last cropped bitmap, set in onActivityResult just before they are passed to
	 * headDao.Save.
	 */
	private byte[] imageBytes = null;
	TextView title_icon_left;

	PreferenceBiz biz = null;
	private ImageFetcher mImageFetcher;
	Context mContext = null;
	Thread thread = null;
	HeadDao headDao = null;
	User user = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_hand_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		mContext = this;
		titleText = (TextView) this.findViewById(R.id.titletext);
		setTitle(PrompUtil.promp.get("1.045"));
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		button = (Button) this.findViewById(R.id.btnonhand);
		button.setOnClickListener(new CutImage());
		imageView = (ImageView)this.findViewById(R.id.img_user_hand);
		biz = PreferenceBiz.getInstance();
		biz.setContext(this.getApplicationContext());

		// Loads avatar URLs into imageView in init, showing default_hand_icon while a load is in
		// progress.
		mImageFetcher = new ImageFetcher(this, 400);
		mImageFetcher.setLoadingImage(R.drawable.default_hand_icon);

		setTitle(PrompUtil.promp.get("1.046"));
		// The button stays disabled until mHandler handles message 1 or 2, which re-enables it.
		setButtonEnabled(false);
		headDao = new HeadDao(mContext);
		// GlobalContext.user must already be set, or getUserId throws here.
		headDao.Show(GlobalContext.user.getUserId());

	}

	/**
	 * 启用或禁用按钮
	 * 
	 * @param enabled
	 *            true则启用，反之
	 */
	public void setButtonEnabled(boolean enabled) {
		// Called with false before each HeadDao call and with true when a reply reaches mHandler,
		// so only one request runs at a time from this screen.
		button.setEnabled(enabled);
	}

	/**
	 * 设置标题显示信息状态
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		// This overloads Activity.setTitle rather than overriding it: a String argument picks this
		// more specific method, so the text goes to the custom title bar's TextView, which must be
		// looked up before the first call.
		titleText.setText(title);
	}

	/**
	 * 截取系统相册图片回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed pick leaves the image, the bytes and the title as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CUT_ID:
				// The Bitmap is in the "data" extra because the picker was asked for return-data.
				Bitmap bitmap = data.getParcelableExtra("data");
				imageView.setImageBitmap(bitmap);
				imageBytes = StreamToos.bitmapToBytes(bitmap);
				headDao.Save(imageBytes);
				setTitle(PrompUtil.promp.get("1.047"));
				// Disabled again until mHandler receives the reply to this save.
				setButtonEnabled(false);
				break;
			}
		}
	}

	/**
	 * 初始化界面
	 */
	private void init() {
		// An empty avatar string skips loading, so the ImageView keeps what it already shows; a
		// null avatar would throw here.
		if (!GlobalContext.user.getAvatar().equals("")) {
			mImageFetcher.loadImage(GlobalContext.user.getAvatar(), imageView);
		}
	}

	/**
	 * 设置头像
	 * 
	 */
	private class CutImage implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Drops a second tap that comes too soon, so two pickers are not opened.
			if (OnclickUtil.isFastDoubleClick()) {
				return;
			}
			switch (v.getId()) {
			case R.id.btnonhand:
				Intent intent = getImageClipIntent();
				SetHandActivity.this.startActivityForResult(intent, CUT_ID);
				SetHandActivity.this.overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				break;
			}
		}

		/**
		 * 裁剪图片方法实现
		 */
		private Intent getImageClipIntent() {
			// 图片剪裁
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			// Asks any image picker for a square 1:1 crop scaled to 180 by 180 pixels, returned
			// inline in the result Intent.
			intent.setType("image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 180);//输出是X方向的像素
			intent.putExtra("outputY", 180);
			intent.putExtra("return-data", true);
			return intent;
		}
	}

	@Override
	public void onClick(View v) {
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_icon_left:
			// Back arrow: closes the screen with the reverse slide used by the Back key too.
			title_icon_left.setEnabled(true);
			this.finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			break;
		default:
			break;
		}

	}

	/**
	 * Created while the activity is constructed, so it is bound to the main thread's Looper and
	 * may update views directly.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				/** 检测网络 */
				UserData data = (UserData) msg.obj;
				// Each reply first puts back the normal title and re-enables the button, whatever
				// its status.
				setTitle(PrompUtil.promp.get("1.045"));
				setButtonEnabled(true);
				// Each status key is looked up in StatusUtil.status; a missing key makes intValue
				// throw. Keys 1.01, 1.03 and 1.04 open NetErro, 1.02 opens NetWeihuErr, and the
				// status doubles as the request code.
				if (data.getStatus() == StatusUtil.status.get("1.01").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (data.getStatus() == StatusUtil.status.get("1.02").intValue()) {
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (data.getStatus() == StatusUtil.status.get("1.03").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (data.getStatus() == StatusUtil.status.get("1.04").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, data.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				// Success: the IMG_S part of the avatar URL is replaced with HAND_ICON_180, saved
				// in preferences and the global user, then init loads it into the view.
				if (data.getStatus() == StatusUtil.status.get("0.00").intValue()) {
					String avatar = data.getData().getAvatar();
					avatar = avatar.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
					biz.saveAvatar(avatar);
					GlobalContext.user.setAvatar(avatar);
					init();
					return;
				}
				// Status 9.01 shows message 1.013; any status not matched above shows 1.014.
				if (data.getStatus() == StatusUtil.status.get("9.01").intValue()) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
					return;
				}
				Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				break;
			case 2:
				// BaseBack reply: same title, button and error-screen handling as message 1, but
				// the avatar comes from the raw JSON message.
				setTitle(PrompUtil.promp.get("1.045"));
				setButtonEnabled(true);
				BaseBack result = (BaseBack) msg.obj;
				/**
				 * 检查网络是否异常
				 */
				
				if (result.getStatus() == StatusUtil.status.get("1.01").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (result.getStatus() == StatusUtil.status.get("1.02").intValue()) {
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (result.getStatus() == StatusUtil.status.get("1.03").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}
				if (result.getStatus() == StatusUtil.status.get("1.04").intValue()) {
					Intent intent = new Intent(mContext, NetErro.class);
					startActivityForResult(intent, result.getStatus());
					overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					return;
				}

				if (result.getStatus() == StatusUtil.status.get("0.00").intValue()) {
					String avatarPath = JsonUtil.jsonToMap2(result.getMessage()).get("Data").toString();
					avatarPath = avatarPath.substring(avatarPath.lastIndexOf("=") + 1, avatarPath.lastIndexOf("}"));
					String avatar = avatarPath.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
					GlobalContext.user.setAvatar(avatar);
					// Unlike message 1, init is not called, so the view keeps the bitmap set in
					// onActivityResult.
					biz.saveAvatar(avatar);
				} else if (result.getStatus() == StatusUtil.status.get("9.01").intValue()) {
					Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For Back the method returns true without calling super, so the default Back handling
		// does not run after this finish; other keys go to super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		// Back finishes the screen with the reverse animation.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

}
