/*
 * Fragment showing the followed-food feed in a staggered grid, loaded in pages of 10 with
 * maxFoodId as the cursor. onHome resets paging and loads the first page, building the grid and
 * adapter on its first call; scrolling to the bottom loads the next page. Each page is fetched by
 * ContentTask off the UI thread, and the returned status decides whether items are added, an error
 * screen opens or a toast appears. isLastRow stops repeated loads and is cleared on a non-empty
 * page or, after failures, by mHandler 400 ms later.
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

public class HomeAttenActivity extends Fragment implements
		StaggeredGridView.OnScrollListener {
	public static HomeAttenActivity homeAttenActivity = null;
	View attenView = null;
	// 加载页
	View foodst = null;
	StaggeredGridView gridView = null;
	/**
	 * True makes the next successful page replace the grid contents instead of appending; it also
	 * keeps the loading footer hidden for that load.
	 */
	boolean isReload = true;// 是否第一次进入
	public StaggeredAdapter mAdapter;

	private ImageFetcher mImageFetcher;
	boolean isEndFood = false;
	/**
	 * Id of the last item of the latest page, sent as the paging cursor; 0 starts from the
	 * beginning.
	 */
	int maxFoodId = 0;
	ContentTask task = null;

	/**
	 * Any message clears isLastRow so scrolling can trigger another load; it is posted with a 400
	 * ms delay after failed loads.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isLastRow = false;
		}

	};

	public HomeAttenActivity() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeAttenActivity = this;
		attenView = inflater.inflate(R.layout.ater_main, container, false);
		return attenView;
	}

	// 回到首页
	public void onHome() {

		maxFoodId = 0;
		isEndFood = false;

		// A non-null adapter means the views already exist, so only a reload from the top is
		// needed.
		if (mAdapter != null) {
			isReload = true;
			gridView.setSelectionToTop();
			AddItemToContainer(0, 2);
		} else// 最开始
		{
			mImageFetcher = new ImageFetcher(getActivity(), 400);
			mImageFetcher.setLoadingImage(R.drawable.default_aas);

			gridView = (StaggeredGridView) attenView
					.findViewById(R.id.staggeredGridView1);
			foodst = attenView.findViewById(R.id.foodst);
			gridView.setItemMargin(1, 1, 1, 1);
			gridView.setFastScrollEnabled(false);
			gridView.setSelector(new ColorDrawable(
					Color.TRANSPARENT));
			gridView.setOnScrollListener(this);

			mAdapter = new StaggeredAdapter(getActivity(), mImageFetcher);
			gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			AddItemToContainer(0, 2);
		}
	}

	private void AddItemToContainer(int pageindex, int type) {

		// The footer shows only for follow-up pages, not for a reload.
		if (isReload) {
			foodst.setVisibility(View.GONE);
		} else {
			foodst.setVisibility(View.VISIBLE);
		}

		// Once isEndFood is set, nothing is fetched until onHome resets it; cancelling the earlier
		// task keeps its result from reaching onPostExecute, so only the newest request updates
		// the grid.
		if (!isEndFood) {
			// 取消上一个未完成的请求
			if (task != null) {
				task.cancel(true);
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

	boolean isLastRow = false;

	@Override
	public void onScroll(StaggeredGridView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// The end is reached when the visible range touches the total, e.g. first 5 plus 5 visible
		// of 10 items; isLastRow allows one load per arrival.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0) {
			// 防止由于某种情况导致的回调了多次onScroll
			if (!isLastRow) {
				AddItemToContainer(maxFoodId, 2);
				isLastRow = true;
			}
		}

	}

	// 内部方法，作为线程执行后台数据
	private class ContentTask extends AsyncTask<String, Integer, DuitangInfoList> {

		private Context mContext;
		private int mType = 1;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected DuitangInfoList doInBackground(String... params) {

			// maxFoodId is read when the task runs, so it carries the cursor left by the previous
			// page.
			Map<String, String> param = new HashMap<String, String>();

			// 约定访问ID
			param.put("userId", GlobalContext.user.getUserId() + "");
			// 约定访问的maxid
			param.put("maxFoodId", maxFoodId + "");
			// 约定访问的limit
			param.put("limit", "10");

			HttpUtility httpUtility = HttpUtility.getInstance();
			DuitangInfoList duitangInfoList = null;
			try {
				String jsonresult = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.foodapp.example/v2/food/getFollowingList", param);
				// Two prompt strings, whether returned or carried by a YamiException, map to the
				// statuses stored under "9.01" and "9.02"; other replies are parsed as BaseBack
				// first and as the full list only when the status matches the "0.00" entry.
				if (jsonresult.equals(PrompUtil.promp.get("1.013")))
				{
					duitangInfoList = new DuitangInfoList();
					duitangInfoList.setStatus(StatusUtil.status.get("9.01"));
				} else if (jsonresult.equals(PrompUtil.promp.get("1.014")))
				{
					duitangInfoList = new DuitangInfoList();
					duitangInfoList.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					BaseBack baseBack = gson
							.fromJson(jsonresult, BaseBack.class);
					if (baseBack.getStatus() != StatusUtil.status.get("0.00")) {
						duitangInfoList = new DuitangInfoList();
						duitangInfoList.setStatus(baseBack.getStatus());
						duitangInfoList.setErrMsg(baseBack.getErrMsg());
					} else {
						duitangInfoList = gson.fromJson(jsonresult,
								DuitangInfoList.class);
					}
				}

			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013")))
				{
					duitangInfoList = new DuitangInfoList();
					duitangInfoList.setStatus(StatusUtil.status.get("9.01"));
				} else if (e.getError().equals(PrompUtil.promp.get("1.014")))
				{
					duitangInfoList = new DuitangInfoList();
					duitangInfoList.setStatus(StatusUtil.status.get("9.02"));
				}
			}

			return duitangInfoList;
		}

		@Override
		protected void onPostExecute(DuitangInfoList result) {
			// 添加内容到UI界面

			if (result.getStatus() == StatusUtil.status.get("1.01")) {

				// Each error status opens an error screen with the status as request code and
				// clears isLastRow 400 ms later so scrolling can retry.
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("1.02")) {

				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetWeihuErr.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("1.03")) {
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("1.04")) {

				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
				Intent intent = new Intent(getActivity(), NetErro.class);
				startActivityForResult(intent, result.getStatus());
				getActivity().overridePendingTransition(
						R.anim.activity_intent_start,
						R.anim.activity_intent_stop);

			} else if (result.getStatus() == StatusUtil.status.get("0.00")) {

				// Only the first successful page after onHome clears the adapter data and the grid
				// views.
				if (isReload) {
					isReload = false;
					// 必须设置数据为空
					mAdapter.mInfos.clear();
					// 必须移除所有的view
					gridView.removeAllViews();
					mAdapter.notifyDataSetChanged();
				}

				// 没有更多数据时标记为已到末尾
				isEndFood = false;
				List<DuitangInfo> newList = result.getData();
				if (newList.size() > 0) {

					// The cursor advances to the last item's id, e.g. a page ending with id 49
					// makes the next request send maxFoodId=49.
					maxFoodId = newList.get(newList.size() - 1).getId();

					isLastRow = false;

					// Type 1 prepends and type 2 appends; this fragment always passes 2.
					if (mType == 1) {
						mAdapter.addItemTop(newList);
						mAdapter.notifyDataSetChanged();
					} else if (mType == 2) {
						mAdapter.addItemLast(newList);
						mAdapter.notifyDataSetChanged();
					}

				} else {
					// An empty page marks the end, after which later loads only hide the footer.
					isEndFood = true;
				}

			} else if (result.getStatus() == StatusUtil.status.get("2.29")) {

				// This status sends the main tab activity back to its home state.
				GlobalContext.mainTabActivity.onHome();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			} else if (result.getStatus() == StatusUtil.status.get("9.01")) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			} else {
				Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);
			}

			// The footer is hidden after every result, whatever its status.
			foodst.setVisibility(View.GONE);
		}
	}

}
