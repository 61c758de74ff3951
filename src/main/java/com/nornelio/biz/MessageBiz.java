/*
 * Reads and manages the user's messages. List, read, delete and clear go through callApi and the
 * success-string check. The unread count instead uses a direct POST parsed by hand, so it skips
 * the error screens and falls back to zero.
 */
package com.nornelio.biz;

import android.content.Context;

import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.MessageData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

import java.util.Map;

public class MessageBiz extends BaseBiz {

    public MessageBiz(Context context) {
        this.context = context;
        request = new Request(context);
    }

    public MessageData MessageList(int page) {
        String[] names = {"page"};
        Integer[] params = {page};

        BaseBack back = callApi(names, params, "get", "https://api.foodapp.example/v1/message/getList");

        MessageData data;

        // Success requires the error text to equal the success string resource; any other reply
        // yields an empty MessageData with status and error text.
        if (back.getErrMsg().equals(context.getResources().
                getString(R.string.success))) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    MessageData.class);
        } else {
            data = new MessageData();
            data.setStatus(back.getStatus());
            data.setData(null);
            data.setErrMsg(back.getErrMsg());
        }

        return data;
    }

    public int MessageCount() {
        request.setAddress("https://api.foodapp.example/v1/message/getUnreadCount");
        String[] names = {"userid"};
        String[] params = {"userid"};

        // Any network error, bad JSON or missing key throws inside the try and leaves count at 0.
        int count = 0;

        try {
            String response = request.doPost(names, params, GlobalContext.user.getToKen());
            // The reply is parsed twice: first the whole body, then the string form of its Data
            // value, from which UnreadCount is read; a value printed as 3 or 3.0 both give 3.
            Map map = JsonUtil.jsonToMap2(response);
            map = JsonUtil.jsonToMap2(map.get("Data").toString());
            count = (int) Double.parseDouble(map.get("UnreadCount").toString());
        } catch (Exception e) {
        }

        return count;
    }

    /**
     * Marks one message as read; the reply is returned unchanged for the caller to inspect.
     */
    public BaseBack MessageRead(int messageId) {

        String[] names = {"messageId"};
        Integer[] params = {messageId};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/message/readed");

        return back;
    }

    public BaseBack MessageDel(int messageId) {

        String[] names = {"messageId"};
        Integer[] params = {messageId};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/message/delete");

        return back;

    }

    public BaseBack MessageClear() {

        String[] names = {"id"};
        // Clear sends a fixed id of 1 rather than a message id.
        Integer[] params = {1};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/message/clear");
        return back;
    }

}
