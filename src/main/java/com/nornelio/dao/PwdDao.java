/*
 * Changes the password from SetPwdActivity. Save runs Check on the caller's thread and, only if it
 * passes, starts a PwdSave thread. That thread POSTs the params and sends a BaseBack to
 * SetPwdActivity's mHandler as message what 1. The Context given to the constructor must be a
 * SetPwdActivity for that cast to work.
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
import com.nornelio.ui.SetPwdActivity;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class PwdDao {
	private Context mContext = null;
	
	public PwdDao(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Returns true only when validation passed and the request thread was started; the server's
	 * answer still arrives later through the handler.
	 */
	public boolean Save(Map<String, String>params){
	    boolean started = true;
	    // Check may show a Toast, so this must run on a thread with a Looper, normally the UI
	    // thread.
	    boolean isCheck = Check(params.get("password"), params.get("newPassword"));
	    if (isCheck) {
	    	PwdSave pwdSave = new PwdSave(params);
	  	    Thread thread = new Thread(pwdSave);
	  	    thread.start();
	    } else {
	    	started = false;
	    }
	    return started;
	}
	
	class PwdSave implements Runnable{
		Map<String, String> params = null;
		
		PwdSave(Map<String, String> params) {
			this.params = params;
		}

		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// All entries in params, not only the two checked passwords, are sent in the POST.
				String data = httpUtility.executeNormalTask(HttpMethod.Post, "https://api.service.example/v1/set/changePassword", params);
				BaseBack baseData = null;
				if (data.equals(PrompUtil.promp.get("1.013"))){
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
				} else if (data.equals(PrompUtil.promp.get("1.014"))) {
					baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
				} else {
					Gson gson = new Gson();
					baseData = gson.fromJson(data, BaseBack.class);
				}				
				// Every outcome, parsed or fixed status, goes to the activity as what 1; errors
				// that match neither prompt key send nothing.
				Message msg = ((SetPwdActivity)mContext).mHandler.obtainMessage(1, baseData);
				msg.sendToTarget();
			} catch (YamiException e) {
				if (e.getError().equals(PrompUtil.promp.get("1.013"))){
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.01"));
					Message msg = ((SetPwdActivity)mContext).mHandler.obtainMessage(1, baseData);
					msg.sendToTarget();
				} else if (e.getError().equals(PrompUtil.promp.get("1.014"))) {
					BaseBack baseData = new BaseBack();
					baseData.setStatus(StatusUtil.status.get("9.02"));
					Message msg = ((SetPwdActivity)mContext).mHandler.obtainMessage(1, baseData);
					msg.sendToTarget();
				}				
			}
		}		
	}
	
	/**
	 * Rules are tried in order and only the first failure is reported; for example, old "abc123"
	 * and new "abc123" pass every earlier rule and fail the last one with prompt 1.067.
	 */
	public boolean Check(String oldPwd, String newPwd) {
		boolean isCheck = true;
		String CheckText ="";
		Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
		// Both passwords are checked for emptiness before any length check, so an empty new
		// password gets its own prompt, 1.062, rather than a length prompt.
		if (oldPwd.equals("")) {
			isCheck = false;
			CheckText = PrompUtil.promp.get("1.061"); 
		} else if (newPwd.equals("")) {
			CheckText = PrompUtil.promp.get("1.062");
			isCheck = false;
		} else if (oldPwd.length() < 6 || oldPwd.length() > 16) {
			CheckText = PrompUtil.promp.get("1.063");
			isCheck = false;
		} else if (newPwd.length() < 6 || newPwd.length() > 16) {
	    	CheckText = PrompUtil.promp.get("1.064");
			isCheck = false;
		} else if (pat.matcher(oldPwd).find()){
	    	CheckText = PrompUtil.promp.get("1.065");
			isCheck = false;
		}  else if (pat.matcher(newPwd).find()){
			CheckText = PrompUtil.promp.get("1.066");
			isCheck = false;
		} else if (oldPwd.equals(newPwd)) {
			CheckText = PrompUtil.promp.get("1.067");
			isCheck = false;
		}
		// Shows one Toast with the prompt of the first rule that failed; a passing check shows
		// nothing.
		if (!isCheck) {
			Toast.makeText(mContext, CheckText, Toast.LENGTH_SHORT).show();
		}
		return isCheck;
	}	
}
