/*
 * Calls the shop info, shop search and feedback endpoints through the inherited callApi. The two
 * queries treat a response as successful only when its errMsg equals the R.string.success resource
 * text. On success the message JSON is parsed into ShopData or ShopListData; otherwise an empty
 * result carries the status and errMsg, with data set to null.
 */
package com.nornelio.biz;

import android.content.Context;

import com.nornelio.R;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.ShopData;
import com.nornelio.entity.ShopListData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

public class ShopBiz extends BaseBiz {
	/**
	 * Sets the inherited context, which the success checks read through getResources, and a fresh
	 * Request for this instance.
	 */
	public ShopBiz(Context context) {
		this.context = context;
		request = new Request(context);
	}

	public ShopData ShopInfo(int shopId) {
		ShopData shopData;
		String[] name = { "shopId" };
		Integer[] param = { shopId };
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/shop/getInfo");
		if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
			shopData = JsonUtil.jsonToBean(back.getMessage(), ShopData.class);
		else {
			shopData = new ShopData();
			shopData.setStatus(back.getStatus());
			shopData.setData(null);
			shopData.setErrMsg(back.getErrMsg());
		}
		return shopData;
	}

	public ShopListData ShopQuery(String key, int CityId) {
		ShopListData shopList;
		String[] name = { "key", "CityId" };
		Object[] param = { key, CityId };
		BaseBack back = callApi(name, param, "get",
				"https://api.foodapp.example/v1/shop/queryForStart");
		if (back.getErrMsg().equals(context.getResources().getString(R.string.success)))
			shopList = JsonUtil.jsonToBean(back.getMessage(), ShopListData.class);
		else {
			shopList = new ShopListData();
			shopList.setStatus(back.getStatus());
			shopList.setData(null);
			shopList.setErrMsg(back.getErrMsg());
		}
		return shopList;
	}

	/**
	 * Returns callApi's result unparsed, so the caller makes the success check.
	 */
	public BaseBack FeedbackPost(String content) {
		String[] name = { "content" };
		String[] param = { content };
		BaseBack back = callApi(name, param, "post",
				"https://api.foodapp.example/v1/feedback/post");
		return back;
	}

}
