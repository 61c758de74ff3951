/*
 * Loads the current user's liked food list page by page into a staggered grid, using a page number
 * as its cursor. onHome needs attenView from onCreateView; it builds the grid, image fetcher and
 * adapter once, and on later calls it resets to page 1 and marks a reload. AddItemToContainer
 * starts a ContentTask that fetches and parses JSON in the background. Its onPostExecute, on the
 * main thread, replaces or extends the adapter list, takes the next page number from the server's
 * pager, or shows an error screen or toast. onScroll asks for more at the bottom of the grid, and
 * isLastRow blocks duplicate requests until a result or a delayed mHandler message clears it.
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
import com.nornelio.biz.LoginUser;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.FoodListData;
import com.nornelio.entity.FoodTemp;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FriendFansActivity extends Fragment implements StaggeredGridView.OnScrollListener {
    /**
     * Static handle pointed by onCreateView at the instance whose view was built most recently, so
     * other code can reach its onHome.
     */
    public static FriendFansActivity friendFansActivity=null;
	/**
	 * Built in onHome and passed to the adapter to load item images, with default_aas as the
	 * placeholder.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Root view inflated from ater_main; onHome searches it for the grid and footer, so it must
	 * exist before onHome runs.
	 */
	View attenView=null;
    View foodst = null;
    StaggeredGridView gridView = null;
    /**
     * Its null state tells onHome whether the grid still has to be set up.
     */
    public StaggeredAdapterV1 mAdapter;
    /**
     * True means the next success clears the adapter before adding. It starts true, and onHome
     * sets it again on each reload.
     */
    boolean isReload = true;
    /**
     * Set after a page with fewer than 10 entries; while it is true AddItemToContainer only hides
     * the footer.
     */
    boolean isEndFood = false;
    /**
     * 结束位置
     */
    int page = 1;
    /**
     * Holds the latest request so that starting a new one cancels it first.
     */
    ContentTask task = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        friendFansActivity = this;
        attenView = inflater.inflate(R.layout.ater_main, container, false);
        return attenView;
    }




    /**
     * Resets to page 1 and loads it. The first call wires the grid, the scroll listener and the
     * adapter; later calls scroll to the top and rely on isReload to swap the contents once data
     * arrives.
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
            gridView = (StaggeredGridView) attenView.findViewById(R.id.staggeredGridView1);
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
     * Shows the footer loader only when appending, then starts a request unless the end was
     * reached. The request reads page when it runs in the background.
     */
    private void AddItemToContainer(final int pageindex, final int type) {
        if (isReload) {
            foodst.setVisibility(View.GONE);
        } else {
            foodst.setVisibility(View.VISIBLE);
        }
        if (!isEndFood) {
            if (task != null) {
                // A cancelled AsyncTask does not reach onPostExecute, so a superseded request
                // cannot overwrite page or the adapter.
                task.cancel(true);
            }
            task = new ContentTask(getActivity(), type);
            task.execute("");
        }else{
            foodst.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches one page of liked items. mType 1 inserts the results at the top of the adapter and
     * mType 2 appends them at the bottom.
     */
    private class ContentTask extends AsyncTask<String, Integer, FoodListData> {

        private Context mContext;
        private int mType = 1;

        public ContentTask(Context context, int type) {
            super();
            mContext = context;
            mType = type;
        }

        @Override
        protected FoodListData doInBackground(String... params) {
            Map<String, String> param = new HashMap<>();
            // page is read when the task runs. onHome sets it to 1, and each success sets it from
            // the pager.
            param.put("page", page + "");
            param.put("userid", LoginUser.yamiid + "");
            HttpUtility httpUtility = HttpUtility.getInstance();
            FoodListData data = null;
            try {
                String response = httpUtility.executeNormalTask(HttpMethod.Get, "https://api.app.example/v2/food/getLikeList", param);
                // Replies equal to the prompt text under 1.013 or 1.014 become local statuses 9.01
                // or 9.02; anything else is treated as JSON.
                if(response.equals(PrompUtil.promp.get("1.013"))){
                    data = new FoodListData();
                    data.setStatus(StatusUtil.status.get("9.01"));
                }else if(response.equals(PrompUtil.promp.get("1.014"))){
                    data = new FoodListData();
                    data.setStatus(StatusUtil.status.get("9.02"));
                } else {
                    Gson gson = new Gson();
                    // The reply is parsed as BaseBack just to check the status, and as
                    // FoodListData only when that status matches 0.00.
                    BaseBack baseBack = gson.fromJson(response, BaseBack.class);
                    if (baseBack.getStatus() != StatusUtil.status.get("0.00")) {
                        data = new FoodListData();
                        data.setStatus(baseBack.getStatus());
                        data.setErrMsg(baseBack.getErrMsg());
                    } else {
                        data = gson.fromJson(response, FoodListData.class);
                    }
                }

            } catch (YamiException e) {
                // Exceptions whose error text matches those two prompts get the same local
                // statuses; any other YamiException returns null.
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

        /**
         * 任务结束，返回主线程，调用
         */
        @Override
        protected void onPostExecute(FoodListData result) {
            // The 1.0x statuses open an error activity with the status as request code. Each also
            // schedules the isLastRow reset 400 ms later.
            if(result.getStatus()==StatusUtil.status.get("1.01")){
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
                Intent intent = new Intent(getActivity(), NetErro.class);
                startActivityForResult(intent, result.getStatus());
                getActivity()
                        .overridePendingTransition(R.anim.activity_intent_start,
                                R.anim.activity_intent_stop);
            }else if(result.getStatus()==StatusUtil.status.get("1.02")){
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
                Intent	intent = new Intent(getActivity(), NetWeihuErr.class);
                startActivityForResult(intent, result.getStatus());
                getActivity()
                        .overridePendingTransition(R.anim.activity_intent_start,
                                R.anim.activity_intent_stop);
            }else if(result.getStatus()==StatusUtil.status.get("1.03")){
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
                Intent	intent = new Intent(getActivity(), NetErro.class);
                startActivityForResult(intent, result.getStatus());
                getActivity()
                        .overridePendingTransition(R.anim.activity_intent_start,
                                R.anim.activity_intent_stop);
            }else if(result.getStatus()==StatusUtil.status.get("1.04")){
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
                Intent	intent = new Intent(getActivity(), NetErro.class);
                startActivityForResult(intent, result.getStatus());
                getActivity()
                        .overridePendingTransition(R.anim.activity_intent_start,
                                R.anim.activity_intent_stop);
            }else if(result.getStatus()==StatusUtil.status.get("0.00")){
                isEndFood = false;
                if (isReload) {
                    isReload = false;
                    mAdapter.mInfos.clear();
                    gridView.removeAllViews();
                    mAdapter.notifyDataSetChanged();
                }
                // The items sit inside result.getData(), next to the pager that decides the next
                // page.
                List<FoodTemp> infos = result.getData().getList();
                if (infos.size() > 0) {
                    // The next page follows the server's pager, not a local counter: a reply with
                    // pageIndex 3 makes the next request ask for page 4.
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
                // A page with fewer than 10 entries, say 4, ends paging until onHome resets it.
                if (infos.size() < 10) {
                    isEndFood = true;
                }
            }else if(result.getStatus()==StatusUtil.status.get("2.29")){
                // Status 2.29 hands control to the main tab activity's onHome.
                GlobalContext.mainTabActivity.onHome();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }else if(result.getStatus()==StatusUtil.status.get("9.01")){
                Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
                        Toast.LENGTH_SHORT).show();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }else{
                // Every status not matched above, including 9.02, shows the prompt under 1.014 and
                // re-enables scrolling loads after the delay.
                Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
                        Toast.LENGTH_SHORT).show();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }
            // Hides the footer loader after any result.
            foodst.setVisibility(View.GONE);

        }

    }

    /**
     * Every message clears isLastRow; the failure branches post one 400 ms after a failed load.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            isLastRow = false;
        }

    };

    @Override
    public void onScrollStateChanged(StaggeredGridView view, int scrollState) {
    }

    /**
     * Guards onScroll so that a single reach of the bottom starts a single request.
     */
    boolean isLastRow = false;

    @Override
    public void onScroll(StaggeredGridView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Triggers only when the final item is visible and the grid is not empty, for example 15 +
        // 5 visible of 20.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount > 0 && !isLastRow) {
            AddItemToContainer(page, 2);
            // Set after starting the task; its result arrives later on this same main thread and
            // clears the flag.
            isLastRow = true;
        }
    }
}
