/*
 * Loads and saves the profile shown in SetPerpeoActivity. Show starts a People runnable that GETs
 * the user info and posts a UserData as message what 1. Save first validates the nickname and
 * introduction with Check on the caller's thread, and only if they pass does it start PeopleSave,
 * which posts a BaseBack as message what 2. Both runnables cast the stored Context to
 * SetPerpeoActivity to reach its mHandler. Check shows a Toast for the first rule that fails.
 */
package com.nornelio.dao;

import android.content.Context;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.UserData;
import com.nornelio.ui.SetPerpeoActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.HashMap;
import java.util.Map;

public class PeopleDao {

	/**
	 * Used as the Toast context in Check. The runnables cast it to SetPerpeoActivity, so any other
	 * Context makes them fail with a ClassCastException.
	 */
	private Context mContext = null;
	
	public PeopleDao(Context context) {
		this.mContext = context;
	}

	/**
	 * The parameter map is built here on the caller's thread, and the runnable only reads it.
	 */
	public void Show(int userID){
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", userID + "");
		People people = new People(params);
	    Thread thread = new Thread(people);
	    thread.start();
	}
	
	class People implements Runnable{
      Map<String, String> params = null;
      
      People(Map<String, String> params) {
		this.params = params;
	  }
      
	  public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String data = httpUtility.executeNormalTask(HttpMethod.Get, "https://api.service.example/v1/user/getinfo", params);
				UserData userData = null;
				if (data.equals(PrompUtil.promp.get("1.013"))){
					userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))){
					userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					BaseBack baseData = gson.fromJson(data, BaseBack.class);
					// A status other than the one under 0.00 copies only status and errMsg, so the
					// full UserData parse runs only for that one status.
					if (baseData.getStatus() != StatusUtil.status.get("0.00")){
						userData = new UserData();
						userData.setStatus(baseData.getStatus());
						userData.setErrMsg(baseData.getErrMsg());
					} else {
						userData = gson.fromJson(data, UserData.class);
					}
				}
				
				// Results go to SetPerpeoActivity's mHandler as what 1; what 2 is kept for the
				// save result.
				Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(1, userData);
				msg.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))){
					UserData userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(1, userData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					UserData userData = new UserData();
					userData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(1, userData);
					msg.sendToTarget();
				}				
			}
		}
	}
	
	/**
	 * Returns nothing, so the caller cannot tell that validation failed except through the Toast
	 * Check shows.
	 */
	public void Save(Map<String, String> params){
	    // Validation runs on the calling thread before any thread is started; because it may show
	    // a Toast, this must be called from a thread with a Looper, normally the UI thread.
	    boolean isCheck = Check(params.get("nickName"), params.get("introduction"));
	    if (isCheck) {
	    	PeopleSave peopleSave= new PeopleSave(params);
	        Thread thread = new Thread(peopleSave);
	        thread.start();
	    }
	}
	
	/**
	 * Posts the whole params map, so any keys beyond nickName and introduction go to the server
	 * unchanged.
	 */
	class PeopleSave implements Runnable{
		Map<String, String> params = null;
		
		PeopleSave(Map<String, String> params) {
			this.params = params;
		}
		
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/set/UpdateProfile", params);
				BaseBack baseData = null;
				if (data.equals(PrompUtil.promp.get("1.013"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					baseData = gson.fromJson(data, BaseBack.class);
				}
				
				// The parsed BaseBack is sent whatever its status; the activity decides from the
				// status whether the save worked.
				Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(2, baseData);
				msg.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(2, baseData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))){
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = ((SetPerpeoActivity)mContext).mHandler.obtainMessage(2, baseData);
					msg.sendToTarget();
				}				
			}			
		}
	}
	
    /**
     * Checks the rules in order and reports only the first one that fails; for example, "a" passes
     * the pattern but fails the 2 to 20 length rule with prompt 1.004.
     */
    public boolean Check(String Name, String Introduction) {
	    String CheckText = "";
	    boolean isCheck = true;
	    // An empty name is caught first, because the pattern below needs at least one character
	    // and would otherwise report the wrong prompt.
	    if (Name.length() <= 0) {
	    	CheckText = PrompUtil.promp.get("1.002");
	    	isCheck = false; 
	    } else if (!Name.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
	    	CheckText = PrompUtil.promp.get("1.003"); 
	    	isCheck = false; 
	    } else if (Name.length() > 20 || Name.length() < 2) {
	    	CheckText = PrompUtil.promp.get("1.004");
	    	isCheck = false; 
	    } else if (Introduction.length() > 200) {
	    	CheckText = PrompUtil.promp.get("1.025");
	    	isCheck = false;
	    }
	    // Only one Toast is shown, with the prompt of the first rule that failed.
	    if (!isCheck) {
	    	Toast.makeText(mContext, CheckText, Toast.LENGTH_SHORT).show();
		}
		return isCheck;
			}	
}
