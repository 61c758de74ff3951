/*
 * Screen where the user picks a city and a shop, enters a price and chooses one of three feeling
 * faces, then hands them back to the activity that opened it. It reads a required Shop and
 * optional feelid and price extras from the launching intent and fills the controls from them. It
 * keeps the city and shop fields in step as results come back from CityShop (request code 4) and
 * QueryShop (request code 2). The face choice lives in the three image views' string tags, which
 * updateFeelIcons turns into icons and feelid. Submitting returns the price text, feel and shop
 * with result code 3.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.City;
import com.nornelio.entity.Shop;
import com.nornelio.util.OnclickUtil;

/**
 * 点评美食--添加美食地址页面
 */
public class GrmAddress_Activity extends BaseActivity  implements View.OnClickListener{
	
	Button grmadd_city;
	Button grmadd_city_shop;
	ImageView grmadd_feel_happy;
	ImageView grmadd_feel_ganeral;
	ImageView grmadd_feel_sad;
	TextView title_icon_left;
	EditText grmadd_price;
	Button grmaddre_submit_btn;
	View grmadd_gone1;
	View grmadd_gone2;
	City city = null;//城市对象
	Shop shop = null;//商店对象
	
	/**
	 * Chosen face: 0 none, 1 happy, 2 general, 3 sad; read from the intent, then kept by
	 * updateFeelIcons.
	 */
	int feelid = 0;
	int price = 0;
	Button chrea_addshop=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The window feature must be requested before setContentView, and the custom title layout
		// is set after it, so this order has to stay.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.grmaddress_activity);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_sethand);
		initialize(); 

	}

	public void initialize(){
		
		//设置标题
		TextView titleText = (TextView)findViewById(R.id.titletext);
		titleText.setText(getResources().getString(R.string.where_mei));
		title_icon_left = (TextView)findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		
		grmadd_gone1 = findViewById(R.id.grmadd_gone1);
		grmadd_gone2 = findViewById(R.id.grmadd_gone2);
		
		
		
		//提交
		grmaddre_submit_btn = (Button)findViewById(R.id.grmaddre_submit_btn);
		grmaddre_submit_btn.setOnClickListener(this);
		
		// Precondition: the caller must pass a "shop" extra, since the lines below use it without
		// a null check.
		shop = (Shop)this.getIntent().getSerializableExtra("shop");
		
		city = new City();
		grmadd_city_shop = (Button)this.findViewById(R.id.grmadd_city_shop);
		grmadd_city_shop.setOnClickListener(this);
		grmadd_city_shop.setText(shop.getShopName());
		
		
		//此处做判断
		if(!grmadd_city_shop.getText().toString().equals("")){
			grmadd_gone1.setVisibility(View.VISIBLE);
			grmadd_gone2.setVisibility(View.VISIBLE);
			grmaddre_submit_btn.setVisibility(View.VISIBLE);
			
			city.setName(shop.getCityName());
			city.setNumber(shop.getCityId());
			
		}else{
			//此处获取默认的值，从用户全局变量获取
			String cityName=GlobalContext.user.getCity();
			shop.setCityId(GlobalContext.user.getCityId());
			shop.setCityName(cityName);
			
			city.setName(shop.getCityName());
			city.setNumber(shop.getCityId());
			grmadd_city_shop.setText(shop.getShopName());
		}
		
		
		
		//选择城市
		grmadd_city = (Button)this.findViewById(R.id.grmadd_city);
		grmadd_city.setOnClickListener(this);
		//此处取真实的城市显示
		if(city.getName().lastIndexOf(" ")>=0){
			city.setName(city.getName().substring(city.getName().lastIndexOf(" ")+1, city.getName().length()));
		}
		grmadd_city.setText(city.getName());
		
		
		grmadd_price = (EditText)findViewById(R.id.grmadd_price);
		
		grmadd_feel_happy = (ImageView)findViewById(R.id.grmadd_feel_happy);
		grmadd_feel_ganeral = (ImageView)findViewById(R.id.grmadd_feel_ganeral);
		grmadd_feel_sad = (ImageView)findViewById(R.id.grmadd_feel_sad);
		
		grmadd_feel_happy.setOnClickListener(this);
		grmadd_feel_ganeral.setOnClickListener(this);
		grmadd_feel_sad.setOnClickListener(this);
		
		// The string tags "true"/"false" hold which face is selected; updateFeelIcons reads them to pick
		// icons and set feelid.
		grmadd_feel_happy.setTag("false");
		grmadd_feel_ganeral.setTag("false");
		grmadd_feel_sad.setTag("false");
		
		
		   chrea_addshop=(Button)this.findViewById(R.id.chrea_addshop);
		   chrea_addshop.setOnClickListener(this);
		   // The clear-shop button appears only when the shop's status is 1.
		   if(shop.getStatus()==1){ 
			   chrea_addshop.setVisibility(View.VISIBLE);
		   }
		   // A feelid of 1, 2 or 3 marks that face "true" before updateFeelIcons draws the icons;
		   // any other value leaves every tag "false", so all faces stay default and feelid keeps
		   // the value read here.
		   feelid = getIntent().getIntExtra("feelid", 0);
		 //表情
		   switch(feelid){
		   case 1:
			   grmadd_feel_happy.setTag("true");
			   break;
		   case 2:
			   grmadd_feel_ganeral.setTag("true");
			   break;
		   case 3:
			   grmadd_feel_sad.setTag("true");
			   break;
		   default:
	
			   break;
		   }
		   updateFeelIcons();
		   
			price = getIntent().getIntExtra("price", 0);
			// The price field is prefilled only for a positive value, so 0 (the default when the
			// extra is missing) leaves it empty.
			if(price>0){
				grmadd_price.setText(price+"");
			}
	}
	
	@Override
	public void onClick(View v) {
		 // Clicks that OnclickUtil reports as a fast double click are ignored entirely.
		 if(!OnclickUtil.isFastDoubleClick()){
		 
		
			 if (v.getId()==R.id.title_icon_left){
					this.finish();
					this.overridePendingTransition(R.anim.activity_intent_back_stop,
							R.anim.activity_intent_back_start);
			  }
		
			 if(v.getId()==R.id.grmaddre_submit_btn){
				  // An empty city label closes the screen without setting a result; an empty shop
				  // name keeps the screen open with a prompt.
				  if(grmadd_city.getText().toString().equals("")){
					  finish();
					  overridePendingTransition(R.anim.activity_intent_back_stop,
					    R.anim.activity_intent_back_start);
					  return;
				  }
				  if(grmadd_city_shop.getText().toString().equals("")){
						Toast.makeText(getApplicationContext(), "请选择餐厅", Toast.LENGTH_SHORT).show();
					   return;
				   }
				  Intent intent = new Intent();
				  // The price is returned as the raw field text, possibly empty and not parsed,
				  // alongside the int feel and the serialized shop.
				  intent.putExtra("price", grmadd_price.getText().toString());
				  intent.putExtra("feel", feelid);
				  Bundle bundle=new Bundle();
				  bundle.putSerializable("shop", shop);
				  intent.putExtras(bundle);
				  setResult(3,intent);
				  this.finish();
				  overridePendingTransition(R.anim.activity_intent_back_stop,
						  R.anim.activity_intent_back_start);
			  }
			  
			  // The faces are exclusive: a tap sets its own tag "true" and the other two "false".
			  if(v.getId()==R.id.grmadd_feel_happy){
				  grmadd_feel_happy.setTag("true");
				  grmadd_feel_ganeral.setTag("false");
				  grmadd_feel_sad.setTag("false");
				  updateFeelIcons();
			  }
			   
			  if(v.getId()==R.id.grmadd_feel_ganeral){
				  grmadd_feel_happy.setTag("false");
				  grmadd_feel_ganeral.setTag("true");
				  grmadd_feel_sad.setTag("false");
				  updateFeelIcons();
			  }
			  
			  if(v.getId()==R.id.grmadd_feel_sad){
				  grmadd_feel_happy.setTag("false");
				  grmadd_feel_ganeral.setTag("false");
				  grmadd_feel_sad.setTag("true");
				  updateFeelIcons();
			  }
			  
			  
			  if(v.getId()==R.id.grmadd_city){
				  //选择城市
				 Intent intent = new Intent(this.getApplicationContext(),CityShop.class);
				 Bundle bundle=new Bundle();
				 bundle.putSerializable("city", city);
				 intent.putExtras(bundle);
				 startActivityForResult(intent,4);
				 overridePendingTransition(R.anim.activity_intent_start,
						 R.anim.activity_intent_stop);
			  }
			  
			  if(v.getId()==R.id.chrea_addshop){
				  // Clearing keeps the shop's id and city but wipes its name and coordinates, so
				  // submit will prompt until a new shop is picked.
				  shop.setShopName("");
				  shop.setMapLat(0.0);
				  shop.setMapLng(0.0);
				  grmadd_city_shop.setText("");
				  chrea_addshop.setVisibility(View.GONE);
					
			  }
			  
			  //查询商铺后
			  if(v.getId()==R.id.grmadd_city_shop){
				  // Shop search needs a nonzero city number; the chosen shop returns under request
				  // code 2.
				  if(city.getNumber().intValue()!=0){
					  Intent intent = new Intent(this.getApplicationContext(),QueryShop.class);
					  intent.putExtra("shop", shop);
					  startActivityForResult(intent,2);
				  }else{
					  Toast.makeText(getApplicationContext(), "请先选择城市", Toast.LENGTH_SHORT).show();
				  }
			  }	
			 
		 }
		}
	
  /**
   * Faces are checked in the order happy, general, sad, and feelid ends at the last one tagged
   * "true"; when none is tagged, feelid is left unchanged.
   */
  public void updateFeelIcons(){
	  if(grmadd_feel_happy.getTag().equals("true")){
		  grmadd_feel_happy.setImageResource(R.drawable.happy_up);
		  feelid = 1;
	  }else{
		  grmadd_feel_happy.setImageResource(R.drawable.happy_default);
	  }
	  
	  if(grmadd_feel_ganeral.getTag().equals("true")){
		  grmadd_feel_ganeral.setImageResource(R.drawable.ganeral_up);
		  feelid = 2;
	  }else{
		  grmadd_feel_ganeral.setImageResource(R.drawable.ganeral_default);
	  }
	  
	  if(grmadd_feel_sad.getTag().equals("true")){
		  grmadd_feel_sad.setImageResource(R.drawable.sad_up);
		  feelid = 3;
	  }else{
		  grmadd_feel_sad.setImageResource(R.drawable.sad_default);
	  }
	  
  }
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if(keyCode==KeyEvent.KEYCODE_BACK){
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop,
					R.anim.activity_intent_back_start);
		}
		// Back is consumed (true) after closing with the back animation; other keys go to the
		// default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results that carry no data intent are ignored.
		if(data!=null){
			
			//选择城市返回
       		if(requestCode==4){
			   city=(City)data.getSerializableExtra("city");
			   
			   // A city whose number differs from the shop's city id invalidates the shop: its
			   // label is cleared, id set to 0 and the extra sections hidden. E.g. shop in city
			   // 10, picking city 12 clears it, picking 10 keeps it.
			   if(city.getNumber().intValue()!=shop.getCityId()){
				   //此处去判断城市是否修改了
				   grmadd_city_shop.setText("");
				   shop.setId(0);
				   if(grmadd_gone1.getVisibility()==View.VISIBLE){
				        grmadd_gone1.setVisibility(View.GONE);
				        grmadd_gone2.setVisibility(View.GONE);
					   grmaddre_submit_btn.setVisibility(View.GONE);
				   }
				   
			   }
			  
			   grmadd_city.setText(city.getName());
			   // The shop takes the new city in every case so the next QueryShop search uses it.
			   shop.setCityId(city.getNumber());
			   shop.setCityName(city.getName());
					  
		    }
       		
       		//规范后的商铺对象返回来
       		if(requestCode==2){
       			  // The returned shop replaces the current object entirely.
       			  shop=(Shop)data.getSerializableExtra("shop");
					 
				  grmadd_city_shop.setText(shop.getShopName());
				  
				  //显示其他的按钮
				  if(grmadd_gone1.getVisibility()==View.GONE){
				      grmadd_gone1.setVisibility(View.VISIBLE);
					  grmadd_gone2.setVisibility(View.VISIBLE);
					  grmaddre_submit_btn.setVisibility(View.VISIBLE);
				  }												 
				  
				  if(shop.getStatus()==1){ 
					   chrea_addshop.setVisibility(View.VISIBLE);
				   }else{
					   chrea_addshop.setVisibility(View.GONE);
				   }
       		}
			
			
		}
	}

	
	  @Override
	  public boolean onTouchEvent (MotionEvent event){
			
			// Touches not handled by any view hide the soft keyboard, but only when the window's
			// soft input mode equals SOFT_INPUT_STATE_UNCHANGED.
			if(this.getWindow().getAttributes().softInputMode==WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED){
				//隐藏软键盘
				InputMethodManager imm=(InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(grmadd_price.getWindowToken(), 0);
			}
			return super.onTouchEvent(event);
		}
	
	
	
}
