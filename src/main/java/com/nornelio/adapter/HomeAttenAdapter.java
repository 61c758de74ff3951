/*
 * Shows rows of food images and opens a food's detail screen when an image is tapped. Each row
 * reads a map whose keys "atten1", "atten2", … hold that row's FoodTemp entries; getView fills up
 * to itemnum image slots from it, loading each picture from a cached local file through
 * FileGetImage or downloading it on a new thread through WaterGetImage. A tap starts a FoodSo
 * runnable on a background thread behind a progress dialog, and FoodSo posts its FoodData to
 * mHandler. mHandler then starts CuisineSeeActivity or shows a toast. The fields stop, foodSo and
 * progressDialog are shared by onClick, the dialog's cancel listener and the handler, so only the
 * latest uncancelled request is acted on.
 */
package com.nornelio.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import com.nornelio.R;
import com.nornelio.biz.FoodBiz;
import com.nornelio.entity.Food;
import com.nornelio.entity.FoodData;
import com.nornelio.entity.FoodTemp;
import com.nornelio.internet.FileGetImage;
import com.nornelio.internet.WaterGetImage;
import com.nornelio.ui.CuisineSeeActivity;
import com.nornelio.ui.NetworkErr;
import com.nornelio.util.NetworkHelp;
import com.nornelio.util.OnclickUtil;
import com.nornelio.util.StreamToos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeAttenAdapter extends BaseAdapter implements View.OnClickListener {
    boolean stop = false;//判断是否取消
    /**
     * The position bound last, or -1 before the first bind, after a new row view and after new
     * data. A repeat call for the same position returns the view without rebinding it.
     */
    public int posstions = -1;
    /**
     * One map per row; its size is the number of filled slots in that row, and slot i reads key
     * "atten" + (i + 1).
     */
    public List<Map<String, FoodTemp>> imgs = null;
    /**
     * Holds the latest FoodSo thread; clearing it on cancel does not stop a running fetch, which
     * still posts its message.
     */
    Thread thread = null;
    /**
     * Passed to FileGetImage: true while row 0 is bound from a local file, reset to false by any
     * later row.
     */
    public boolean isupdate = false;
    /**
     * The most recent request; the handler compares its foodId with msg.arg1 so that replies from
     * earlier taps are dropped.
     */
    FoodSo foodSo = null;
    /**
     * Created with no Looper argument, so messages are handled on the thread that built the
     * adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // stop is set when the dialog is cancelled. arg1 carries the food id FoodSo was built
            // with. foodSo is set in onClick before any FoodSo thread starts, so it is non-null
            // here.
            if (!stop && msg.arg1 == foodSo.foodId) {
                FoodData data = (FoodData) msg.obj;
                // Dismissed before the branches so the dialog closes on every outcome.
                if (progressDialog != null)
                    progressDialog.cancel();
                // Any exception in the branches, such as a null error message, is swallowed,
                // leaving neither navigation nor a toast.
                try {
                    if (data.getErrMsg().equals("成功")) {

                        Food food = data.getData();
                        Intent intent = new Intent(homeBase.getActivity().getApplicationContext(), CuisineSeeActivity.class);
                        Bundle bundle = new Bundle();
                        // The Food travels to the detail screen as a serializable extra under
                        // "food".
                        bundle.putSerializable("food", food);
                        intent.putExtras(bundle);
                        homeBase.startActivity(intent);
                        homeBase.getActivity().overridePendingTransition(R.anim.activity_intent_start,
                                R.anim.activity_intent_stop);
                    } else if (data.getErrMsg().equals("分享不存在")) {
                        Toast.makeText(context, "分享已被删除", Toast.LENGTH_SHORT).show();
                    } else if (data.getErrMsg().equals("网络错误")) {
                        Toast.makeText(context, "网络连接超时", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(context, "获取分享信息失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }

            }

        }
    };

    ProgressDialog progressDialog = null;
    public Context context;
    private LayoutInflater mInflater;
    private Fragment homeBase;
    public int itemnum;

    public HomeAttenAdapter(int itemnum, Fragment home, List<Map<String, FoodTemp>> imgs) {
        // If the fragment has no activity yet, only context is assigned and the other fields keep
        // their defaults.
        this.context = home.getActivity();
        if (this.context != null) {
            this.itemnum = itemnum;
            this.mInflater = LayoutInflater.from(this.context);
            homeBase = home;
            this.imgs = imgs;
        }
    }

    /**
     * Only affects row views inflated afterwards, because each holder keeps the image views it
     * found when it was inflated.
     */
    public void SetItemnum(int itemnum) {
        this.itemnum = itemnum;

    }

    /**
     * Replaces the row data and clears posstions so the next getView rebinds even for the position
     * shown last.
     */
    public void getData(List<Map<String, FoodTemp>> imgs) {
        this.imgs = imgs;
        posstions = -1;
    }

    @Override
    public int getCount() {
        // Counts rows (maps), not images.
        return imgs.size();
    }

    @Override
    public Object getItem(int position) {

        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            holder.items = new ArrayList<ImageView>();
            // Both the layout and its slot ids are resolved by name at run time; slot i uses the
            // id named "atten_item" + (i + 1), for itemnum slots.
            int layoutId = homeBase.getResources().getIdentifier("atten_item", "layout",
                    homeBase.getActivity().getPackageName());
            convertView = this.mInflater.inflate(layoutId, null);
            for (int i = 0; i < itemnum; i++) {
                ImageView imageView = (ImageView) convertView.findViewById(context.getResources().getIdentifier("atten_item" + (i + 1), "id", context.getPackageName()));
                holder.items.add(i, imageView);
            }
            convertView.setTag(holder);
            // A freshly inflated view has no bound position yet.
            posstions = -1;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A repeat request for the position bound last returns the view unchanged.
        if (posstions != position) {


            for (int i = 0; i < holder.items.size(); i++) {
                ImageView imageView = holder.items.get(i);
                // Clears any image left from the previous binding of a recycled view. This is
                // skipped on the first bind after inflation or after getData.
                if (posstions != -1) {
                    imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                }
                // Slots past the row's entries either show a placeholder without a click action or
                // are hidden. Example: size 2 gives placeholders in slots 1–2 and hides slot 3 and
                // up; size 5 fills 0–4, puts a placeholder in 5 and hides 6 and up; size 3 or 6
                // hides every slot past the entries.
                if (imgs.get(position).size() <= i) {
                    if (imgs.get(position).size() >= 1 && imgs.get(position).size() < 3 && i >= 1 && i < 3) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else if (imgs.get(position).size() > 3 && imgs.get(position).size() < 6 && i > 3 && i < 6) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else if (imgs.get(position).size() > 6 && imgs.get(position).size() < 9 && i > 6 && i < 9) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else if (imgs.get(position).size() > 9 && imgs.get(position).size() < 12 && i > 9 && i < 12) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else if (imgs.get(position).size() > 12 && imgs.get(position).size() < 14 && i > 12 && i < 14) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else if (imgs.get(position).size() > 14 && imgs.get(position).size() < 17 && i > 14 && i < 17) {
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_ss));
                        imageView.setOnClickListener(null);
                    } else {
                        // Any empty slot outside those padding ranges is removed from the layout.
                        imageView.setVisibility(View.GONE);
                    }
                } else {
                    imageView.setVisibility(View.VISIBLE);
                    FoodTemp temp = imgs.get(position).get("atten" + (i + 1));
                    // The local copy is named after the URL's last segment, lower-cased. Example:
                    // ".../img/ABC.JPG" gives "/data/data/com.nornelio/yami/abc.jpg".
                    String localPath = "/data/data/com.nornelio/yami/" + temp.getPhoto().substring(temp.getPhoto().lastIndexOf("/") + 1, temp.getPhoto().length()).toLowerCase();
                    File file = new File(localPath);

                    if (file.exists()) {


                        // isupdate ends up true whenever row 0 is bound and false for any other
                        // row.
                        if (position == 0 && isupdate == false) {
                            isupdate = true;
                        }
                        if (position > 0) {
                            isupdate = false;
                        }
                        FileGetImage fileGetImage = new FileGetImage(imageView, localPath, homeBase.getActivity(), isupdate);

                        fileGetImage.execute("");


                    } else {
                        // No cached file, so each such slot gets its own download thread for the
                        // photo URL.
                        WaterGetImage getImage = new WaterGetImage(imageView, temp.getPhoto(), homeBase.getActivity());
                        Thread imageThread = new Thread(getImage);
                        imageThread.start();

                    }
                    // The tag carries the entry to onClick. Placeholder slots drop their listener,
                    // so a stale tag on them is never read.
                    imageView.setTag(temp);
                    imageView.setOnClickListener(this);
                }
            }
            // Marks this position as bound so a repeat call skips the work above.
            posstions = position;
        }
        return convertView;
    }

    /**
     * items holds a row's image slots in slot order, index i matching id suffix i + 1.
     */
    public final class ViewHolder {
        List<ImageView> items;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored.
        if (!OnclickUtil.isFastDoubleClick()) {
            if (NetworkHelp.isNetworkAvailable(
                    homeBase.getActivity()) == true) {
                // Cleared so the reply to this new request is not discarded by a cancel from an
                // earlier one.
                stop = false;
                showProgress("正在读取美食信息,请稍候");
                FoodTemp food = (FoodTemp) v.getTag();
                thread = null;
                // The request uses the poster's user id and the food id taken from the tapped
                // slot's entry.
                foodSo = new FoodSo(food.getUser().getUserId(), food.getId());
                thread = new Thread(foodSo);
                thread.start();
            } else {
                // Without a network connection, the network error screen opens instead of a fetch
                // starting.
                Intent intent = new Intent(homeBase.getActivity(), NetworkErr.class);
                homeBase.startActivity(intent);
                homeBase.getActivity().overridePendingTransition(R.anim.activity_intent_start,
                        R.anim.activity_intent_stop);
            }
        }
    }

    /**
     * Builds a new dialog on each call. Back cancels it but an outside touch does not; cancelling
     * sets stop so the handler ignores the reply.
     */
    public void showProgress(String message) {

        progressDialog = new ProgressDialog(
                homeBase.getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                thread = null;
                stop = true;
            }
        });
        progressDialog.show();



    }

    /**
     * Fetches one food's details off the main thread and hands the result to mHandler.
     */
    public class FoodSo implements Runnable {
        int userId;
        int foodId;

        public FoodSo(int userId, int foodId) {
            this.userId = userId;
            this.foodId = foodId;
        }

        @Override
        public void run() {
            long startTime = System.currentTimeMillis();
            FoodBiz biz = new FoodBiz(context);
            FoodData data = biz.FoodInfo(userId, foodId);

            long endTime = System.currentTimeMillis();

            // Keeps the dialog on screen briefly for fast replies. Example: a 300 ms fetch sleeps
            // 500 ms and replies after about 800 ms; a 1200 ms fetch replies at once.
            if ((endTime - startTime) < 1000) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Sent with what = 1, arg1 = foodId and the FoodData as obj.
            mHandler.obtainMessage(1, foodId, 0, data).sendToTarget();

        }

    }

}
