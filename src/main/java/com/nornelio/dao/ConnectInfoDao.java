/*
 * Validates a nickname and email, shows a cancellable progress dialog, then posts the parameters
 * to a register endpoint on a worker thread. Results return as UserData through mHandler. HANDEL1
 * carries the registration outcome: it opens an error screen, shows a toast, or on success stores
 * the user id and token in GlobalContext, starts a second worker that fetches the profile, and
 * opens SetPerpeoActivity. HANDEL2 carries that profile, or falls back to the submitted Email and
 * Name, and copies it into GlobalContext.user and PreferenceBiz. The handler casts mContext to
 * Activity, so the constructor must receive an Activity.
 */
package com.nornelio.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.bacm.error.YamiException;
import com.nornelio.bacm.http.HttpMethod;
import com.nornelio.bacm.http.HttpUtility;
import com.nornelio.biz.PreferenceBiz;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.User;
import com.nornelio.entity.UserData;
import com.nornelio.ui.NetErro;
import com.nornelio.ui.NetWeihuErr;
import com.nornelio.ui.SetPerpeoActivity;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Map;

public class ConnectInfoDao {
	/**
	 * Message codes for mHandler: HANDEL1 is the registration result, HANDEL2 is the profile fetch
	 * result.
	 */
	private static final int HANDEL1 =1;
	private static final int HANDEL2 =2;
	private ProgressDialog progressDialog = null;
	private Context mContext = null;
	/**
	 * Set by the dialog's cancel listener and checked only in HANDEL1, so a cancelled submission
	 * discards a late registration result; LoadPro resets it.
	 */
	private boolean LoginStop =false;
	private PreferenceBiz preferenceBiz=null;
	/**
	 * Email and Name are written by the Register constructor and read by the HANDEL2 fallback when
	 * the profile fetch does not succeed.
	 */
	private String Email;
	private String Name="";
	/**
	 * The preference store is a shared instance, so it is given the application context rather
	 * than the Activity.
	 */
	public ConnectInfoDao(Context mContext) {
		this.mContext = mContext;
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(mContext.getApplicationContext());
	}

	// 配置用户信息提交
	public void show(Map<String, String> params) {
		// Nothing is sent and no dialog appears unless Check passes; Check shows its own toast on
		// failure.
		if(Check(params.get("nickname"),params.get("email"))){
		LoadPro();
		Register register = new Register(params);
		Thread thread = new Thread(register);
		thread.start();
		}

	}
	
	public boolean Check(String Name,String Email){
		boolean isCheck=true;
		String CheckText="";
		if(Name.length()==0){
			CheckText=PrompUtil.promp.get("1.002");
			isCheck=false;
		}else{
			if(!Name.matches("^[a-zA-Z0-9_\u4E00-\u9FA5]+$")){
				CheckText=PrompUtil.promp.get("1.003");
				isCheck=false;
			}else if(Name.length()>20 || Name.length()<2){
				CheckText=PrompUtil.promp.get("1.004");
				isCheck=false;
			}else if(Email.length()==0){
				CheckText=PrompUtil.promp.get("1.005");
				isCheck=false;
			}else if((Email.length()>=6 && Email.length()<=40) && Email.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")){

			}else{
				CheckText=PrompUtil.promp.get("1.006");
				isCheck=false;
			}
		}
		if(isCheck){

		}else{
			Toast.makeText(mContext, CheckText,Toast.LENGTH_SHORT).show();
		}
		return isCheck;
	}
	
