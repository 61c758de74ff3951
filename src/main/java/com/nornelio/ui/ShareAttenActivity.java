/*
 * Shows a paged grid of users fetched from listUrl for the id in LoginUser.yamiid. Each page is
 * requested on a new thread by FansSo. FansSo parses the JSON with Gson and posts a LikeUser to
 * mHandler, so all view and adapter work runs on the main thread. The handler appends users to the
 * adapter on success, or routes error statuses to error screens or toasts. Scrolling to the last
 * item asks for the next page while page is below pagemax.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.adapter.LikeAdapter;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.LoginUser;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.LikeUser;
import com.nornelio.entity.User;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShareAttenActivity extends Fragment implements AbsListView.OnScrollListener{
	public static final int HANDEL1 = 0x001;
	public static final int HANDEL2 = 0x002;
	ImageView fans_hand_icon;
	GridView fans_hand_grid;
	private int userid = 0;
	public List<String> avater = new ArrayList<String>();
	
	LikeAdapter adapter = null;
	
	List<User> userInfo = new ArrayList<User>();
	/**
	 * Both counters start at 1, so no further page is requested until a successful reply sets
	 * pagemax from the server's page count.
	 */
	int page = 1;
	int pagemax = 1;
	FansSo fansSo = null;
	Thread thread = null;
	boolean stop = false;
	
	private View meView;
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		meView = inflater.inflate(R.layout.fans_hand_activity, container, false);
		
		userid = LoginUser.yamiid;
		adapter=new LikeAdapter(getActivity().getApplicationContext());
		fans_hand_grid = (GridView) meView.findViewById(R.id.fans_hand_grid);
		fans_hand_grid.setAdapter(adapter);
        fans_hand_grid.setOnScrollListener(this);
        fans_hand_grid.setSelector(R.color.white);
		fans_hand_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> parent,View view,int position,long id) {
				// Taps are ignored while a fast double click is detected. With no network,
				// NetworkErr opens instead of the tapped user's FriendActivity.
				if(!OnclickUtil.isFastDoubleClick()){
					if(NetworkHelp.isNetworkAvailable(getActivity())){
						// Each adapter entry is a map built in handleMessage, and the User object
						// is stored under "user".
						User user = (User)adapter.list.get(position).get("user");
						Intent intent = new Intent(getActivity(),FriendActivity.class);
						intent.putExtra("userid", user.getUserId());
						startActivity(intent);
						getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			    	}else{
					  Intent intent = new Intent(getActivity(), NetworkErr.class);
					  startActivity(intent);
					  getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			    	}
				}
			}
		});
		
		thread = null;
		// The first load uses the current value of page, which is 1 on first creation. Its reply
		// arrives through mHandler.
		FansSo fansSo = new FansSo(userid,page);
		thread = new Thread(fansSo);
		thread.start();
		
		return meView;
	}
	

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	
	
	public void onDestroy() {
		// Clearing the reference does not stop a request already running. The getActivity check in
		// handleMessage drops replies that arrive after the fragment is detached.
		thread = null;
		super.onDestroy();
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	   // Load the next page once scrolling stops at the last item
	   if(scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
	     // Example: 20 items with the last visible position at 19, which equals count - 1, and
	     // page 1 of pagemax 3. Page 2 is then requested. Page is raised before the reply arrives,
	     // and a later successful reply overwrites it with the server's index.
	     if(view.getLastVisiblePosition()==view.getCount()-1){
	    	 if(page < pagemax){
	    		 page++;
	    		 thread = null;
	    		 fansSo = new FansSo(userid, page);
	    		 thread = new Thread(fansSo);
	    		 thread.start();
	    	 }
	     }
	   }
	}

	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Returning here avoids starting activities or showing toasts without an attached
			// activity.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
			case HANDEL2:
				LikeUser likeUser = (LikeUser)msg.obj;
				// Statuses 1.01, 1.03 and 1.04 open NetErro, and 1.02 opens NetWeihuErr. Each one
				// is started for a result, with the status as the request code.
				if(likeUser.getStatus() == StatusUtil.status.get("1.01")){
					Intent intent =new Intent(getActivity(),NetErro.class);
					getActivity().startActivityForResult(intent, likeUser.getStatus());
					getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}else if(likeUser.getStatus() == StatusUtil.status.get("1.02")){
					Intent intent =new Intent(getActivity(),NetWeihuErr.class);
					getActivity().startActivityForResult(intent, likeUser.getStatus());
					getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}else if(likeUser.getStatus() == StatusUtil.status.get("1.03")){
					Intent intent =new Intent(getActivity(),NetErro.class);
					getActivity().startActivityForResult(intent, likeUser.getStatus());
					getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}else if(likeUser.getStatus() == StatusUtil.status.get("1.04")){
					Intent intent =new Intent(getActivity(),NetErro.class);
					getActivity().startActivityForResult(intent, likeUser.getStatus());
					getActivity().overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}else if(likeUser.getStatus() == StatusUtil.status.get("0.00")){
					for(User user:likeUser.getData().getList()){
						String img = user.getAvatar();
						// An empty avatar stays empty. Otherwise ImageWidth.IMG_S in the address
						// is replaced with ImageWidth.HAND_ICON_180.
						if(!img.equals("")){
							img = img.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
						}
						
						Map<String, Object> map  = new HashMap<String, Object>();
						map.put("fans_hand_icon", img);
						map.put("user", user);
						adapter.getData(map);						
					}
					
					// The server's page index overwrites the local counter, so scroll paging
					// follows the last reply.
					page = likeUser.getData().getPager().getPageIndex();
					pagemax = likeUser.getData().getPager().getPageCount();
					
					adapter.notifyDataSetChanged();
				}else if(likeUser.getStatus()==StatusUtil.status.get("9.01")){
					Toast.makeText(getActivity(), PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
				}else {
					Toast.makeText(getActivity(), PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
				}
				
				break;
			}
		}
	};
	
	/**
	 * 列表的请求地址；关注列表 AttenListActivity 换成 getFollowList。
	 */
	protected String listUrl(){
		return "https://api.foodshare.example/v1/user/getFansList";
	}
	
	/**
	 * Copies userId and page when it is built, so later changes to the fragment's page do not
	 * affect a request already in flight.
	 */
	public class FansSo implements Runnable{
		int userId = 0;
		int page = 0;
		public FansSo(int userId,int page){
			super ();
			this.page = page;
			this.userId = userId;
		}	
		public void run(){					
			Map<String, String> newParams=new HashMap<String, String>();
			newParams.put("userid", userId+"");
			newParams.put("page", page+"");
		
			HttpUtility httpUtility=HttpUtility.getInstance();
			LikeUser data = null;
			try{
				String result =  httpUtility.executeNormalTask(HttpMethod.Get,
							  listUrl(),newParams);
				// HttpUtility can return prompt text in place of JSON. Texts 1.013 and 1.014
				// become statuses 9.01 and 9.02, and the handler turns those into the matching
				// toasts.
				if(result.equals(PrompUtil.promp.get("1.013"))){
					 data = new LikeUser();
	    			 data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data= new LikeUser();
	    			data.setStatus(StatusUtil.status.get("9.02"));
				}else{	
					Gson gson = new Gson();
			        // The reply is parsed once as BaseBack to read the status. Only on success is
			        // it parsed again as a full LikeUser; otherwise only the status and errMsg are
			        // kept.
			        BaseBack back = gson.fromJson(result, BaseBack.class);
					if(back.getStatus() == StatusUtil.status.get("0.00")){
						data = gson.fromJson(result, LikeUser.class);
					}else{
						data = new LikeUser();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
					}
				}
				mHandler.obtainMessage(HANDEL2, data).sendToTarget();	
		  }catch (YamiException e) {
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					data = new LikeUser();
	    			data.setStatus(StatusUtil.status.get("9.01"));
	    			mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					data = new LikeUser();
	    			data.setStatus(StatusUtil.status.get("9.02"));
	    			mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}
			}
			
		}
    }
}
