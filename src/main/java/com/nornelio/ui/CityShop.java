/*
 * Lets the user search cities by typing and pick one to hand back to the caller. Each edit in the
 * search box starts a ShopSo thread that queries CityBiz off the UI thread. A reply goes through
 * mHandler, which turns it into rows for CityAdapter. Tapping a row writes its name and number
 * into the City that came in the "city" extra and returns it with result code 4. The thread field
 * is shared between the UI and the worker threads, and the newest query always owns it.
 */
package com.nornelio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.biz.CityBiz;
import com.nornelio.entity.City;
import com.nornelio.entity.CityListData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityShop extends BaseActivity implements OnClickListener {
	TextView title_icon_left = null;
	ListView shopgroud = null;
	EditText shopQuery = null;
	CityAdapter adapter = null;
	/**
	 * City taken from the "city" extra. It fills the search box and is changed and returned when a
	 * row is tapped, so the extra has to be present or onCreate fails.
	 */
	City city = null;
	/**
	 * Thread of the newest query. ShopSo compares itself against it to drop stale replies, and
	 * setting it to null discards any reply still in flight.
	 */
	Thread thread = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);// 注意特征的指定一定要在setContentView前
		setContentView(R.layout.city_shop);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);
		city = (City) getIntent().getSerializableExtra("city");
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);
		TextView titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText(this.getResources().getString(R.string.query_city));
		shopgroud = (ListView) findViewById(R.id.shopgroud);
		shopgroud.setDivider(null);
		adapter = new CityAdapter();
		shopgroud.setAdapter(adapter);
		// Rows are read straight from adapter.data, because getItem returns null.
		shopgroud.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 获取数据
				city.setName(adapter.data.get(position).get("shop_item_s").toString());
				// "shopnum" holds the value of c.getNumber() put there by mHandler. It goes
				// through toString and parseInt, so the text must parse as an int.
				city.setNumber(Integer.parseInt(adapter.data.get(position).get("shopnum").toString()));
				Intent returnIntent = new Intent(getApplicationContext(), GrmAddress_Activity.class);

				Bundle extras = new Bundle();
				extras.putSerializable("city", city);
				returnIntent.putExtras(extras);
				// setResult does not start GrmAddress_Activity; the intent only carries the city
				// back with code 4 to whoever started this screen for a result.
				setResult(4, returnIntent);
				finish();
			}
		});
		shopgroud.setSelector(getResources().getDrawable(R.drawable.list_btn_seletor));
		shopQuery = (EditText) findViewById(R.id.shopQuery);
		// The text is set before the watcher is attached, so opening the screen starts no query
		// and the list stays empty until the first edit.
		shopQuery.setText(city.getName());
		shopQuery.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Each edit starts a new query thread, and earlier ones keep running. Only the
				// latest thread's reply reaches mHandler.
				thread = null;
				ShopSo search = new ShopSo(s.toString());
				thread = new Thread(search);
				thread.start();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_icon_left:
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Clearing the field makes any running ShopSo fail its currentThread check, so nothing
			// is posted after the screen finishes.
			thread = null;
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
		// Back is consumed by returning true; every other key falls through to the default
		// handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	//触摸时关闭键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The keyboard is hidden only while the window's soft input mode is unspecified; any other
		// mode leaves it as it is.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(shopQuery.getWindowToken(), 0);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * ListView
	 *
	 */
	public class CityAdapter extends BaseAdapter {
		/**
		 * Each row maps "shop_item_s" to a city name and "shopnum" to its number. The whole list
		 * is swapped by setData rather than edited in place.
		 */
		public List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Called from mHandler on the UI thread and followed by notifyDataSetChanged, so the list
		 * never changes under a layout pass.
		 */
		public void setData(List<Map<String, Object>> data) {
			this.data = data;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses the holder stored in its tag, which skips inflating the layout
			// and calling findViewById again.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.shop_item, null);
				holder.shop_item_s = (TextView) convertView.findViewById(R.id.shop_item_s);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.shop_item_s.setText(data.get(position).get("shop_item_s").toString());
			// The city number rides on the text view's tag next to the shown name.
			holder.shop_item_s.setTag(data.get(position).get("shopnum"));
			return convertView;
		}

		class ViewHolder {
			TextView shop_item_s;
		}
	}

	/**
	 * Built on the UI thread along with the activity, so handleMessage runs there and may touch
	 * the adapter. A reply counts as success only when status is 0 and the message equals the
	 * success string. Any other status and message pair leaves the list unchanged.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CityListData data = (CityListData) msg.obj;
			if (data != null) {
				if (data.getStatus() == 0 && data.getErrMsg().equals(getResources().getString(R.string.success))) {
					List<City> citys = data.getData();
					List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
					for (City c : citys) {
						Map<String, Object> row = new HashMap<String, Object>();
						row.put("shop_item_s", c.getName());
						row.put("shopnum", c.getNumber());
						rows.add(row);
					}
					adapter.setData(rows);
					adapter.notifyDataSetChanged();
				} else if (data.getStatus() == 20029 && data.getErrMsg().equals(getResources().getString(R.string.token_data))) {
					GlobalContext.mainTabActivity.onHome();
				}
			}
		}
	};

	/**
	 * 查询城市
	 *
	 */
	public class ShopSo implements Runnable {
		String keyword = "";

		/**
		 * The keyword is fixed when the runnable is built, so each thread queries exactly the text
		 * of the edit that started it.
		 */
		public ShopSo(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void run() {
			CityBiz biz = new CityBiz(CityShop.this);
			// The query runs off the UI thread. A null result, or the reply of a query that a newer
			// edit replaced, posts no message, so the list stays as it was.
			CityListData data = biz.CityQuery(this.keyword);
			if (data != null && thread == Thread.currentThread()) {
				mHandler.obtainMessage(1, data).sendToTarget();
			}
		}
	}

}
