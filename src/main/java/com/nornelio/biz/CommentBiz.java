/*
 * Lists, posts and deletes food comments through callApi. An error text equal to the literal "成功"
 * counts as success, and the raw reply kept in the message is then reparsed into the typed result.
 */
package com.nornelio.biz;

import android.content.Context;

import com.nornelio.entity.BaseBack;
import com.nornelio.entity.CommentListData;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

public class CommentBiz extends BaseBiz {

    public CommentBiz(Context context) {
        this.context = context;
        request = new Request(context);
    }

    public CommentListData CommentList(int page, int userId, int foodId) {

        String[] names = {"page", "userId", "foodId"};
        Integer[] params = {page, userId, foodId};

        BaseBack back = callApi(names, params, "get", "https://api.foodapp.example/v2/comment/getList");

        CommentListData data;

        // On failure a fresh CommentListData carries only the status and error text.
        if (back.getErrMsg().equals("成功")) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    CommentListData.class);
        } else {
            data = new CommentListData();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
        }

        return data;
    }

    public int CommentPost(int userId, int foodId, String message) {

        String[] names = {"userId", "foodId", "message"};
        Object[] params = {userId, foodId, message};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/comment/post");

        int messageid = 0;

        if (back.getErrMsg().equals("成功")) {
            // The returned data is printed and parsed as a double before truncation, so a reply of
            // 42 or 42.0 both give 42; failure returns 0.
            messageid = (int) Double.parseDouble(back.getData().toString());
        }

        return messageid;
    }

    public BaseBack CommentDel(int foodUserId, int foodId, int commentId) {

        String[] names = {"foodUserId", "foodId", "commentId"};
        Integer[] params = {foodUserId, foodId, commentId};

        // The reply is returned as is; callers read its status and error text themselves.
        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/comment/delete");

        return back;
    }
}
