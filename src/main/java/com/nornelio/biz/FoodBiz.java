/*
 * Sends the food sharing, editing, listing, liking and photo upload calls. Most methods build
 * parallel name and value arrays and call callApi. When the error text equals the app's success
 * string resource, they reparse the raw reply kept in the message into a typed list or item;
 * otherwise they return an empty result with the status and error text. List methods pick their
 * endpoint from a type code. Upload posts a photo under a draftId, the same key that share, edit
 * and cancel send.
 */
package com.nornelio.biz;

import android.content.Context;

import com.dodola.model.DuitangInfoList;
import com.dodola.model.DuitangInfoV1List;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.BaseBack;
import com.nornelio.entity.Food;
import com.nornelio.entity.FoodData;
import com.nornelio.entity.FoodListData;
import com.nornelio.entity.FoodUserListData;
import com.nornelio.entity.Photo;
import com.nornelio.internet.Request;
import com.nornelio.util.JsonUtil;

public class FoodBiz extends BaseBiz {

    /**
     * Type codes for FoodNewList and FoodNewListV2; each selects one list endpoint.
     */
    public final static int NEW_LIST = 1;
    public final static int HOT_LIST = 2;
    public final static int FOLLOW_LIST = 3;
    public final static int LIKE_LIST = 4;
    public final static int SHARE_LIST = 5;

    public FoodBiz(Context context) {
        this.context = context;
        request = new Request(context);
    }

    public BaseBack FoodShare(Food food) {

        // Names pair with the values below by position, so a new field must go into both arrays at
        // the same index.
        String[] names = {"price", "feeling", "draftId", "photos", "shop", "tags", "content", "syncSources","source"};
        String tags = "";
        // Tags are sent as a JSON string only when present; an empty list sends an empty string
        // rather than a JSON array.
        if (food.getTags().size() > 0)
            tags = JsonUtil.create(food.getTags());

        for (int i = 0; i < food.getPhotos().size(); i++) {
            if (food.getPhotos().get(i).getDescription().equals(""))
                food.getPhotos().get(i).setDescription("");
        }



        // Photos, shop and sync sources are serialized to JSON strings so each fits one form
        // field; the trailing 1 is the value sent as source.
        Object[] params = {food.getPrice(), food.getFeeling(), food.getDraftId(), JsonUtil.create(food.getPhotos()),
                JsonUtil.create(food.getShop()), tags, food.getContent(), JsonUtil.create(food.getSyncSources()),1};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/share");

        return back;
    }

    /**
     * Sends the same payload as FoodShare, led by the food id and without the source field.
     */
    public BaseBack FoodEdit(Food food) {

        String[] names = {"id", "price", "feeling", "draftId", "photos", "shop", "tags", "content", "syncSources"};
        String tags = "";
        if (food.getTags().size() > 0)
            tags = JsonUtil.create(food.getTags());

        for (int i = 0; i < food.getPhotos().size(); i++) {
            if (food.getPhotos().get(i).getDescription().equals(""))
                food.getPhotos().get(i).setDescription("");
        }

        Object[] params = {food.getId(), food.getPrice(), food.getFeeling(), food.getDraftId(), JsonUtil.create(food.getPhotos()),
                JsonUtil.create(food.getShop()), tags, food.getContent(), JsonUtil.create(food.getSyncSources())};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/edit");

        return back;
    }

    /**
     * Withdraws the draft identified by draftid; the reply is returned unchanged.
     */
    public BaseBack FoodCancel(String draftid) {

        String[] names = {"draftId"};
        String[] params = {draftid};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/cancel");

        return back;
    }

    public BaseBack FoodDelete(int foodid) {

        String[] names = {"foodid"};
        Integer[] params = {foodid};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/delete");

        return back;
    }

    public FoodData FoodInfo(int userId, int foodid) {

        String[] names = {"userid", "foodid"};

        Integer[] params = {userId, foodid};

        BaseBack back = callApi(names, params, "get", "https://api.foodapp.example/v1/food/getinfo");

        FoodData food;

        // Success is detected against a string resource here, unlike the literal the comment and
        // connect classes compare, so this resource must match the server's success text.
        if (back.getErrMsg().equals(context.getResources().getString(R.string.success))) {
            food = JsonUtil.jsonToBean(back.getMessage(),
                    FoodData.class);
        } else {

            food = new FoodData();
            food.setStatus(back.getStatus());
            food.setData(null);
            food.setErrMsg(back.getErrMsg());
        }

        return food;
    }