	// 显示提交进度框
		public void LoadPro() {
			// Cleared before each new dialog because a previous cancel, including the programmatic
			// one in HANDEL1, leaves it true.
			LoginStop=false;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(PrompUtil.promp.get("1.001"));
			// The back key can cancel but an outside touch cannot; cancelling only sets LoginStop
			// and does not stop the running thread.
			progressDialog.setCancelable(true);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					LoginStop=true;
				}
			});
			progressDialog.show();
		}

	// 注册
	class Register implements Runnable {
		Map<String, String> params = null;

		/**
		 * Runs on the caller's thread before the worker starts, so Email and Name are set before
		 * any handler message can arrive.
		 */
		Register(Map<String, String> params) {
			this.params = params;
			Email=params.get("email");
			Name=params.get("nickname");
		}
		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			UserData data = null;
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Post,"https://api.app.example/v1/connect/register", params);
				// Two sentinel strings returned in place of a response body become statuses 9.01
				// and 9.02 without JSON parsing.
				if (result.equals(PrompUtil.promp.get("1.013")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if (result.equals(PrompUtil.promp.get("1.014")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
				Gson gson = new Gson();
				BaseBack back = gson.fromJson(result, BaseBack.class);
				// The body is first read as BaseBack to get the status, and is parsed as a full
				// UserData only when that status equals the 0.00 entry.
				if (back.getStatus() != StatusUtil.status.get("0.00")) {
					data = new UserData();
					data.setStatus(back.getStatus());
					data.setErrMsg(back.getErrMsg());
				} else {
					data = gson.fromJson(result, UserData.class);
				}
				}
				// Posts to mHandler so all UI work happens on the handler's thread, not this
				// worker.
				mHandler.obtainMessage(HANDEL1, data).sendToTarget();
			} catch (YamiException e) {
				// Only the two sentinel errors produce a message; any other YamiException sends
				// nothing, so the handler does not run for this attempt.
				if (e.getError().equals(PrompUtil.promp.get("1.013")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL1, data).sendToTarget();
				}else if (e.getError().equals(PrompUtil.promp.get("1.014")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL1, data).sendToTarget();
				}
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs ConnectInfoDao.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDEL1:
				UserData data = (UserData) msg.obj;
				// A null result or a cancelled dialog skips all routing, but the dialog is still
				// closed below.
				if(data!=null && !LoginStop){
				// Statuses 1.01, 1.03 and 1.04 open NetErro and 1.02 opens NetWeihuErr, each
				// started for result with the status as the request code.
				if (data.getStatus() == StatusUtil.status.get("1.01"))
				{
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity)mContext).startActivityForResult(intent, data.getStatus());
					((Activity)mContext).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}
				else if (data.getStatus() == StatusUtil.status.get("1.02"))
				{
					Intent intent = new Intent(mContext, NetWeihuErr.class);
					((Activity)mContext).startActivityForResult(intent, data.getStatus());
					((Activity)mContext).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
					
				}
				else if (data.getStatus() == StatusUtil.status.get("1.03"))
				{
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity)mContext).startActivityForResult(intent, data.getStatus());
					((Activity)mContext).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}
				else if (data.getStatus() == StatusUtil.status.get("1.04"))
				{
					Intent intent = new Intent(mContext, NetErro.class);
					((Activity)mContext).startActivityForResult(intent, data.getStatus());
					((Activity)mContext).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
				}
				else {
				// The id and token go into GlobalContext.user before PersonSoSim starts, and
				// HANDEL2 later copies them from there. The current Activity is finished after
				// SetPerpeoActivity starts.
				if (data.getStatus() == StatusUtil.status.get("0.00")) {
					if (data != null) {
						Toast.makeText(mContext, PrompUtil.promp.get("1.012"),Toast.LENGTH_SHORT).show();
						User user=data.getData();
						GlobalContext.user.setUserId(user.getUserId());
						GlobalContext.user.setToKen(user.getToKen());
						GlobalContext.mainTabActivity.onLogin(2);
						PersonSoSim personSimple = new PersonSoSim();
						Thread thread = new Thread(personSimple);
						thread.start();
						Intent intents = new Intent(mContext,
								SetPerpeoActivity.class);
						intents.putExtra("userid", data.getData().getUserId());
						mContext.startActivity(intents);
						((Activity)mContext).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
						((Activity)mContext).finish();
					}
					}else if(data.getStatus() == StatusUtil.status.get("2.10")){
						// Each server status maps to a fixed prompt; any status not listed, such
						// as 9.02, falls through to prompt 1.014.
						Toast.makeText(mContext, PrompUtil.promp.get("1.010"),Toast.LENGTH_SHORT).show();
					}else if(data.getStatus() == StatusUtil.status.get("2.03")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.004"),Toast.LENGTH_SHORT).show();
					}
					else if(data.getStatus() == StatusUtil.status.get("2.41")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.003"),Toast.LENGTH_SHORT).show();
					}
					else if(data.getStatus() == StatusUtil.status.get("2.40")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.050"),Toast.LENGTH_SHORT).show();
					}
					else if(data.getStatus() == StatusUtil.status.get("2.04")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.009"),Toast.LENGTH_SHORT).show();
					}
					else if(data.getStatus() == StatusUtil.status.get("2.05")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.011"),Toast.LENGTH_SHORT).show();
					}else if(data.getStatus() == StatusUtil.status.get("2.06")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.006"),Toast.LENGTH_SHORT).show();
					}else if(data.getStatus() == StatusUtil.status.get("2.07")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.008"),Toast.LENGTH_SHORT).show();
					}else if(data.getStatus() == StatusUtil.status.get("9.01")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.013"),Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(mContext, PrompUtil.promp.get("1.014"),Toast.LENGTH_SHORT).show();
					}
				}
				}
				// Runs for every HANDEL1 message. cancel() also invokes the cancel listener, so
				// LoginStop ends up true after every result.
				if(progressDialog != null){
					progressDialog.cancel();
				}
				break;
			case HANDEL2:
				UserData simpleData = (UserData) msg.obj;
				// A new User is filled from either branch and saved, while the same fields are
				// also written into the shared GlobalContext.user.
				User user = new User();
				if (simpleData.getStatus()==StatusUtil.status.get("0.00"))
				{
					User info=simpleData.getData();
					String avatar=info.getAvatar();
					if (avatar!=null && !avatar.equals("")) {
						// Non-empty avatar URLs have their IMG_S size token replaced with
						// HAND_ICON_180 before storing.
						avatar=avatar.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
					}
					user.setUserId(GlobalContext.user.getUserId());
					user.setToKen(GlobalContext.user.getToKen());
                    user.setAvatar(avatar);
                    user.setEmail(info.getEmail());
                    user.setNickName(info.getNickName());
                    user.setCityId(info.getCityId());
                    user.setCity(info.getCity());
                    user.setReceiveMail(info.isReceiveMail());
                    GlobalContext.user.setAvatar(avatar);
					GlobalContext.user.setEmail(info.getEmail());
					GlobalContext.user.setNickName(info.getNickName());
					GlobalContext.user.setCityId(info.getCityId());
					GlobalContext.user.setCity(info.getCity());
					GlobalContext.user.setReceiveMail(info.isReceiveMail());
					preferenceBiz.Save(user);
				}
				else {
					// Used for any non-success status. The fallback keeps the id and token, uses
					// an empty avatar and the submitted Email and Name, and copies city fields
					// from the new User, which this branch never sets.
					user.setUserId(GlobalContext.user.getUserId());
					user.setToKen(GlobalContext.user.getToKen());
                    user.setAvatar("");
                    user.setEmail(Email);
                    user.setNickName(Name);
                    user.setReceiveMail(false);
                    GlobalContext.user.setAvatar(user.getAvatar());
					GlobalContext.user.setEmail(user.getEmail());
					GlobalContext.user.setNickName(user.getNickName());
					GlobalContext.user.setCityId(user.getCityId());
					GlobalContext.user.setCity(user.getCity());
					GlobalContext.user.setReceiveMail(user.isReceiveMail());
					preferenceBiz.Save(user);
				}

				break;
			}
		}
	};
	/**
	 * Fetches the current user's profile with a GET and no parameters, after the registration
	 * success has set the id and token.
	 */
	class PersonSoSim implements Runnable{
		@Override
		public void run() {
			HttpUtility httpUtility = HttpUtility.getInstance();
			UserData data = null;
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Get,"https://api.app.example/v1/user/getmeinfo", null);
				if (result.equals(PrompUtil.promp.get("1.013")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if (result.equals(PrompUtil.promp.get("1.014")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
				Gson gson = new Gson();
				BaseBack back = gson.fromJson(result, BaseBack.class);
				// Same two-step parse as Register: the full UserData is read only when the status
				// equals the 0.00 entry.
				if (back.getStatus() != StatusUtil.status.get("0.00")) {
					data = new UserData();
					data.setStatus(back.getStatus());
					data.setErrMsg(back.getErrMsg());
				} else {
					data = gson.fromJson(result, UserData.class);
				}
				// Sent only from the parsing branch. When the result equals one of the two
				// sentinel strings, the UserData built above is not posted.
				mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}
			} catch (YamiException e) {
				// Only the two sentinel errors are posted as HANDEL2, and they lead to the
				// fallback save that uses the submitted Email and Name.
				if (e.getError().equals(PrompUtil.promp.get("1.013")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}else if (e.getError().equals(PrompUtil.promp.get("1.014")))
				{
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL2, data).sendToTarget();
				}
			}
		}
	}

}
