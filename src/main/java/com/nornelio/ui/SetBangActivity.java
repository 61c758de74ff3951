/*
 * Shows one bind button and one text label for each of three external account sources, and lets
 * the user bind or unbind each. onCreate disables all three buttons and asks ConnectBindDao for
 * the bound list. mHandler handles three kinds of reply: what 5 carries the list, HANDEL2 carries
 * a bind result and HANDEL3 an unbind result. bindCheck and UnbindCheck keep a button's tag equal
 * to its Connect while bound and null while not. onClick reads that tag to choose between the
 * unbind dialog and bindDao.Show, and onActivityResult routes results from the binding screens
 * back to bindDao.Result by request code.
 */
package com.nornelio.ui;

import java.util.List;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.ConnectBiz;
import com.nornelio.dao.ConnectBindDao;
import com.nornelio.entity.Connect;
import com.nornelio.entity.ConnectData;
import com.nornelio.entity.ConnectListData;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.PrompUtil;
import com.nornelio.util.StatusUtil;

public class SetBangActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Message code for a bind reply whose obj is a ConnectData holding one Connect.
	 */
	public static final int HANDEL2 = 2;
	/**
	 * Message code for an unbind reply whose obj is a ConnectData.
	 */
	public static final int HANDEL3 = 3;
	Button share_other_xinlan,share_other_qqzone,share_other_qqwei;
	ConnectBiz biz =null;
	Context mContext =null;
	Thread thread =null;
	TextView titleText= null;
	TextView share_xinlan_txt,share_qqwei_txt,share_qqzone_txt;
	/**
	 * Created in onCreate; every list, bind, unbind and result call on this screen goes through
	 * it.
	 */
	ConnectBindDao bindDao =null;
	/**
	 * Holds the most recently opened unbind dialog; its confirm listener cancels it through this
	 * field, so opening another dialog replaces the reference.
	 */
	Dialog dialog = null;
	TextView title_icon_left;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, and the setFeatureInt call that
		// installs the custom title layout only takes effect after both.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.set_bang_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		mContext =this;
		
		titleText =(TextView)findViewById(R.id.titletext);
		// The 1.049 text set a few lines below replaces this while the list loads; each handler
		// case sets 1.048 again when a reply arrives.
		setTitle(PrompUtil.promp.get("1.048"));
		
		title_icon_left =(TextView)findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		
		share_other_xinlan =(Button)findViewById(R.id.share_other_xinlan);
		share_other_qqwei =(Button)findViewById(R.id.share_other_qqwei);
		share_other_qqzone =(Button)findViewById(R.id.share_other_qqzone);
	
		share_other_xinlan.setOnClickListener(this);
		share_other_qqwei.setOnClickListener(this);
		share_other_qqzone.setOnClickListener(this);
		
		share_xinlan_txt =(TextView)findViewById(R.id.share_xinlan_txt);
		share_qqwei_txt =(TextView)findViewById(R.id.share_qqwei_txt);
		share_qqzone_txt =(TextView)findViewById(R.id.share_qqzone_txt);
	
		setTitle(PrompUtil.promp.get("1.049"));
		
		// Buttons stay disabled until the bound account list arrives
		setButtonsEnabled(false);
		
		
		bindDao=new ConnectBindDao(mContext);
		// Requests the bound list; the buttons stay disabled until a what 5 reply with status key
		// 0.00 arrives.
		bindDao.ShowList();
		
		biz = new ConnectBiz(this);
	}
	
	/**
	 * Each case first resets the title, then branches on the status. Statuses 1.01 to 1.04 are
	 * dropped silently, 2.29 sends the main tab activity home, 9.01 shows text 1.013, and anything
	 * unmatched shows text 1.014.
	 */
	public Handler mHandler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch( msg.what){					
			
				case HANDEL2:
					ConnectData data =(ConnectData) msg.obj;
					setTitle(PrompUtil.promp.get("1.048"));
					if(data!=null){
						if(data.getStatus()==StatusUtil.status.get("1.01")||
								data.getStatus()==StatusUtil.status.get("1.02")||
								data.getStatus()==StatusUtil.status.get("1.03")||
								data.getStatus()==StatusUtil.status.get("1.04")){
							
						}
						else{
							// On 0.00 the single returned Connect is marked bound, so the next
							// click on its button opens the unbind dialog.
							if(data.getStatus()==StatusUtil.status.get("0.00")){
								bindCheck(data.getData());
							}else if(data.getStatus()==StatusUtil.status.get("2.40")){
								Toast.makeText(mContext, PrompUtil.promp.get("1.050"), Toast.LENGTH_SHORT).show();
							}else if(data.getStatus()==StatusUtil.status.get("2.29")){
								// Needs GlobalContext.mainTabActivity to be set when this status
								// arrives.
								GlobalContext.mainTabActivity.onHome();
							}
							else if(data.getStatus()==StatusUtil.status.get("9.01")){
								Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
							}
							else{
								Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
							}
									
						}
					}	
					break;
				case HANDEL3:
					ConnectData unbindData =(ConnectData) msg.obj;
					setTitle(PrompUtil.promp.get("1.048"));
					// Unlike the bind case, 0.00 is ignored here because UnbindCheck already
					// grayed the button and cleared its tag before UnBind was called. A failure
					// only shows a toast and the button stays shown as unbound.
					if(unbindData.getStatus()==StatusUtil.status.get("1.01")||
							unbindData.getStatus()==StatusUtil.status.get("1.02")||
							unbindData.getStatus()==StatusUtil.status.get("1.03")||
							unbindData.getStatus()==StatusUtil.status.get("1.04")||
							unbindData.getStatus()==StatusUtil.status.get("0.00")){
						
					}
					else{
						if(unbindData.getStatus()==StatusUtil.status.get("2.29")){
							GlobalContext.mainTabActivity.onHome();
						}
						else if(unbindData.getStatus()==StatusUtil.status.get("9.01")){
							Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				// Reply to the list request; obj is a ConnectListData.
				case 5:
					setTitle(PrompUtil.promp.get("1.048"));
					ConnectListData connectList =(ConnectListData) msg.obj;
					if(connectList.getStatus()==StatusUtil.status.get("1.01")||
							connectList.getStatus()==StatusUtil.status.get("1.02")||
							connectList.getStatus()==StatusUtil.status.get("1.03")||
							connectList.getStatus()==StatusUtil.status.get("1.04")){
				
					}
					else{
						if(connectList.getStatus()==StatusUtil.status.get("0.00")){
							// Only this branch enables the buttons; every other status leaves all
							// three disabled for the rest of the screen's life.
							setButtonsEnabled(true);
							List<Connect> connects = connectList.getData();
							if(connects!=null){
								// Each Connect whose source matches one of the three names tags
								// its button; other sources change nothing, and a null list leaves
								// every button unbound.
								for(Connect c : connects)
								bindCheck(c);
							}
							
						}else if(connectList.getStatus()==StatusUtil.status.get("2.29")){
							GlobalContext.mainTabActivity.onHome();
						}
						else if(connectList.getStatus()==StatusUtil.status.get("9.01")){
							Toast.makeText(mContext, PrompUtil.promp.get("1.013"), Toast.LENGTH_SHORT).show();
						}
						else{
							Toast.makeText(mContext, PrompUtil.promp.get("1.014"), Toast.LENGTH_SHORT).show();
						}
								
					}
					
					break;
					
			}
		}
	};
	
	/**
	 * An overload taking String rather than an override; it writes into the custom title bar, so
	 * titleText must already be found.
	 */
	public void setTitle(String str){
		titleText.setText(str);
	}
	
	/**
	 * Any other name changes nothing. source must not be null.
	 */
	public void setButtonEnabled(String source, boolean enabled){
		// Matches the same three source names as bindCheck.
		if(source.equals("SinaWeibo")){
			share_other_xinlan.setEnabled(enabled);
		}else if(source.equals("TxWeibo")){
			share_other_qqwei.setEnabled(enabled);
		}else if(source.equals("Qzone")){
			share_other_qqzone.setEnabled(enabled);
		}
	}
	
	public void setButtonsEnabled(boolean enabled){
		share_other_xinlan.setEnabled(enabled);
		share_other_qqwei.setEnabled(enabled);
		share_other_qqzone.setEnabled(enabled);
	}
	
	/**
	 * A source equals at most one of the three names, so at most one button changes. The tag set
	 * here is what onClick reads to decide that the account is bound. getSource must not return
	 * null.
	 */
	public void bindCheck(Connect connect){
		if(connect.getSource().equals("SinaWeibo")){
			share_other_xinlan.setBackgroundResource(R.drawable.share_xinlan_seletor);
			share_other_xinlan.setTag(connect);
			share_xinlan_txt.setText(PrompUtil.promp.get("1.052"));
		}
		if(connect.getSource().equals("TxWeibo")){
			share_other_qqwei.setBackgroundResource(R.drawable.share_qqwei_seletor);
			share_other_qqwei.setTag(connect);
			share_qqwei_txt.setText(PrompUtil.promp.get("1.053"));
		}
		if(connect.getSource().equals("Qzone")){
			share_other_qqzone.setBackgroundResource(R.drawable.share_qqzone_seletor);
			share_other_qqzone.setTag(connect);
			share_qqzone_txt.setText(PrompUtil.promp.get("1.054"));
		}
	}
	
	/**
	 * Mirror of bindCheck: gray drawable, null tag and unbound text, so the next click on that
	 * button starts binding.
	 */
	public void UnbindCheck(Connect connect){
		if(connect.getSource().equals("SinaWeibo")){
			share_other_xinlan.setBackgroundResource(R.drawable.share_xinlan_seletor_gray);
			share_other_xinlan.setTag(null);
			share_xinlan_txt.setText(PrompUtil.promp.get("1.055"));
		}
		if(connect.getSource().equals("TxWeibo")){
			share_other_qqwei.setBackgroundResource(R.drawable.share_qqwei_seletor_gray);
			share_other_qqwei.setTag(null);
			share_qqwei_txt.setText(PrompUtil.promp.get("1.056"));
		}
		if(connect.getSource().equals("Qzone")){
			share_other_qqzone.setBackgroundResource(R.drawable.share_qqzone_seletor_gray);
			share_other_qqzone.setTag(null);
			share_qqzone_txt.setText(PrompUtil.promp.get("1.057"));
		}
	}
	
	@Override
	public void onClick(View v) {
		// Returns early when OnclickUtil.isFastDoubleClick reports true, so neither a dialog nor a
		// bind request starts.
		if (OnclickUtil.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		// A tagged button is already bound: offer to unbind, otherwise start binding
		case R.id.share_other_xinlan:
			Connect connect = (Connect) share_other_xinlan.getTag();
			if(connect!=null){
				unbindDialog(connect);
			}else {
				// The codes passed to Show here are the same ones onActivityResult passes to
				// bindDao.Result.
				bindDao.Show("XL");
			}
			break;
		case R.id.share_other_qqwei:
			connect = (Connect) share_other_qqwei.getTag();
			if(connect!=null){
				unbindDialog(connect );
			}else 
				bindDao.Show("TX");
			break;
		case R.id.share_other_qqzone:
			connect = (Connect) share_other_qqzone.getTag();
			if(connect!=null){
				unbindDialog(connect);
			}else 
				bindDao.Show("KJ");
			break;
			
		case R.id.title_icon_left:
			// overridePendingTransition must follow finish directly for the exit animation to
			// apply.
			finish();
			overridePendingTransition(com.nornelio.R.anim.activity_intent_back_stop,
					com.nornelio.R.anim.activity_intent_back_start);
			break;	default:
			break;
		}
	}
	
	public void unbindDialog(final Connect connect ){
		LayoutInflater factory = getLayoutInflater();
		View view = factory.inflate(R.layout.finish_dialog, null);
		Button btn = (Button) view.findViewById(R.id.finish_btn);
		btn.setText(PrompUtil.promp.get("1.051"));
		btn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				dialog.cancel();
				// The button is reset before the request is sent, so the UI shows unbound even if
				// the unbind later fails.
				UnbindCheck(connect);	
		 		setTitle(PrompUtil.promp.get("1.059"));
				bindDao.UnBind(connect);
			}
		});
		dialog = new Dialog(mContext, R.style.dialog); 
		dialog.setContentView(view);
		dialog.show();
		// Touching outside closes the dialog without unbinding; only the button runs UnbindCheck
		// and UnBind.
		dialog.setCanceledOnTouchOutside(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(com.nornelio.R.anim.activity_intent_back_stop,
					com.nornelio.R.anim.activity_intent_back_start);
		}
		// Back is consumed after finishing so the default handler does not act on it again; other
		// keys go to super.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	protected void onActivityResult(int requestCode, int resultCode,  
	        Intent data) {  
	    
		// A null Intent means nothing is forwarded and the title keeps its previous text.
		if(data!=null){
			// Request code 2 is forwarded as TX only with result code 2, and other result codes
			// for it are dropped. Code 70 goes to XL, and any other code, such as 5, goes to KJ.
			if ( requestCode == 2 ){  
		           if(resultCode==2){
		        	   bindDao.Result("TX", data, requestCode, resultCode);
		        	   setTitle(PrompUtil.promp.get("1.058"));
		           }
		     } else if(requestCode==70){
		    	 bindDao.Result("XL", data, requestCode, resultCode);
		    	 setTitle(PrompUtil.promp.get("1.058"));
		     }
		     else {
		    	 bindDao.Result("KJ", data, requestCode, resultCode);
		    	 setTitle(PrompUtil.promp.get("1.058"));
		     }
		}
		
	}
	
	
}
