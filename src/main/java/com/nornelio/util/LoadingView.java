/*
 * Cycles frame images by reposting one Runnable on a main-thread Handler every 150 ms. The running
 * flag gates the chain: startAnim sets it, and a detached view or a finishing activity clears it,
 * so the next frame ends the chain.
 */
package com.nornelio.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 启动页的加载动画：依次显示 setImageIds 给出的图片。
 * startAnim 可在任意线程调用，换图在主线程进行；视图离开窗口或页面结束时停止。
 */
public class LoadingView extends ImageView {

	private static final long FRAME_TIME = 150;

	private final Handler handler = new Handler(Looper.getMainLooper());

	private int[] imageIds = null;

	private int index = 0;

	/**
	 * Volatile because startAnim may set it from another thread while frames read it on the main
	 * thread.
	 */
	private volatile boolean running = false;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (!running || imageIds == null || imageIds.length == 0) {
				return;
			}
			Context ctx = getContext();
			if (ctx instanceof Activity && ((Activity) ctx).isFinishing()) {
				running = false;
				return;
			}
			setImageResource(imageIds[index]);
			// With three ids the frames go 0, 1, 2, 0, and so on.
			index = (index + 1) % imageIds.length;
			handler.postDelayed(this, FRAME_TIME);
		}
	};

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageIds(int[] imageIds) {
		this.imageIds = imageIds;
		// Resetting keeps index inside a shorter array.
		index = 0;
	}

	public void startAnim() {
		// A second call would start a second chain, and frames would change twice as fast.
		if (running) {
			return;
		}
		running = true;
		handler.post(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		running = false;
		handler.removeCallbacks(frame);
		super.onDetachedFromWindow();
	}

}
