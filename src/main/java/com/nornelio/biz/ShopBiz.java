package com.nornelio.biz;

import android.content.Context;

import com.nornelio.R;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.ShopData;
import com.nornelio.entity.ShopListData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

/**
 * Shop endpoints. Uses the context and request fields inherited from BaseBiz, both set in the
 * constructor.
 */
public class ShopBiz extends BaseBiz {
	public ShopBiz(Context context) {
		this.context = context;
		request = new Request(context);
	}

	public ShopData ShopInfo(int shopId) {
		ShopData sd;
		String[] name = { "shopId" };
		Integer[] param = { shopId };
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/shop/getInfo");
		// Success is recognised only by errMsg matching the localised success string. Any other
		// reply gives a ShopData with null data and the server's status and errMsg copied.
		if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
			sd = JsonUtil.jsonToBean(bb.getMessage(), ShopData.class);
		else {
			sd = new ShopData();
			sd.setStatus(bb.getStatus());
			sd.setData(null);
			sd.setErrMsg(bb.getErrMsg());
		}
		return sd;
	}

	public ShopListData ShopQuery(String key, int CityId) {
		ShopListData sp;
		String[] name = { "key", "CityId" };
		// Object[] because the values mix a String and an int; their order must match name.
		Object[] param = { key, CityId };
		BaseBack bb = callApi(name, param, "get",
				"https://api.foodapp.example/v1/shop/queryForStart");
		if (bb.getErrMsg().equals(context.getResources().getString(R.string.success)))
			sp = JsonUtil.jsonToBean(bb.getMessage(), ShopListData.class);
		else {
			sp = new ShopListData();
			sp.setStatus(bb.getStatus());
			sp.setData(null);
			sp.setErrMsg(bb.getErrMsg());
		}
		return sp;
	}

	public BaseBack FeedbackPost(String content) {
		String[] name = { "content" };
		String[] param = { content };
		BaseBack bb = callApi(name, param, "post",
				"https://api.foodapp.example/v1/feedback/post");
		return bb;
	}

}
