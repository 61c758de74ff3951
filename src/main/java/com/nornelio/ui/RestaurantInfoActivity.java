/*
 * Shows the name, address and phone of the Shop passed as the "shop" extra, with rows that open
 * the dialer or a map screen. Rows whose data is missing are hidden together with their divider
 * lines. Clicks are ignored while OnclickUtil reports a fast double click.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.entity.Shop;
import com.nornelio.util.OnclickUtil;

public class RestaurantInfoActivity extends BaseActivity
						implements View.OnClickListener{

	TextView title_icon_left;
	
	View restau_info_name,restau_info_add,restau_info_phone;
	
	TextView bo_ipone_num,reshopname,readdress;
	
	Shop shop = null ; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.restaurant_info_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		
		// The extra is required, because initialize reads it right away.
		shop = (Shop)getIntent().getSerializableExtra("shop") ;
		
		initialize();
		
		
	}

	public void initialize(){
		((TextView) findViewById(R.id.titletext)).setText("餐厅信息");
		
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		
		restau_info_name= findViewById(R.id.restau_info_name);
		restau_info_add= findViewById(R.id.restau_info_add);
		restau_info_phone= findViewById(R.id.restau_info_phone);

		
		restau_info_name.setOnClickListener(this);
		restau_info_add.setOnClickListener(this);
		restau_info_phone.setOnClickListener(this);
		
		bo_ipone_num = (TextView) findViewById(R.id.bo_ipone_num);
		readdress = (TextView) findViewById(R.id.readdress);
		
		reshopname = (TextView) findViewById(R.id.reshopname) ;
		
		reshopname.setText(shop.getShopName()) ;
		
		// A null or empty address hides the address row and its divider, so it can't be clicked;
		// otherwise the city name, with its spaces removed, is joined to the address by one space.
		if(shop.getAddress() == null || shop.getAddress().equals("")){
			restau_info_add.setVisibility(View.GONE);
			findViewById(R.id.addline).setVisibility(View.GONE) ;
		}else{
			readdress.setText(shop.getCityName().replace(" ", "").trim()+" "+shop.getAddress()) ;
		}
		
		// A null or empty contact hides the phone row and its divider in the same way, which keeps
		// the dial branch in onClick from running with no number.
		if(shop.getContact() == null || shop.getContact().equals("")){
			restau_info_phone.setVisibility(View.GONE);
			findViewById(R.id.phneline).setVisibility(View.GONE) ;
		}else{
			bo_ipone_num.setText(shop.getContact()) ;
		}
	}

	@Override
	public void onClick(View v) {
		if(!OnclickUtil.isFastDoubleClick()){
		if(v.getId() == R.id.restau_info_phone){
			String tel = bo_ipone_num.getText().toString();
			// Hyphens are removed before building the tel: URI, so "010-1234" dials as "0101234";
			// ACTION_DIAL only opens the dialer with the number filled in.
			if (tel.lastIndexOf("-") != -1) {
				tel = tel.replace("-", "");
			}
			
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+ tel));
			startActivity(intent);
		}
		if (v.getId() == R.id.title_icon_left) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		
		if(v.getId()==R.id.restau_info_add){
			// Coordinates of exactly 0.0 and 0.0 count as having no location and only show a
			// toast; any other pair is passed to the Map screen as mapLat and mapLng.
			if (shop.getMapLat()==0.0&&shop.getMapLng()==0.0) {
				Toast.makeText(getApplicationContext(), "此餐厅没有定位", Toast.LENGTH_SHORT).show();
			}else {
				Intent intent=new Intent(this, Map.class);
				intent.putExtra("mapLat", shop.getMapLat());
				intent.putExtra("mapLng", shop.getMapLng());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			}
		}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	

}
