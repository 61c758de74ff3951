/*
 * Fragment that fills a staggered grid of food items from a web API page by page, using a page
 * number that the server's pager advances. onHome creates or resets the grid and requests the
 * first page. Reaching the bottom of the grid calls AddItemToContainer, which launches a
 * ContentTask unless the last page has been reached. The task runs the request and Gson parsing in
 * the background, and its onPostExecute updates the adapter, shows a toast, or opens an error
 * screen. The fields page, isReload, isEndFood and isLastRow carry state between these calls.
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

import com.dodola.waterex.StaggeredAdapterV1;
import com.example.android.bitmapfun.util.ImageFetcher;
import com.google.gson.Gson;
import com.origamilabs.library.views.StaggeredGridView;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.FoodListData;
import com.nornelio.entity.FoodTemp;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeNewActivity extends Fragment implements
		StaggeredGridView.OnScrollListener {
	/**
	 * Refers to the instance whose view was created last, so it can be reached without holding a
	 * reference to the fragment.
	 */
	public static HomeNewActivity homeNewActivity = null;
	private ImageFetcher mImageFetcher;

	View attenView = null;
	public StaggeredAdapterV1 mAdapter;
	View foodst = null;
	StaggeredGridView gridView = null;

	/**
	 * While true, the loading indicator stays hidden and the next successful response empties the
	 * adapter before adding its items.
	 */
	boolean isReload = true;

	/**
	 * Becomes true when a page has fewer than 10 items, and blocks further requests until onHome
	 * resets it.
	 */
	boolean isEndFood = false;

	/**
	 * Page number sent to the server. It starts at 1 and, after each non-empty page, becomes the
	 * pager's index plus one.
	 */
	int page = 1;
	ContentTask task = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		homeNewActivity = this;
		attenView = inflater.inflate(R.layout.ater_main, container, false);

		return attenView;
	}

	/**
	 * Needs attenView from onCreateView. The first call creates the image loader, grid and
	 * adapter. Later calls return to page 1, scroll to the top and reload, and isReload makes the
	 * response replace the current items.
	 */
	public void onHome() {

		page = 1;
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
			foodst = attenView.findViewById(R.id.foodst);
			gridView.setItemMargin(1, 1, 1, 1);
			gridView.setFastScrollEnabled(false);
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			gridView.setOnScrollListener(this);
			mAdapter = new StaggeredAdapterV1(getActivity(), mImageFetcher);
			gridView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();

			AddItemToContainer(0, 2);
		}
	}

	/**
	 * Hides the indicator on reloads and shows it when loading more. It then starts a new task,
	 * cancelling the previous one first, unless isEndFood is set. The request reads the page field
	 * at the time the task runs.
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
	 * Clears isLastRow 400 ms after a failed load, so the bottom of the grid can trigger a new
	 * attempt.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			isLastRow = false;
		}

	};
	/**
	 * Blocks new loads from repeated onScroll callbacks while one is pending. Reset by mHandler or
	 * by a non-empty page.
	 */
	boolean isLastRow = false;

	@Override
	public void onScroll(StaggeredGridView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		// check if the last item is visible
		boolean loadMore = (firstVisibleItem + visibleItemCount) == totalItemCount
				&& totalItemCount > 0;

		// Example: 30 items with 26 as first visible and 4 visible gives 26 + 4 = 30, so the next
		// page is requested once.
		if (loadMore && !isLastRow) {
			AddItemToContainer(page, 2);
			isLastRow = true;

		}

	}

	/**
	 * Fetches one page off the main thread. mType 1 puts the page at the top of the adapter and 2
	 * at the bottom.
	 */
	private class ContentTask extends
			AsyncTask<String, Integer, FoodListData> {
		private int mType = 1;
		private Context mContext;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;

		}

		@Override
		protected FoodListData doInBackground(String... params) {

			// Only the page and user id are sent. onPostExecute treats any page with fewer than 10
			// items as the last one.
			Map<String, String> param = new HashMap<String, String>();
			param.put("page", page + "");
			param.put("userid", GlobalContext.user.getUserId() + "");

			HttpUtility httpUtility = HttpUtility.getInstance();
			String result = null;
			FoodListData foodData = null;

			try {
				result = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.iyami.net/v2/food/getHotList", param);
				// If the whole response equals either prompt string, it maps to local status 9.01
				// or 9.02 and is not parsed.
				if (result.equals(PrompUtil.promp.get("1.013"))) {
					foodData = new FoodListData();
					foodData.setStatus(StatusUtil.status.get("9.01"));
				} else if (result.equals(PrompUtil.promp.get("1.014"))) {
					foodData = new FoodListData();
					foodData.setStatus(StatusUtil.status.get("9.02"));
				} else {

					Gson gson = new Gson();
					// The status is read from a BaseBack parse first. Only the success status
					// leads to the full FoodListData parse; otherwise the status and message are
					// copied into an empty object.
					BaseBack back = gson.fromJson(result, BaseBack.class);
					if (back.getStatus() == StatusUtil.status.get("0.00")) {
						foodData = gson.fromJson(result, FoodListData.class);
					} else {
						foodData = new FoodListData();
						foodData.setStatus(back.getStatus());
						foodData.setErrMsg(back.getErrMsg());
					}

				}

			} catch (YamiException e) {

				// Any other error leaves foodData null.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					foodData = new FoodListData();
					foodData.setStatus(StatusUtil.status.get("9.01"));
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					foodData = new FoodListData();
					foodData.setStatus(StatusUtil.status.get("9.02"));
				}

			}

			return foodData;

		}

		@Override
		protected void onPostExecute(FoodListData result) {
			// Error statuses 1.01 to 1.04 open an error activity with the status as the request
			// code, NetWeihuErr for 1.02 and NetErro for the others. Each also schedules the
			// isLastRow reset.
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
				// The first success after onHome clears the previous items and grid views, so the
				// reload replaces the list.
				if (isReload) {
					isReload = false;
					mAdapter.mInfos.clear();
					gridView.removeAllViews();
					mAdapter.notifyDataSetChanged();
				}

				List<FoodTemp> list = result.getData().getList();
				if (list.size() > 0) {
					// Example: a response with pageIndex 3 sets page to 4 for the next scroll
					// load. An empty page leaves page unchanged.
					page = result.getData().getPager().getPageIndex() + 1;
					isLastRow = false;
					if (mType == 1) {
						mAdapter.addItemTop(list);
						mAdapter.notifyDataSetChanged();
					} else if (mType == 2) {
						mAdapter.addItemLast(list);
						mAdapter.notifyDataSetChanged();
					}
				}

				// Fewer than 10 items, including none, marks the last page.
				if (list.size() < 10) {
					isEndFood = true;
				}

			} else if (result.getStatus() == StatusUtil.status.get("9.01")) {
				Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			} else {
				// Covers 9.02 and every status not matched above.
				Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
						Toast.LENGTH_SHORT).show();
				isEndFood = false;
				mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 400);

			}

			// Every response path ends here, hiding the indicator.
			foodst.setVisibility(View.GONE);
		}
	}
}
