/*
 * Provides the shared request routine that every feature class in this package extends. Subclass
 * constructors fill the request and context fields. Callers then use callApi, which sets the
 * address and sends the call with the current user's token. It parses the reply into a BaseBack
 * and keeps the raw JSON in its message, so callers can parse it again into a richer type. Certain
 * server statuses open a full-screen error activity on the caller's context.
 */
package com.nornelio.biz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.SystemLevelExceptions;
import com.nornelio.internet.Request;
import com.nornelio.ui.NetErro;
import com.nornelio.ui.NetWeihuErr;
import com.nornelio.util.JsonUtil;

public class BaseBiz {

    /**
     * Set by each subclass constructor; callApi sets the address on this shared object right
     * before every call.
     */
    Request request = null;
    Context context = null;

    /**
     * Only the exact strings "post" and "get" send anything; any other method leaves the reply
     * empty.
     */
    public BaseBack callApi(String[] names, Object[] params, String method, String url) {
        String res = "";
        BaseBack back = null;

        try {
            request.setAddress(url);
            if (method.equals("post")) {
                res = request.doPost(names, params, GlobalContext.user.getToKen());
            } else if (method.equals("get")) {
                res = request.doGet(names, params, GlobalContext.user.getToKen());
            }

            back = JsonUtil.jsonToBean(res,
                    BaseBack.class);

            if (back != null) {
                // The raw reply is kept here because callers reparse it into their own result
                // types.
                back.setMessage(res);
                Log.i("taa", back.getMessage());
                if (SystemLevelExceptions.getStatus(back.getStatus())) {
                    // 10002: server under maintenance
                    if (back.getStatus() == 10002) {
                        // The cast requires context to be an Activity; otherwise the
                        // ClassCastException is caught below and the parsed reply is still
                        // returned. The status doubles as the request code.
                        Intent intent = new Intent(context, NetWeihuErr.class);
                        ((Activity) context).startActivityForResult(intent, back.getStatus());
                        ((Activity) context).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
                    } else {
                        Intent intent = new Intent(context, NetErro.class);
                        ((Activity) context).startActivityForResult(intent, back.getStatus());
                        ((Activity) context).overridePendingTransition(R.anim.activity_intent_start, R.anim.activity_intent_stop);
                    }

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reply that could not be parsed, or an error before it was
        if (back == null) {
            back = new BaseBack();
            back.setStatus(1);
            back.setErrMsg("获取失败");
        }
        return back;
    }
}
