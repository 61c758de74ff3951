/*
 * Collects a name, address and phone for a new restaurant, checks them with Check and, when they
 * pass, returns a newly built Shop to the caller through setResult before closing. The incoming
 * "shop" extra only supplies the city and an optional prefilled name. The title back button and
 * the hardware back key both close without a result, using the same exit animation as a successful
 * add.
 */
package com.nornelio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.entity.Shop;

/**
 * 添加列表中没有的餐厅。只在本地检查输入，餐厅随分享一起提交，由服务器创建。
 * 通过时返回 Status 为 1（用户新添加）、Id 为 0 的餐厅，城市沿用传入的餐厅。
 */
public class AddShopActivity extends BaseActivity implements View.OnClickListener {

	TextView title_icon_left;

	EditText add_shop_name, add_shop_address, add_shop_phone;

	Button btn_add_shop;

	Shop shop = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_addshop);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_sethand);

		// Falling back to an empty Shop lets onCreate and onClick call its getters without
		// checking for null.
		shop = (Shop) getIntent().getSerializableExtra("shop");
		if (shop == null) {
			shop = new Shop();
		}

		((TextView) findViewById(R.id.titletext)).setText(R.string.add_grous_title);
		title_icon_left = (TextView) findViewById(R.id.title_icon_left);
		title_icon_left.setBackgroundResource(R.drawable.back_btn_seletor);
		title_icon_left.setOnClickListener(this);

		add_shop_name = (EditText) findViewById(R.id.add_shop_name);
		add_shop_address = (EditText) findViewById(R.id.add_shop_address);
		add_shop_phone = (EditText) findViewById(R.id.add_shop_phone);
		btn_add_shop = (Button) findViewById(R.id.btn_add_shop);
		btn_add_shop.setOnClickListener(this);

		if (shop.getShopName() != null) {
			add_shop_name.setText(shop.getShopName());
		}
	}

	/**
	 * 与服务器 20034-20037 相同的规则，只提示第一个不通过的检查。
	 */
	private boolean Check(String name, String address, String phone) {
		int msg = 0;
		// Checks run in this order and stop at the first failure; the inputs arrive trimmed, so a
		// name of only spaces has length 0 and gets grous_name_len.
		if (name.length() < 1 || name.length() > 20) {
			msg = R.string.grous_name_len;
		} else if (!name.matches("^[a-zA-Z0-9_\u4e00-\u9fa5]+$")) {
			msg = R.string.grou_name_str;
		} else if (address.length() > 60) {
			msg = R.string.grou_add_len;
		} else if (phone.length() > 60) {
			msg = R.string.grou_phone_len;
		}
		// 0 can stand for "no message" because generated resource ids are never 0.
		if (msg != 0) {
			Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_add_shop) {
			String name = add_shop_name.getText().toString().trim();
			String address = add_shop_address.getText().toString().trim();
			String phone = add_shop_phone.getText().toString().trim();
			if (Check(name, address, phone)) {
				Shop addshop = new Shop();
				addshop.setId(0);
				addshop.setShopName(name);
				addshop.setAddress(address);
				addshop.setContact(phone);
				// The city comes from the incoming shop, so without a "shop" extra it is whatever
				// a new Shop holds.
				addshop.setCityId(shop.getCityId());
				addshop.setCityName(shop.getCityName());
				addshop.setStatus(1);

				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("shop", addshop);
				intent.putExtras(bundle);
				// QueryShop 只看请求码和 intent，结果码与选择餐厅时相同
				setResult(2, intent);
				finish();
				overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			}
		}
		// Not an else branch of the first check; each button id is tested on its own.
		if (v.getId() == R.id.title_icon_left) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.activity_intent_back_stop, R.anim.activity_intent_back_start);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
