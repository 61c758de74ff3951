/*
 * Shows a grid of user avatars, one entry per map holding a User under "user" and an avatar URL
 * (or an empty string) under "fans_hand_icon". Entries are appended one at a time with getData,
 * and delData drops the signed-in user's entry. getView looks up each picture first in the shared
 * BitmapCache by URL, then in a local file named after the URL, and otherwise asks ImageFetcher to
 * load it.
 */
package com.nornelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.nornelio.R;
import com.nornelio.bacm.application.GlobalContext;
import com.nornelio.entity.User;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.StreamToos;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class LikeAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    /**
     * Each map holds a User under "user" and an avatar URL string under "fans_hand_icon".
     */
    public List<Map<String, Object>> list = new ArrayList<>();
    public Context context;
    private ImageFetcher mImageFetcher;
    BitmapCache bitmapCache = null;

    public LikeAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
        bitmapCache = BitmapCache.getInstance();
        mImageFetcher = new ImageFetcher(context, 400);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * Appends one entry; the list view is not refreshed here.
     */
    public void getData(Map<String, Object> entry) {
        this.list.add(entry);
    }

    /**
     * Removes at most one entry, the first whose user id string equals the signed-in user's, and
     * stops after that removal.
     */
    public void delData() {
        for (int i = 0; i < list.size(); i++) {
            User user = (User) list.get(i).get("user");
            if (user.getUserId().toString()
                    .equals(GlobalContext.user.getUserId().toString())) {
                list.remove(i);
                break;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.fans_hand_item, null);
            holder.fans_hand_icon = (ImageView) convertView.findViewById(R.id.fans_hand_icon);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Reset first so a recycled view never shows the previous row's avatar while the new one
        // loads.
        holder.fans_hand_icon.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_hand_icon));
        if (list.get(position).get("fans_hand_icon").toString().equals("")) {
            holder.fans_hand_icon.setImageBitmap(StreamToos.readBitMap(context, R.drawable.default_hand_icon));
        } else {
            String url = list.get(position).get("fans_hand_icon").toString();
            // The local copy is named after the URL's last segment, lower-cased, as in the home
            // adapter.
            String localPath = "/data/data/com.nornelio/yami/" + url.substring(url.lastIndexOf("/") + 1, url.length()).toLowerCase();
            File file = new File(localPath);
            // The memory cache, keyed by URL, is tried before touching the disk.
            if (bitmapCache.getBitmap(url) != null) {
                holder.fans_hand_icon.setImageBitmap(bitmapCache.getBitmap(url));
            } else if (file.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 and drops alpha, halving decode
                // memory.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(localPath, opt);


                // Fades the avatar in from transparent over 200 ms.
                TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{
                        new ColorDrawable(Color.TRANSPARENT),
                        new BitmapDrawable(context.getResources(), bitmap)
                });
                // Cached under its URL so the next bind of this avatar takes the first branch.
                bitmapCache.putSoftReference(bitmap, url);
                holder.fans_hand_icon.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);

            } else {

                mImageFetcher.loadImage(url, holder.fans_hand_icon);

            }


        }
        return convertView;
    }

    class ViewHolder {
        ImageView fans_hand_icon;
    }


}
