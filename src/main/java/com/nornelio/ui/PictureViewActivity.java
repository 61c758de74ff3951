/*
 * Shows one picture full screen, either decoded here from a local file or handed to GetMaxImage on
 * a background thread for a server address. onCreate chooses the path from the "type" extra, and
 * touching the image or pressing back closes the screen.
 */
package com.nornelio.ui;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nornelio.R;
import com.nornelio.internet.GetMaxImage;
import com.nornelio.util.ImageWidth;

/**
 * 全屏查看一张图片。extra "imgpath"：type 为 1 时是本地文件路径（分享编辑页未上传的图片），
 * 否则是服务器图片地址（含 s_）。点击图片或返回键关闭。
 */
public class PictureViewActivity extends BaseActivity implements View.OnClickListener {

	ImageView picture_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.picture_view_activity);

		picture_view = (ImageView) findViewById(R.id.picture_view);
		picture_view.setOnClickListener(this);

		String imgpath = getIntent().getStringExtra("imgpath");
		int type = getIntent().getIntExtra("type", 0);
		// Without a path the screen stays blank, but tapping still closes it.
		if (imgpath == null || imgpath.equals("")) {
			return;
		}
		if (type == 1) {
			// 本地图片：按屏幕尺寸缩小解码
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(imgpath, options);
			int sample = 1;
			// Doubles the sample until halving again would fit the screen. A 4000x3000 file on a
			// 1080x1920 screen: with 1, 2000 exceeds 1080, so sample becomes 2; with 2, 1000 and
			// 750 both fit, so it stops and decodes about 2000x1500.
			while (options.outWidth / (sample * 2) > dm.widthPixels
					|| options.outHeight / (sample * 2) > dm.heightPixels) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			picture_view.setImageBitmap(BitmapFactory.decodeFile(imgpath, options));
		} else {
			// 网络图片：取 670x1000 尺寸，由大图加载类在线程中下载并缓存
			String img = imgpath.replace(ImageWidth.IMG_S, ImageWidth.IMG_670_1000);
			new Thread(new GetMaxImage(picture_view, img, this)).start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.picture_view) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
