/*
 * Looks up cities by key with a direct GET, sending no token and bypassing callApi, so no
 * maintenance or error screens open; it returns the parsed list or null.
 */
package com.nornelio.biz;

import android.content.Context;

import com.nornelio.entity.CityListData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

public class CityBiz extends BaseBiz {

    public CityBiz(Context context) {
        this.context = context;
        request = new Request(context);
    }

    public CityListData CityQuery(String key) {
        request.setAddress("https://api.foodapp.example/v1/location/QueryCityForStart");
        String[] names = {"key"};
        String[] params = {key};

        CityListData data = null;

        try {
            String response = request.doGet(names, params,"");

            // An empty or null reply, or any exception, leaves data null, so callers must check
            // for null.
            if (response != null && !response.equals(""))
                data = JsonUtil.jsonToBean(response,
                        CityListData.class);

        } catch (Exception e) {
        }

        return data;
    }
}
