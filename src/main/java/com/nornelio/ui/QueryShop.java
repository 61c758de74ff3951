/*
 * Lets the user search restaurants by name within the city of the Shop passed in as the "shop"
 * extra, and hands the chosen or newly added restaurant back to the caller. Each edit of the
 * search box starts a ShopSo thread that queries ShopBiz. Its reply goes through mHandler, which
 * turns the shops into maps for ShopAdapter and switches between the list and the empty notice.
 * Picking a row writes that row's name and id into the shop and finishes with result code 2. The
 * add button instead opens AddShopActivity, and its result is passed on to the caller the same
 * way.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.biz.ShopBiz;
import com.nornelio.entity.Shop;
import com.nornelio.entity.ShopListData;
import com.nornelio.util.OnclickUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryShop extends BaseActivity implements View.OnClickListener {

	TextView title_icon_left = null ;
	ListView shopgroud = null ;
	ShopAdapter adapter = null ;
	EditText shopQuery = null ;
	Button   add_shop = null ;
	Shop  shop = null ;
	TextView notshop = null ; 
	/**
	 * Written on the UI thread in afterTextChanged and read from worker threads in ShopSo.run to
	 * decide whose reply gets posted.
	 */
	Thread thread = null ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.city_shop);

		// The extra must be present: onCreate reads its name, row clicks write into it, and every
		// search reads its city id from it.
		shop = (Shop) getIntent().getSerializableExtra("shop") ;

		
		this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		
		((TextView) findViewById(R.id.titletext)).setText("搜索餐厅");

		notshop = (TextView) findViewById(R.id.notshop) ;
		
		
		add_shop = (Button) findViewById(R.id.add_shop) ;
		add_shop.setOnClickListener(this);
		
		shopgroud = (ListView) findViewById(R.id.shopgroud);
		shopgroud.setDivider(null);
		adapter = new ShopAdapter();
		shopgroud.setAdapter(adapter);
		
		shopgroud.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on a list touch only when the window's soft input mode is
				// unspecified; returning false leaves scrolling and row clicks to the list.
				if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
					InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(shopQuery.getWindowToken(), 0);
				}
				return false;
			}
		});

		shopgroud
				.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if(!OnclickUtil.isFastDoubleClick()){
						// Rows are read from adapter.data rather than getItem, which returns null;
						// shopnum holds the id put there by mHandler, so an id of 15 goes round as
						// "15" and parses back to 15.
						shop.setShopName(adapter.data.get(position).get("shop_item_s").toString());
						shop.setId(Integer.parseInt(adapter.data.get(position).get("shopnum").toString()));
						// Status 2 is set on the same Shop instance that came in, and that
						// instance is what gets returned.
						shop.setStatus(2);
						

						Intent intent = new Intent(getApplicationContext(),
								GrmAddress_Activity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("shop", shop);
						intent.putExtras(bundle);
						// The caller receives result code 2 both for a picked row and for an added
						// shop (see onActivityResult).
						setResult(2, intent);
						finish();
						overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
						}
						
					}
				});
		shopgroud.setSelector(getResources().getDrawable(R.drawable.list_btn_seletor)) ;

		//=================按键进行搜索=====================
		
		shopQuery =(EditText) findViewById(R.id.shopQuery) ;
	// The text is set before the watcher is attached, so the prefilled name starts no search and
	// leaves add_shop's visibility unchanged.
	shopQuery.setText(shop.getShopName());	
	shopQuery.setHint("输入餐厅名进行查找") ;	
	shopQuery.addTextChangedListener(new TextWatcher() {
			  
			   
			   public void onTextChanged(CharSequence s, int start, int before, int count) {
			 
			   }
			   
			   public void beforeTextChanged(CharSequence s, int start, int count,
			    int after) {
			    
			   }
			   
			   public void afterTextChanged(Editable s) {
			 // Blank input starts no query. Every other edit starts its own thread, and earlier
			 // threads are not stopped; only the latest thread's reply reaches the handler.
			 if(!s.toString().trim().equals("") && !s.toString().trim().equals(" ")){
				 thread = null ;
				 ShopSo search = new ShopSo(s.toString());
				 thread = new Thread(search) ;
				 thread.start() ;
			 }
			 // Runs for every edit, blank ones included, so the add button shows once the user has
			 // typed anything.
			 if(add_shop.getVisibility() == View.GONE){
				 add_shop.setVisibility(View.VISIBLE);
			 }
			   }
			  });
		
	
		
	
	}
	

	/**
	 * Created on the main thread along with the activity, so handleMessage runs there and may
	 * touch views; msg.obj is the ShopListData posted by ShopSo.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			
				ShopListData result = (ShopListData) msg.obj;
			// Only a reply whose error message equals the success text updates the list; any other
			// reply leaves the previous results on screen.
			if (result.getErrMsg().equals("成功")) {
				
				List<Shop> shops = result.getData();

				// The keys shop_item_s and shopnum are the ones ShopAdapter.getView and the row
				// click read back.
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

				for (Shop shop : shops) {

					Map<String, Object> map = new HashMap<String, Object>();
					map.put("shop_item_s",
							shop.getShopName());
					map.put("shopnum", shop.getId());
					data.add(map);
				}
				adapter.setData(data) ;
				adapter.notifyDataSetChanged();
				// An empty result hides the list and shows the notshop notice; a non-empty one
				// does the reverse.
				if (shops.size() > 0) {
					notshop.setVisibility(View.GONE);
					shopgroud.setVisibility(View.VISIBLE);
				} else {
					notshop.setVisibility(View.VISIBLE);
					shopgroud.setVisibility(View.GONE);
				}

			}

		};

	};
	
			

	/*-----------------------------------listview进行适配-----------------------------------------------*/

	public class ShopAdapter extends BaseAdapter {
		/**
		 * Replaced as a whole by setData, so notifyDataSetChanged must follow, as mHandler does.
		 */
		public List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}
		public void setData(List<Map<String, Object>> data){
			this.data = data ;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses recycled rows through the ViewHolder kept in the view's tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.shop_item,
						null);
				holder.shop_item_s = (TextView) convertView
						.findViewById(R.id.shop_item_s);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.shop_item_s.setText(data.get(position).get(
					"shop_item_s").toString());
			// The shop id is also kept as the text view's tag.
			holder.shop_item_s.setTag(data.get(position).get("shopnum"));
			return convertView;
		}

		class ViewHolder {

			TextView shop_item_s;

		}
	}
	
	
	public class ShopSo implements Runnable{
		
		String keyword = "" ; 
		public ShopSo(String keyword){
			this.keyword = keyword ;
		}
		
		@Override
		public void run() {
			// Runs off the UI thread, so the ShopBiz query does not block the screen; the reply is
			// handed to mHandler.
			ShopBiz shopbiz = new ShopBiz(QueryShop.this);
			ShopListData result = shopbiz.ShopQuery(keyword, shop.getCityId());
			if (thread == Thread.currentThread())
			 mHandler.obtainMessage(1,
					 result).sendToTarget();
			
		}
		
	}
	
	
	/***********************************OnclickListener点击事件*****************************/
	@Override
	public void onClick(View v) {
		
			if(!OnclickUtil.isFastDoubleClick()){
		switch (v.getId()) {
		case R.id.title_icon_left:
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			break;
		case R.id.add_shop:
			// addshop aliases the activity's shop, so setting the name below also changes
			// this.shop; a new Shop is made only if none was passed in.
			Shop addshop = shop ; 
			if(addshop==null){
				addshop = new Shop() ;
			}
			// The trimmed search text becomes the proposed name of the new restaurant.
			addshop.setShopName(shopQuery.getText().toString().trim());
			Intent intent = new Intent(getApplicationContext(),
					AddShopActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("shop", addshop);
			intent.putExtras(bundle);
			// Request code 1 is matched in onActivityResult.
			this.startActivityForResult(intent, 1);
			overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
			
		}
	}
	 

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed (true is returned) after finishing with the back animation; other keys
		// go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// If AddShopActivity returns no data, this screen stays open; with data, the returned shop
		// replaces this.shop and is passed on to the caller with result code 2.
		if (intent != null) {
		    if(requestCode == 1){
		    	shop = (Shop) intent.getSerializableExtra("shop");

				Intent it = new Intent(getApplicationContext(),
						GrmAddress_Activity.class);
				Bundle b = new Bundle();
				b.putSerializable("shop", shop);
				it.putExtras(b);
				setResult(2, it);
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop,R.anim.activity_intent_back_start);
		    }
		}
	}
	
	
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Applies the same keyboard rule as the list's touch listener to touches outside the list.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(shopQuery.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
		
	}
	

}
