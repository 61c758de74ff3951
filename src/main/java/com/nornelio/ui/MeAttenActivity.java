/*
 * Shows the current user's share list in a staggered grid and loads it in pages of up to ten
 * entries. The id of the last loaded entry is the cursor for the next request. onHome builds the
 * grid, image fetcher and adapter on first use, or resets paging and reloads; onScroll asks for
 * the next page when the last item comes into view. Each request runs in a ContentTask that
 * fetches and parses JSON off the UI thread, then sends the resulting status to an error screen, a
 * toast, a tab reset or the adapter. The flags isReload, isEndFood and isLastRow are shared by
 * these steps and decide when loading happens.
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
import com.dodola.waterex.StaggeredAdapterMe;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.origamilabs.library.views.StaggeredGridView;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.debug.AppLogger;
import com.nornelio.entity.BaseBack;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MeAttenActivity extends Fragment implements StaggeredGridView.OnScrollListener {

	public StaggeredAdapterMe mAdapter = null;
	View attenView = null;
	/**
	 * Static handle set in onCreateView so other code can reach the fragment; it holds only the
	 * most recently created instance.
	 */
	public static MeAttenActivity meAttenActivity = null;
	private ImageFetcher mImageFetcher;
	View foodst = null;
	StaggeredGridView gridView = null;
	/**
	 * True from onHome until the next successful response. While set, the footer loader stays
	 * hidden, and that response clears the adapter before adding items.
	 */
	boolean isReload = true;
	/**
	 * Set once a page returns fewer than ten entries; AddItemToContainer then starts no request
	 * until onHome or a failed result clears it.
	 */
	boolean isEndFood = false;
	/**
	 * Cursor sent as maxFoodId. 0 starts from the beginning; otherwise it is the id of the last
	 * entry of the previous page.
	 */
	int maxFoodId = 0;
	ContentTask task = null;
	/**
	 * Any message clears isLastRow, which lets onScroll load again. The task posts one 400 ms
	 * after a failed or empty-handed result, so a scroll right at the bottom does not fire a new
	 * request at once.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			isLastRow = false;
		};
	};
	/**
	 * Keeps onScroll from starting a request on every scroll callback while a page is pending.
	 */
	boolean isLastRow = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		meAttenActivity = this;
		attenView = inflater.inflate(R.layout.ater_main, container, false);
		return attenView;

	}

	/**
	 * Must run after onCreateView, because it looks up views inside attenView.
	 */
	public void onHome() {
		isEndFood = false;
		maxFoodId = 0;
		// Already set up: mark for reload, scroll to top and fetch from cursor 0. The old items
		// stay visible until the response arrives and clears them.
		if (mAdapter != null) {
			isReload = true;
			gridView.setSelectionToTop();
			AddItemToContainer(0, 2);
			return;
		}
		mImageFetcher = new ImageFetcher(getActivity(), 400);
		mImageFetcher.setLoadingImage(R.drawable.default_aas);
		gridView = (StaggeredGridView) attenView
				.findViewById(R.id.staggeredGridView1);
		foodst = attenView.findViewById(R.id.foodst);
		gridView.setItemMargin(1, 1, 1, 1); // set the GridView margin

		gridView.setFastScrollEnabled(false);// 设置滚动条
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // make the GridView's selector transparent

		gridView.setOnScrollListener(this);

		mAdapter = new StaggeredAdapterMe(getActivity(), mImageFetcher);

		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();

		AddItemToContainer(0, 2);

	}

	/**
	 * pageindex is not read; the request takes its cursor from maxFoodId. The footer loader shows
	 * only for follow-up pages, not for a reload.
	 */
	private void AddItemToContainer(int pageindex, int type) {

		if (!isReload) {
			foodst.setVisibility(View.VISIBLE);
		} else {
			foodst.setVisibility(View.GONE);
		}
		if (!isEndFood) {// 提交到服务器
			// Cancelling the previous task leaves only the newest request able to update the list,
			// since a cancelled AsyncTask skips onPostExecute.
			if (task != null) {
				task.cancel(true);
			}
			task = new ContentTask(getActivity(), type);
			task.execute(new String[] { "" });
		} else {
			foodst.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(StaggeredGridView view, int scrollState) {

	}

	@Override
	public void onScroll(StaggeredGridView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		AppLogger.i(firstVisibleItem + "++" + visibleItemCount);

		// Fires when the last item is visible, e.g. first 6 plus 4 visible equals 10 total. The
		// totalItemCount > 0 test keeps an empty grid from triggering a load.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0 && !isLastRow) {
			AddItemToContainer(maxFoodId, 2);
			// Set after starting, so later callbacks at the same position do nothing until a
			// result or the handler clears it.
			isLastRow = true;
		}

	}

	private class ContentTask extends AsyncTask<String, Integer, DuitangInfoList> {

		/**
		 * Only type 2 is passed in this class, so pages are appended; 1 would prepend them.
		 */
		private int mType = 1;
		private Context mContext;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected DuitangInfoList doInBackground(String... params) {
			DuitangInfoList data = null;

			Map<String, String> param = new HashMap<String, String>();
			param.put("userId", GlobalContext.user.getUserId() + "");
			param.put("maxFoodId", maxFoodId + "");
			// This limit of 10 matches the infos.size() < 10 check that marks the end of the list.
			param.put("limit", "10");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {

				String result = httpUtility.executeNormalTask(
						HttpMethod.Get,
						"https://api.foodapp.example/v2/food/getShareList", param);
				// The HTTP helper can return one of two prompt strings instead of JSON. Each
				// becomes an empty result with a local status, so onPostExecute shows the matching
				// toast.
				if (result.equals(PrompUtil.promp.get("1.013"))) {
					data = new DuitangInfoList();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (result.equals(PrompUtil.promp.get("1.014"))) {
					data = new DuitangInfoList();
					data.setStatus(StatusUtil.status.get("9.02"));
				} else {

					Gson gson = new Gson();
					// Parsed first as BaseBack only to read the status and message. The full list
					// model is parsed only when the status equals the one for key 0.00.
					BaseBack baseBack = gson.fromJson(result, BaseBack.class);
					if (baseBack.getStatus() != StatusUtil.status.get("0.00")) {
						data = new DuitangInfoList();
						data.setStatus(baseBack.getStatus());
						data.setErrMsg(baseBack.getErrMsg());

					} else {

						data = gson.fromJson(result, DuitangInfoList.class);

					}

				}
			} catch (YamiException e) {

				// Applies the same mapping as above when the helper throws these prompt texts
				// instead of returning them.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					data = new DuitangInfoList();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					data = new DuitangInfoList();
					data.setStatus(StatusUtil.status.get("9.02"));
				}
			}

			return data;
		}

		@Override
		protected void onPostExecute(DuitangInfoList result) {

			// Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens NetWeihuErr. Each is
			// started for a result with the status as request code, and each re-arms scrolling
			// after 400 ms.
			if (result.getStatus() == StatusUtil.status.get("1.01")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("1.02")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetWeihuErr.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);
			}

			else if (result.getStatus() == StatusUtil.status.get("1.03")) {

				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			}

			else if (result.getStatus() == StatusUtil.status.get("1.04")) {

				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("0.00")) {
				
				
				isEndFood = false;
				// First success after onHome: old items and child views are dropped, so the new
				// page replaces them instead of being appended.
				if (isReload) {
					isReload = false;
					mAdapter.mInfos.clear();
					gridView.removeAllViews();
					mAdapter.notifyDataSetChanged();
				}
				List<DuitangInfo> infos = result.getData();
				if (infos.size() > 0) {
					// The last entry's id becomes the cursor; e.g. ids 57 down to 48 set maxFoodId
					// to 48 for the next request.
					maxFoodId = infos.get(infos.size() - 1).getId();
					isLastRow = false;
					if (mType == 1) {
						mAdapter.addItemTop(infos);
						mAdapter.notifyDataSetChanged();
					} else if (mType == 2) {
						mAdapter.addItemLast(infos);
						mAdapter.notifyDataSetChanged();
					}
				}
				// A short page of 0 to 9 items means nothing more to fetch. An empty page also
				// leaves isLastRow set, so onScroll stays quiet.
				if(infos.size()<10){
					isEndFood = true;
				}
			}else if(result.getStatus()==StatusUtil.status.get("2.29")){
				
				// Status 2.29 hands control to the main tab's onHome and re-arms scrolling.
				GlobalContext.mainTabActivity.onHome();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
			}  else if(result.getStatus()==StatusUtil.status.get("9.01")){
				
				Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
			}
			else{
				
				Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				
			}
			// Hides the footer loader after every result, whichever branch ran.
			foodst.setVisibility(View.GONE);
		}
	}
}
