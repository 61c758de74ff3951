/*
 * Drives a fragment that pages the current user's shared food items from a remote service into a
 * staggered grid. onHome needs attenView from onCreateView; on its first call it builds the grid,
 * image fetcher and adapter, and on later calls it resets paging and reloads. Both paths start a
 * ContentTask through AddItemToContainer, which fetches and parses JSON off the main thread.
 * onPostExecute then runs on the main thread and clears or extends the adapter, moves the
 * maxFoodId cursor, or opens an error screen or toast. onScroll requests the next page when the
 * last item shows, and isLastRow blocks repeats until a result or a delayed mHandler message
 * clears it.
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
import com.nornelio.biz.LoginUser;
import com.nornelio.entity.BaseBack;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment showing a shared-food list in a staggered grid, loaded ten at a time as the user
 * reaches the bottom. Load state is kept in isReload, isEndFood, maxFoodId and isLastRow.
 */
public class FriendAttenActivity extends Fragment implements StaggeredGridView.OnScrollListener {
    /**
     * Static handle that onCreateView points at the instance whose view was built most recently,
     * so other code can call onHome on it.
     */
    public static FriendAttenActivity friendAttenActivity=null;
	/**
	 * Created once in onHome with default_aas as its loading image, then handed to the adapter to
	 * load item pictures.
	 */
	private ImageFetcher mImageFetcher;
	/**
	 * Root view inflated from ater_main; onHome finds the grid and the footer loader inside it, so
	 * onCreateView must run first.
	 */
	View attenView=null;
    /**
     * Footer loader shown while a page is appended; it is hidden again after every result and
     * whenever the end was already reached.
     */
    View foodst = null;
    StaggeredGridView gridView = null;
    /**
     * Stays null until the first onHome, which uses that null check to decide whether to build the
     * grid or only reload.
     */
    public StaggeredAdapterMe mAdapter;
    /**
     * When true, the next successful result replaces the adapter contents instead of adding to
     * them; starting true makes the first load clear.
     */
    boolean isReload = true;
    /**
     * Set when a page returns fewer than 10 items and stops further requests; onHome and every
     * error branch set it back to false.
     */
    boolean isEndFood = false;
    /**
     * 结束位置
     */
    int maxFoodId = 0;
    /**
     * Only the newest request is tracked, so AddItemToContainer can cancel it before starting
     * another.
     */
    ContentTask task = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        friendAttenActivity = this;
        attenView = inflater.inflate(R.layout.ater_main, container, false);
        return attenView;
    }




    /**
     * Restarts paging from the first page. Later calls scroll to the top and set isReload, so the
     * old items stay on screen until the new data replaces them. Both paths pass type 2, so the
     * first page is appended right after the clear.
     */
    public void onHome() {

        // A cursor of 0 is what the request sends for the very first page.
        maxFoodId = 0;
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
            // Registering this fragment as the scroll listener is what makes onScroll load later
            // pages.
            gridView.setOnScrollListener(this);
            mAdapter = new StaggeredAdapterMe(getActivity(), mImageFetcher);
            gridView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            AddItemToContainer(0, 2);

        }

    }

    /**
     * Shows the footer loader only when appending, then starts a request unless the end was
     * reached. The request reads maxFoodId when it runs in the background.
     */
    private void AddItemToContainer(int pageindex, int type) {
        if (isReload) {
            foodst.setVisibility(View.GONE);
        } else {
            foodst.setVisibility(View.VISIBLE);
        }
        if (!isEndFood) {
            // cancel(true) may interrupt the running request, and a cancelled AsyncTask skips
            // onPostExecute, so only the newest result changes state.
            if (task != null) {
                task.cancel(true);
            }
            task = new ContentTask(getActivity(), type);
            task.execute("");
        }else{
            foodst.setVisibility(View.GONE);
        }

    }



    /**
     * Fetches up to 10 shared items after maxFoodId. mType picks whether onPostExecute puts the
     * items at the top (1) or the bottom (2) of the adapter.
     */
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
            // maxFoodId is read here on the background thread, so the value used is the one
            // current when the task runs, not when it was queued.
            Map<String, String> param = new HashMap<>();
            param.put("userId", LoginUser.yamiid + "");
            param.put("maxFoodId", maxFoodId + "");
            param.put("limit", "10");
            HttpUtility httpUtility = HttpUtility.getInstance();
            DuitangInfoList data = null;
            try {
                // A response equal to the prompt text under 1.013 or 1.014 is turned into local
                // status 9.01 or 9.02 without parsing; any other response is parsed as JSON.
                String response = httpUtility.executeNormalTask(HttpMethod.Get, "https://api.app.example/v2/food/getShareList", param);
                if (response.equals(PrompUtil.promp.get("1.013"))) {
                    data = new DuitangInfoList();
                    data.setStatus(StatusUtil.status.get("9.01"));
                } else if (response.equals(PrompUtil.promp.get("1.014"))) {
                    data = new DuitangInfoList();
                    data.setStatus(StatusUtil.status.get("9.02"));
                } else {
                    Gson gson = new Gson();
                    // Parsed as BaseBack first only to read the status; the full list type is
                    // parsed only when that status matches 0.00.
                    BaseBack baseBack = gson.fromJson(response, BaseBack.class);
                    if (baseBack.getStatus() != StatusUtil.status.get("0.00")) {
                        data = new DuitangInfoList();
                        data.setStatus(baseBack.getStatus());
                        data.setErrMsg(baseBack.getErrMsg());
                    } else {
                        data = gson.fromJson(response, DuitangInfoList.class);
                    }
                }

            } catch (YamiException e) {
                // An exception whose error text matches one of the same two prompts maps to the
                // same local status; any other YamiException leaves data null.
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

        /**
         * 任务结束，返回主线程，调用
         */
        @Override
        protected void onPostExecute(DuitangInfoList result) {
            // Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens NetWeihuErr. Each uses the
            // status as the request code and custom transition animations, and posts a message
            // that clears isLastRow 400 ms later so scrolling can try again.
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
                // The adapter is emptied here, on success, so a failed reload leaves the old items
                // in place.
                if (isReload) {
                    isReload = false;
                    mAdapter.mInfos.clear();
                    gridView.removeAllViews();
                    mAdapter.notifyDataSetChanged();
                }
                List<DuitangInfo> infos = result.getData();
                if (infos.size() > 0) {
                    // The last returned item's id becomes the next cursor: if it has id 48, the
                    // next request sends maxFoodId=48.
                    maxFoodId = infos.get(infos.size() - 1).getId();
                    // Cleared at once, so onScroll can fetch again as soon as the new bottom comes
                    // into view.
                    isLastRow = false;
                    if (mType == 1) {
                        mAdapter.addItemTop(infos);
                        mAdapter.notifyDataSetChanged();
                    } else if (mType == 2) {
                        mAdapter.addItemLast(infos);
                        mAdapter.notifyDataSetChanged();
                    }

                }
                // A short page marks the end. With 10 items paging goes on; with 7 or 0 it stops.
                // When the total is an exact multiple of 10, one extra request comes back empty
                // before paging stops.
                if (infos.size() < 10) {
                    isEndFood = true;
                }
            }else if(result.getStatus()==StatusUtil.status.get("2.29")){
                // For status 2.29 control passes to the main tab activity's onHome, and isLastRow
                // is cleared by the delayed message.
                GlobalContext.mainTabActivity.onHome();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }else if(result.getStatus()==StatusUtil.status.get("9.01")){
                // Status 9.01 shows the prompt under 1.013. Every other unmatched status,
                // including 9.02 and any server error status, falls to the final branch and shows
                // the prompt under 1.014.
                Toast.makeText(mContext, PrompUtil.promp.get("1.013"),
                        Toast.LENGTH_SHORT).show();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }else{
                Toast.makeText(mContext, PrompUtil.promp.get("1.014"),
                        Toast.LENGTH_SHORT).show();
                isEndFood = false;
                mHandler.sendMessageDelayed(
                        mHandler.obtainMessage(1), 400);
            }
            // Runs after every branch, so the footer loader does not stay visible once a result
            // arrives.
            foodst.setVisibility(View.GONE);

        }

    }

    /**
     * Any message, whatever its what value, clears isLastRow. The failure branches post one with a
     * 400 ms delay so that scrolling can start a new load after that pause.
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
     * True from the moment a load is triggered until a result or the delayed message clears it. It
     * keeps onScroll, which fires on every scroll step, from starting a request each time.
     */
    boolean isLastRow = false;

    @Override
    public void onScroll(StaggeredGridView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last adapter item is on screen, for example first 14 + 6 visible = 20
        // total. The totalItemCount > 0 check keeps an empty grid from triggering a load.
        if ((firstVisibleItem + visibleItemCount) == totalItemCount
                && totalItemCount > 0 && !isLastRow) {
            AddItemToContainer(maxFoodId, 2);
            // Setting the flag right after starting the task is enough, because onPostExecute can
            // only run later on this same main thread.
            isLastRow = true;
        }
    }
}
