/*
 * Shows a liked-food list for the current user in a staggered grid, fetched page by page using the
 * page number from the server's pager. onHome creates the image fetcher, adapter and grid on first
 * use, or resets to page 1 and reloads; onScroll requests the next page when the last item is
 * visible. A ContentTask fetches and parses the JSON off the UI thread. Back on the UI thread it
 * sends the result's status to an error activity, a toast, a tab reset or the adapter. The fields
 * isReload, isEndFood, isLastRow and page are shared by these steps and decide whether a request
 * starts and which page it asks for.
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

public class MeFansActivity extends Fragment implements StaggeredGridView.OnScrollListener {

	public StaggeredAdapterV1 mAdapter = null;
	View attenView = null;
	/**
	 * Static handle set in onCreateView; it points at the most recently created instance.
	 */
	public static MeFansActivity meFansActivity = null;
	private ImageFetcher mImageFetcher;

	public MeFansActivity() {

	}

	View foodst = null;
	StaggeredGridView gridView = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		meFansActivity = this;
		attenView = inflater.inflate(R.layout.ater_main, container, false);
		return attenView;
	}

	/**
	 * True from onHome until the next successful response, which then clears the old items before
	 * adding new ones.
	 */
	boolean isReload = true;
	/**
	 * Set when a page has fewer than ten entries; AddItemToContainer then skips the request.
	 */
	boolean isEndFood = false;
	/**
	 * Next page to request. It starts at 1 and is set from the server's pager after each non-empty
	 * page, e.g. pageIndex 3 gives 4.
	 */
	int page = 1;

	/**
	 * Must run after onCreateView, because it looks up views inside attenView.
	 */
	public void onHome() {
		page = 1;
		isEndFood = false;
		// Already built: reset to the first page, scroll to top and reload. The old items stay
		// until the response replaces them.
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

		mAdapter = new StaggeredAdapterV1(getActivity(), mImageFetcher);

		gridView.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
		AddItemToContainer(0, 2);

	}

	/**
	 * pageindex is not read; the task sends the page field. The footer loader is shown only when
	 * loading more, not on a reload.
	 */
	private void AddItemToContainer(int pageindex, int type) {

		if (!isReload) {
			foodst.setVisibility(View.VISIBLE);
		} else {
			foodst.setVisibility(View.GONE);
		}
		if (!isEndFood) {// 提交到服务器
			// Cancelling the running task keeps a stale response from reaching onPostExecute.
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

	ContentTask task = null;

	@Override
	public void onScroll(StaggeredGridView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Triggers when the last item is visible on a non-empty grid. isLastRow blocks repeats
		// until a result or the delayed handler message clears it.
		if (firstVisibleItem + visibleItemCount == totalItemCount
				&& totalItemCount > 0 && !isLastRow) {
			AddItemToContainer(page, 2);
			isLastRow = true;
		}

	}

	private class ContentTask extends
			AsyncTask<String, Integer, FoodListData> {

		/**
		 * This class always passes 2, so results are appended.
		 */
		private int mType = 1;
		private Context mContext;

		public ContentTask(Context context, int type) {
			super();
			mContext = context;
			mType = type;
		}

		@Override
		protected FoodListData doInBackground(String... params) {
			FoodListData data = null;

			Map<String, String> param = new HashMap<String, String>();
			// No page size is sent; the end check below treats fewer than ten entries as the last
			// page.
			param.put("page", page + "");
			param.put("userid", GlobalContext.user.getUserId() + "");
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.foodapp.example/v2/food/getLikeList", param);
				// The helper may return one of two prompt strings instead of JSON. Each is mapped
				// to a local status so onPostExecute can show a toast.
				if (result.equals(PrompUtil.promp.get("1.013"))) {
					data = new FoodListData();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (result.equals(PrompUtil.promp.get("1.014"))) {
					data = new FoodListData();
					data.setStatus(StatusUtil.status.get("9.02"));
				} else {

					Gson gson = new Gson();
					// The BaseBack parse only checks the status. The full FoodListData is parsed
					// only on the status for key 0.00; otherwise the server's status and message
					// are copied over.
					BaseBack baseBack = gson.fromJson(result, BaseBack.class);
					if (baseBack.getStatus() != StatusUtil.status.get("0.00")) {
						data = new FoodListData();
						data.setStatus(baseBack.getStatus());
						data.setErrMsg(baseBack.getErrMsg());

					} else {

						data = gson.fromJson(result, FoodListData.class);

					}

				}
			} catch (YamiException e) {
				// Applies the same prompt-to-status mapping when the helper throws instead of
				// returning.
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					data = new FoodListData();
					data.setStatus(StatusUtil.status.get("9.01"));
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					data = new FoodListData();
					data.setStatus(StatusUtil.status.get("9.02"));
				}

			}

			return data;
		}

		@Override
		protected void onPostExecute(FoodListData result) {

			// Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens NetWeihuErr, each with the
			// status as request code. Scrolling is re-armed after 400 ms.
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
				// First success after onHome empties the adapter and grid, so this page replaces
				// the old list.
				if (isReload) {
					isReload = false;
					mAdapter.mInfos.clear();
					gridView.removeAllViews();
					mAdapter.notifyDataSetChanged();
				}
				// Entries sit one level deeper than in the share list, under data.list, with
				// paging in data.pager.
				List<FoodTemp> infos = result.getData().getList();
				if (infos.size() > 0) {
					// The page number comes from the server's pager, not from a local increment,
					// so a repeated or skipped page follows the server.
					page = result.getData().getPager().getPageIndex() + 1;
					isLastRow = false;
					if (mType == 1) {
						mAdapter.addItemTop(infos);
						mAdapter.notifyDataSetChanged();
					} else if (mType == 2) {
						mAdapter.addItemLast(infos);
						mAdapter.notifyDataSetChanged();
					}
				}
				// A page of fewer than ten entries ends paging. An empty page leaves both page and
				// isLastRow unchanged.
				if(infos.size()<10){
					isEndFood = true;
				}	
			}else if(result.getStatus()==StatusUtil.status.get("2.29")){
				
				// Status 2.29 hands control to the main tab's onHome.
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
			// Runs after every branch so the footer loader never stays visible.
			foodst.setVisibility(View.GONE);
			
		}
	}

	/**
	 * Any message clears isLastRow. The task sends one 400 ms after non-data results, so scrolling
	 * can retry.
	 */
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			isLastRow = false;
		};
	};

	/**
	 * Guards onScroll so one bottom-reached position starts only one request.
	 */
	boolean isLastRow = false;
}
