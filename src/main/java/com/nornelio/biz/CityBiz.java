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
        String[] parmas = {key};

        CityListData data = null;

        try {
            String respon = request.doGet(names, parmas,"");

            if (respon != null && !respon.equals(""))
                data = JsonUtil.jsonToBean(respon,
                        CityListData.class);

        } catch (Exception e) {
        }

        return data;
    }
}
