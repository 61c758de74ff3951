/*
 * Validates a registration form, sends it on a worker thread and handles the server's reply on the
 * UI thread through a Handler. Show runs Check, then either opens the NetworkErr screen or shows a
 * cancellable progress dialog (LoadPro) and starts RegisterTo. RegisterTo posts the form, turns
 * the reply into a UserData and sends it as a HANDEL1 message. On status "0.00" the handler stores
 * the id and token in GlobalContext.user, starts PersonSoSim and opens SetPerpeoActivity.
 * PersonSoSim fetches the profile and sends a HANDEL2 message, whose handler copies the profile
 * into GlobalContext.user and saves it through PreferenceBiz. Email, Name and LoginStop carry
 * state between these steps.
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
import com.nornelio.ui.NetworkErr;
import com.nornelio.ui.SetPerpeoActivity;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

import java.util.Map;
import java.util.regex.Pattern;

public class RegisterDao {
	private Context mContext;
	/**
	 * Message codes: HANDEL1 carries the registration reply and HANDEL2 carries the profile reply.
	 */
	private final static int HANDEL1 = 1;
	private final static int HANDEL2 = 2;
	/**
	 * Set by the RegisterTo constructor. The HANDEL2 fallback uses it when the profile cannot be
	 * loaded.
	 */
	private String Email;
	private ProgressDialog progressDialog = null;
	/**
	 * Set to true when the user cancels the progress dialog. The HANDEL1 branch then ignores the
	 * reply.
	 */
	private boolean LoginStop = false;
	private PreferenceBiz preferenceBiz = null;
	private String Name = "";

	/**
	 * The context is cast to Activity in Show and in the handler, so it must be an Activity. It is
	 * also handed to the shared PreferenceBiz instance.
	 */
	public RegisterDao(Context context) {
		mContext = context;
		preferenceBiz = PreferenceBiz.getInstance();
		preferenceBiz.setContext(mContext);
	}
	public boolean Check(String Email,String Name,String Pwd){
		boolean isCheck = true;
		String CheckText = "";
		// Matches one CJK unified ideograph in the range U+4E00 to U+9FA5.
		Pattern pat = Pattern.compile("[\u4e00-\u9fa5]");
		
		if(Email.length() == 0){
			CheckText = PrompUtil.promp.get("1.005");
			isCheck = false;
		}else if(Email.length() < 6 || Email.length() > 40){
			CheckText = PrompUtil.promp.get("1.006");
			isCheck = false;
		}else if(!Email.matches("^([a-zA-Z0-9_\\.\\-])+\\@(([a-zA-Z0-9\\-])+\\.)+([a-zA-Z0-9]{2,4})+$")){
			CheckText = PrompUtil.promp.get("1.006");
			isCheck = false;
		}else if(Name.length() == 0){
			CheckText = PrompUtil.promp.get("1.002");
			isCheck = false;
		}else if(!Name.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")){
			CheckText = PrompUtil.promp.get("1.003");
			isCheck = false;
		}else if(Name.length() > 20 || Name.length() < 2){
			CheckText = PrompUtil.promp.get("1.004");
			isCheck = false;
		}else if(Pwd.length() == 0){
			CheckText = PrompUtil.promp.get("1.020");
			isCheck = false;
		}else if(pat.matcher(Pwd).find()){
			CheckText = PrompUtil.promp.get("1.021");
			isCheck = false;
		}else if(Pwd.length() < 6 || Pwd.length() > 16){
			CheckText = PrompUtil.promp.get("1.022");
			isCheck = false;
		}
		if(!isCheck){
			Toast.makeText(mContext, CheckText, Toast.LENGTH_SHORT).show();
		}
		return isCheck;
		
		
	}
	public void Show(Map<String,String > param){
		if(Check(param.get("email"),param.get("nickname"),param.get("password"))){
			
			// When offline, no request is made and the NetworkErr screen opens instead.
			if(NetworkHelp.isNetworkAvailable(mContext)){
				LoadPro();
				// The constructor copies email and nickname into the outer fields before the
				// worker thread starts.
				RegisterTo registerTo = new RegisterTo(param);
				Thread thread = new Thread(registerTo);
				thread.start();
				
			}else {
				Intent intents = new Intent(mContext,NetworkErr.class);
				mContext.startActivity(intents);
				((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);	
			}
	
		}
	}
	/**
	 * Resets LoginStop, so a cancel from an earlier attempt does not suppress this reply.
	 */
	public void LoadPro(){
		LoginStop = false;
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setMessage(PrompUtil.promp.get("1.001"));
		// Back can cancel the dialog, which sets LoginStop, but a touch outside it cannot.
		progressDialog.setCancelable(true);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				LoginStop = true;
				
			}
		});
		progressDialog.show();
		
	}
	class RegisterTo implements Runnable{
		Map<String ,String> params = null;
		RegisterTo(Map<String ,String> params){
			this.params = params;
			Email = params.get("email");
			Name = params.get("nickname");
		}
		public void run() {
			UserData data =null;
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				// The result is compared with the "1.013" and "1.014" prompt texts. A match
				// becomes local status 9.01 or 9.02 instead of being parsed as JSON.
				String result = httpUtility.executeNormalTask(HttpMethod.Post,
						"https://api.shop.example/v1/auth/register", this.params);
				if(result.equals(PrompUtil.promp.get("1.013"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
				}else{
					Gson gson = new Gson();
					// The reply is parsed first as BaseBack just to read its status. The full
					// UserData parse runs only when that status is "0.00".
					BaseBack back = gson.fromJson(result, BaseBack.class);
					if(back.getStatus() != StatusUtil.status.get("0.00")){
						
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
						
					}else{
						data = gson.fromJson(result, UserData.class);
					}
					// Posting to mHandler moves the result onto the looper of the thread that
					// created the handler.
					mHandler.obtainMessage(HANDEL1,data).sendToTarget();
				}
			} catch (YamiException e) {
				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL1,data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL1,data).sendToTarget();
				}
			}
				
			
			
		}
		
	}
	
	/**
	 * Created with no looper argument, so it handles messages on the thread that constructed this
	 * RegisterDao.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case HANDEL1:
				UserData data = (UserData) msg.obj;
				// A reply that arrives after the user cancelled is dropped. The dialog is already
				// gone by then.
				if(data!=null && !LoginStop){
					
					// Statuses 1.01, 1.03 and 1.04 open NetErro and 1.02 opens NetWeihuErr, each
					// passing the status as the request code.
					if(data.getStatus() == StatusUtil.status.get("1.01")){
						Intent intent = new Intent(mContext,NetErro.class);
						((Activity)mContext).startActivityForResult(intent,data.getStatus());	
						((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					}else if(data.getStatus() == StatusUtil.status.get("1.02")){
						Intent intent = new Intent(mContext,NetWeihuErr.class);
						((Activity)mContext).startActivityForResult(intent,data.getStatus());
						((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					}else if(data.getStatus() == StatusUtil.status.get("1.03")){
						Intent intent = new Intent(mContext,NetErro.class);
						((Activity)mContext).startActivityForResult(intent,data.getStatus());	
						((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					}else if(data.getStatus() == StatusUtil.status.get("1.04")){
						Intent intent = new Intent(mContext,NetErro.class);
						((Activity)mContext).startActivityForResult(intent,data.getStatus());
						((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
					}else if(data.getStatus() == StatusUtil.status.get("0.00")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.012"), Toast.LENGTH_SHORT).show();
						
						// Id and token are stored before PersonSoSim starts. Its HANDEL2 reply
						// reads them back from GlobalContext.user.
						GlobalContext.user.setUserId(data.getData().getUserId());
						GlobalContext.user.setToKen(data.getData().getToKen());
						GlobalContext.mainTabActivity.onLogin(2);
	                    PersonSoSim personSoSim = new PersonSoSim();
	                    Thread thread  = new Thread(personSoSim);
	                    thread.start();
	                    
						// Passes the new user id to SetPerpeoActivity, then finishes the current
						// activity. HANDEL2 can still arrive afterwards, because mHandler belongs
						// to this object.
						Intent intents = new Intent(mContext,SetPerpeoActivity.class);
						intents.putExtra("userid", data.getData().getUserId());
						mContext.startActivity(intents);	
						((Activity) mContext).overridePendingTransition(R.anim.activity_intent_start,R.anim.activity_intent_stop);
						((Activity) mContext).finish();
					}else if(data.getStatus() == StatusUtil.status.get("2.07")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.026"), Toast.LENGTH_SHORT).show();	
					}else if(data.getStatus() == StatusUtil.status.get("2.04")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.027"), Toast.LENGTH_SHORT).show();	
					}else if(data.getStatus() == StatusUtil.status.get("9.01")){
						Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();	
					}else {
						// Any status not matched above, including 9.02, shows prompt "1.014".
						Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
						
					}
					// Runs for every reply not dropped by LoginStop, so the dialog closes whatever
					// the outcome.
					if(progressDialog != null){
						progressDialog.cancel();
					}
					
				}
				break;
			case HANDEL2:
				UserData simpleData = (UserData) msg.obj;
				User user = new User();
				// The profile loaded, so its fields are written both to a new User for storage and
				// to GlobalContext.user.
				if(simpleData.getStatus() == StatusUtil.status.get("0.00")){
					User info = simpleData.getData();
					String avatar = info.getAvatar();
					if(avatar != null && !avatar.equals("")){
						// Swaps the IMG_S size token in the avatar URL for HAND_ICON_180. A null
						// or empty avatar is left unchanged.
						avatar = avatar.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
					}
					// Id and token come from GlobalContext.user because the profile reply is not
					// used for them.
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
				}else{
					// The profile could not be loaded, so the saved user is built from the form's
					// Email and Name with an empty avatar and receiveMail false. Its cityId and
					// city keep the User defaults, and those defaults are copied into
					// GlobalContext.user too.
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
			default:
				break;
			}
		};
	};
	
	/**
	 * Handles its reply the same way as RegisterTo, but sends a GET without parameters and reports
	 * under HANDEL2.
	 */
	class PersonSoSim implements Runnable{

		@Override
		public void run() {
			
			UserData data =null;
			HttpUtility httpUtility = HttpUtility.getInstance();
			try {
				String result = httpUtility.executeNormalTask(HttpMethod.Get,
						"https://api.shop.example/v1/user/getmeinfo",null);
				if(result.equals(PrompUtil.promp.get("1.013"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					
				}else if(result.equals(PrompUtil.promp.get("1.014"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
				
				}else {
					Gson gson = new Gson();
					BaseBack back = gson.fromJson(result, BaseBack.class);
					if(back.getStatus() != StatusUtil.status.get("0.00")){
						
						data = new UserData();
						data.setStatus(back.getStatus());
						data.setErrMsg(back.getErrMsg());
						
					}else{
						data = gson.fromJson(result, UserData.class);
					}
					// Parsed results reach the handler only from this branch and from the two
					// matched error cases below.
					mHandler.obtainMessage(HANDEL2,data).sendToTarget();
				}
			} catch (YamiException e) {

				if(e.getError().equals(PrompUtil.promp.get("1.013"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.01"));
					mHandler.obtainMessage(HANDEL2,data).sendToTarget();
				}else if(e.getError().equals(PrompUtil.promp.get("1.014"))){
					data = new UserData();
					data.setStatus(StatusUtil.status.get("9.02"));
					mHandler.obtainMessage(HANDEL2,data).sendToTarget();
				}
			}
			
		}
		
	}
}
