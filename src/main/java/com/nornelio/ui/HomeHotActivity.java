/*
 * Fragment that shows a staggered grid of food items fetched ten at a time from a web API, using
 * the id of the last item received as the cursor for the next page. onHome starts or restarts the
 * list, and scrolling to the bottom asks AddItemToContainer for the next page, which it loads
 * through a fresh ContentTask. The task fetches and parses JSON off the main thread. Its
 * onPostExecute then appends or prepends the items, shows a toast, or opens an error screen. The
 * fields isReload, isEndFood, isLastRow and maxFoodId are shared by these steps and decide whether
 * a response clears the grid, whether more requests go out, and whether a scroll may start another
 * one.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dodola.model.DuitangInfo;
import com.dodola.model.DuitangInfoList;
import com.dodola.waterex.StaggeredAdapter;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.origamilabs.library.views.StaggeredGridView;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeHotActivity extends Fragment implements
		StaggeredGridView.OnScrollListener {
	/**
	 * Set to the instance whose view was created most recently, so it can be reached statically,
	 * for example to call onHome.
	 */
	public static HomeHotActivity homeHotActivity = null;
	private ImageFetcher mImageFetcher;

	View attenView = null;
	public StaggeredAdapter mAdapter;
	View foodst = null;
	StaggeredGridView gridView = null;

	/**
	 * True until the first successful response after onHome. While true, the loading indicator
	 * stays hidden and that response clears the adapter and grid before adding its items.
	 */
	boolean isReload = true;

	/**
	 * Set once a page returns fewer than 10 items. AddItemToContainer then sends no request until
	 * onHome clears it.
	 */
	boolean isEndFood = false;

	/**
	 * Paging cursor: the id of the last item of the previous page, sent as maxFoodId. A value of 0
	 * asks for the first page.
	 */
	int maxFoodId = 0;
	/**
	 * Kept so that a new load can cancel the previous task before starting its own.
	 */
	ContentTask task = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeHotActivity = this;
		attenView = inflater.inflate(R.layout.ater_main, container, false);

		return attenView;
	}

	/**
	 * Must run after onCreateView, since it reads attenView. The first call builds the image
	 * loader, grid and adapter, then loads the first page. Later calls reset the cursor and end
	 * flag, scroll to the top and reload with isReload set, so the old items are replaced when the
	 * response arrives.
	 */
	public void onHome() {

		maxFoodId = 0;
		isEndFood = false;
		if (mAdapter != null) {
			isReload = true;

			gridView.setSelectionToTop();
			AddItemToContainer(0, 2);

		} else {
			mImageFetcher = new ImageFetcher(getActivity(), 400);
			mImageFetcher.setLoadingImage(R.drawable.default_aas);

			gridView = (StaggeredGridView) attenView
					.findViewById(R.id.staggeredGridView1);
			View convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.infos_list, null);
			gridView.addView(convertView, 0);

			foodst = attenView.findViewById(R.id.foodst);
			gridView.setItemMargin(1, 1, 1, 1);
			gridView.setFastScrollEnabled(false);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnScrollListener(this);
			mAdapter = new StaggeredAdapter(getActivity(), mImageFetcher);
			gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			AddItemToContainer(0, 2);
		}
	}

	/**
	 * Does nothing but hide the indicator once the end is reached. The type goes to the task and
	 * picks top or bottom insertion, and the request reads maxFoodId from the field when the task
	 * runs.
	 */
	private void AddItemToContainer(int pageindex, int type) {
		// Show loading
		if (isReload)
			foodst.setVisibility(View.GONE);
		else
			foodst.setVisibility(View.VISIBLE);

		if (!isEndFood) {

			if (task != null) {
				task.cancel(true); // 如果Task还在运行，则先取消它
			}
			task = new ContentTask(getActivity(), type);

			task.execute("");
		} else {
			foodst.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(StaggeredGridView view, int scrollState) {

	}

	/**
	 * Posted with a 400 ms delay after an error response. Clearing isLastRow lets the next scroll
	 * to the bottom retry the load.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isLastRow = false;
		}

	};
	/**
	 * Set once a scroll starts a load, so repeated callbacks at the bottom start no further tasks.
	 * Cleared by a non-empty page or by mHandler.
	 */
	boolean isLastRow = false;

	@Override
	public void onScroll(StaggeredGridView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// check if the last item is visible
		boolean loadMore = (firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount > 0;

		// Example: with 20 items, first visible 14 and 6 visible, 14 + 6 = 20, so one load starts
		// with the current cursor.
		if (loadMore && !isLastRow) {
			AddItemToContainer(maxFoodId, 2);
			isLastRow = true;

		}

	}

	/**
	 * Loads one page in the background. mType 1 prepends the page to the adapter and 2 appends it.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, DuitangInfoList> {
		private int mType = 1;
		private Context mContext;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;

		}

		@Override
		protected DuitangInfoList doInBackground(String... params) {

			// Asks for 10 items after maxFoodId for the current user. The limit matches the end
			// check in onPostExecute, and GlobalContext.user must already be set.
			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", GlobalContext.user.getUserId() + "");
			param.put("maxFoodId", maxFoodId + "");
			param.put("limit", "10");
			HttpUtility httpUtility = HttpUtility.getInstance();
			String result = null;
			DuitangInfoList infoList = null;

			try {
				result = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.iyami.net/v2/food/getNewList", param);
				// A raw response equal to either prompt string is not parsed as JSON. It becomes
				// local status 9.01 or 9.02, which onPostExecute turns into a toast.
				if (result.equals(PrompUtil.promp.get("1.013"))) {
					infoList = new DuitangInfoList();
					infoList.setStatus(StatusUtil.status.get("9.01"));
				} else if (result.equals(PrompUtil.promp.get("1.014"))) {
					infoList = new DuitangInfoList();
					infoList.setStatus(StatusUtil.status.get("9.02"));
				} else {

					Gson gson = new Gson();
					// Parsed twice: first as BaseBack only to read the status, then as the full
					// list only on the success status. Otherwise the status and message are copied
					// into an empty list object.
					BaseBack back = gson.fromJson(result, BaseBack.class);
					if (back.getStatus() == StatusUtil.status.get("0.00")) {
						infoList = gson.fromJson(result, DuitangInfoList.class);
					} else {
						infoList = new DuitangInfoList();
						infoList.setStatus(back.getStatus());
						infoList.setErrMsg(back.getErrMsg());
					}

				}

			} catch (YamiException e) {

				// Any other error leaves infoList null.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					infoList = new DuitangInfoList();
					infoList.setStatus(StatusUtil.status.get("9.01"));
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					infoList = new DuitangInfoList();
					infoList.setStatus(StatusUtil.status.get("9.02"));
				}

			}

			return infoList;

		}

		@Override
		protected void onPostExecute(DuitangInfoList result) {
			// Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens NetWeihuErr, each using
			// the status as the request code. The delayed message frees isLastRow so scrolling can
			// retry later.
			if (result.getStatus() == StatusUtil.status.get("1.01")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity()
						.overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
			} else if (result.getStatus() == StatusUtil.status.get("1.02")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetWeihuErr.class);
				startActivityForResult(intent, result.getStatus());

				getActivity()
						.overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
			} else if (result.getStatus() == StatusUtil.status.get("1.03")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity()
						.overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
			} else if (result.getStatus() == StatusUtil.status.get("1.04")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity()
						.overridePendingTransition(R.anim.activity_intent_start,
								R.anim.activity_intent_stop);
			} else if (result.getStatus() == StatusUtil.status.get("0.00")) {
				isEndFood = false;
				// On the first success after onHome, the old items and views are dropped before
				// the new page is added, so a reload replaces the list instead of extending it.
				if (isReload) {
					isReload = false;
					mAdapter.mInfos.clear();
					gridView.removeAllViews();
					mAdapter.notifyDataSetInvalidated();
				}

				List<DuitangInfo> list = result.getData();
				if (list.size() > 0) {
					// Advances the cursor. Example: a page ending with item id 812 makes the next
					// request send maxFoodId=812.
					maxFoodId = list.get(list.size() - 1).getId();
					isLastRow = false;
					if (mType == 1) {
						mAdapter.addItemTop(list);
						mAdapter.notifyDataSetChanged();
					} else if (mType == 2) {
						mAdapter.addItemLast(list);
						mAdapter.notifyDataSetChanged();
					}
				}

				// An empty page also marks the end and leaves maxFoodId unchanged.
				if (list.size() < 10) {
					// Example: a page of 7 items sets this, so the next scroll to the bottom only
					// hides the indicator.
					isEndFood = true;
				}

			} else if (result.getStatus() == StatusUtil.status.get("9.01")) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			} else {
				// Reached for 9.02 and for any status not matched above, including server errors
				// copied from BaseBack.
				Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			}

			// Every branch reaches this, so the indicator is hidden after any response.
			foodst.setVisibility(View.GONE);
		}
	}
}