    /**
     * Page-based listing. Type picks the endpoint, and any type other than the five constants
     * leaves the address empty before callApi runs.
     */
    public FoodListData FoodNewList(int page, int type, int userid) {

        String[] names = {"page", "userid"};
        Integer[] params = {page, userid};

        String urlSel = "";

        switch (type) {
            case NEW_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getNewList";
                break;
            case HOT_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getHotList";
                break;
            case FOLLOW_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getFollowingList";
                break;
            case LIKE_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getLikeList";
                break;
            case SHARE_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getShareList";
                break;
        }

        BaseBack back = callApi(names, params, "get", urlSel);

        FoodListData data;

        if (back.getErrMsg().equals(context.getResources().getString(R.string.success))) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    FoodListData.class);
        } else {

            data = new FoodListData();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            data.setData(null);

        }

        return data;
    }

    /**
     * A cursor-based form of FoodNewList: the same type codes pick the same endpoints, but it
     * sends maxFoodId and limit instead of a page and parses into DuitangInfoList.
     */
    public DuitangInfoList FoodNewListV2(int type, int maxFoodId, int limit, int userId) {

        String[] names = {"userId", "maxFoodId", "limit"};
        Integer[] params = {userId, maxFoodId, limit};

        String urlSel = "";

        switch (type) {
            case NEW_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getNewList";
                break;
            case HOT_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getHotList";
                break;
            case FOLLOW_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getFollowingList";
                break;
            case LIKE_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getLikeList";
                break;
            case SHARE_LIST:
                urlSel = "https://api.foodapp.example/v2/food/getShareList";
                break;
        }

        BaseBack back = callApi(names, params, "get", urlSel);

        DuitangInfoList data;

        if (back.getErrMsg().equals(context.getResources().getString(R.string.success))) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    DuitangInfoList.class);
        } else {

            data = new DuitangInfoList();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            data.setData(null);

        }

        return data;
    }

    public DuitangInfoV1List FoodNewListV1(int type, int page, int userId) {

        String[] names = {"page", "userId"};
        Integer[] params = {page, userId};

        String urlSel = "";

        // This switch uses its own codes: 2 selects the following list, 4 likes and 5 shares. So
        // HOT_LIST passed here gives the following list, and FOLLOW_LIST leaves the address empty.
        switch (type) {
            case 2:
                urlSel = "https://api.foodapp.example/v2/food/getFollowingList";
                break;
            case 4:
                urlSel = "https://api.foodapp.example/v2/food/getLikeList";
                break;
            case 5:
                urlSel = "https://api.foodapp.example/v2/food/getShareList";
                break;
        }

        BaseBack back = callApi(names, params, "get", urlSel);

        DuitangInfoV1List data;

        if (back.getErrMsg().equals(context.getResources().getString(R.string.success))) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    DuitangInfoV1List.class);
        } else {

            data = new DuitangInfoV1List();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            data.setData(null);

        }

        return data;
    }

    public FoodUserListData LikeUserList(int page, int userId, int foodId) {

        String[] names = {"page", "userId", "foodId"};

        Integer[] params = {page, userId, foodId};

        BaseBack back = callApi(names, params, "get", "https://api.foodapp.example/v1/food/getLikeUserList");

        FoodUserListData data;

        if (back.getErrMsg().equals(context.getResources().getString(R.string.success))) {
            data = JsonUtil.jsonToBean(back.getMessage(),
                    FoodUserListData.class);
        } else {
            // On failure the result holds only the status and error text.
            data = new FoodUserListData();
            data.setStatus(back.getStatus());
            data.setErrMsg(back.getErrMsg());
            back.setData(null);
        }

        return data;
    }

    /**
     * Like and unlike send the same fields to different endpoints; the reply is returned
     * unchanged.
     */
    public BaseBack FoodLike(int userId, int foodId) {

        String[] names = {"userId", "foodId"};
        Integer[] params = {userId, foodId};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/like");

        return back;
    }

    public BaseBack FoodUnLike(int userId, int foodId) {

        String[] names = {"userId", "foodId"};
        Integer[] params = {userId, foodId};

        BaseBack back = callApi(names, params, "post", "https://api.foodapp.example/v1/food/unLike");

        return back;
    }

    /**
     * Posts the file at uri as the "photo" field for the given draft, with the user's token. It
     * bypasses callApi, returns nothing and discards every exception, so callers cannot tell
     * whether the upload worked.
     */
    public void Upload(String uri, String draftid) {
        request.setAddress("https://api.foodapp.example/v1/food/upload");
        String[] names = {"photo", "draftId"};
        String[] params = {uri, draftid};
        try {
            request.doFilePost(names, params, GlobalContext.user.getToKen());
        } catch (Exception e) {
        }
    }

}
