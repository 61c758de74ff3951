/*
 * Wraps third-party account login, registration and binding calls. Each method copies fields from
 * a Connect into parallel name and value arrays and sends them through callApi. If the error text
 * equals "成功", it reparses the raw reply into the typed result. Otherwise it builds an empty
 * result carrying the status and error text, so callers read failure from the status rather than
 * from an exception.
 */
package com.nornelio.biz;

import android.content.Context;

import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Connect;
import com.nornelio.entity.ConnectData;
import com.nornelio.entity.ConnectListData;
import com.nornelio.entity.UserData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

public class ConnectBiz extends BaseBiz {

    public ConnectBiz(Context context) {
        this.context = context;
        request = new Request(context);
    }

    public UserData ConnectLogin(Connect connect) {

        // Names and values are paired by position, so both arrays must keep the same order and
        // length.
        String[] names = {"openKey", "accessToken", "openId"};
        String[] params = {connect.getOpenkey(), connect.getAccessToken(), connect.getOpenid()};

        // This pre-built object is replaced entirely on success; on failure it is only filled with
        // the status and error text.
        UserData userdata = new UserData();
        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/connect/login");

        if (back.getErrMsg().equals("成功")) {
            userdata = JsonUtil.jsonToBean(back.getMessage(),
                    UserData.class);

        } else {
            userdata.setStatus(back.getStatus());
            userdata.setErrMsg(back.getErrMsg());
        }

        return userdata;

    }

    public UserData ConnectRegister(Connect connect) {

        // Register sends the refresh token, expiry and profile fields along with the keys; each
        // name is sent exactly as spelled here.
        String[] names = {"openkey", "accessToken", "refreshToken", "expires", "openid", "nickname", "email"};
        Object[] params = {connect.getOpenkey(), connect.getAccessToken(), connect.getRefreshToken(), connect.getExpires(),
                connect.getOpenid(), connect.getNickname(), connect.getEmail()};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/connect/register");

        UserData data;

        if (back.getErrMsg().equals("成功")) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    UserData.class);

        } else {
            data = new UserData();
            data.setStatus(back.getStatus());
            // Data is cleared explicitly so callers can test it for null to detect failure.
            data.setData(null);
            data.setErrMsg(back.getErrMsg());
        }

        return data;

    }

    public ConnectListData ConnectBinds(int userid) {

        String[] names = {"userid"};
        Object[] params = {userid};

        BaseBack back = callApi(names, params, "get", "https://api.foodapp.example/v1/user/getBinds");

        ConnectListData data;

        if (back.getErrMsg().equals("成功")) {
            // A success whose data prints as "[]" means no bindings. It is returned with null data
            // instead of being parsed, so callers see the same null as on failure.
            if (back.getData().toString().equals("[]")) {
                data = new ConnectListData();
                data.setStatus(back.getStatus());
                data.setErrMsg(back.getErrMsg());
                data.setData(null);
            } else {
                data = JsonUtil.jsonToBean(back.getMessage(),
                        ConnectListData.class);
            }
        } else {
            data = new ConnectListData();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            data.setData(null);
        }

        return data;
    }

    public ConnectData ConnectBind(Connect connect) {

        String[] names = {"openKey", "accessToken", "refreshToken", "expires", "openid"};
        String[] params = {connect.getOpenkey(), connect.getAccessToken(), connect.getRefreshToken(), connect.getExpires(), connect.getOpenid()};

        // Binds the account to the user whose token callApi sends.
        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/user/bindConnect");

        ConnectData data;

        if (back.getErrMsg().equals("成功")) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    ConnectData.class);

        } else {
            data = new ConnectData();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            data.setData(null);
        }

        return data;
    }

    public BaseBack UnConnectBind(Connect connect) {

        String[] names = {"connectId"};
        // Only the connect id is sent; the other Connect fields are ignored.
        String[] params = {connect.getId()};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/user/UnBindConnect");

        return back;
    }
}
