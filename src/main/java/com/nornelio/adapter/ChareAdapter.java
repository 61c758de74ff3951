/*
 * Builds the list rows for the photos being shared, with one row per map in data. Each map holds
 * six string fields. getView inflates a new row on every call and fills in a thumbnail, an
 * editable name and feel, price and delete buttons. The buttons call back into ChareActivity with
 * the row position stored in each view's tag. Thumbnails come first from bitmapCache, then from
 * the media store or a local file, and otherwise from GetImage on a new thread. Name edits are
 * written back into data only for the row last touched, which index records, and that row gets
 * focus again when it is rebuilt.
 */
package com.nornelio.adapter;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.ExifInterface;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelio.R;
import com.nornelio.internet.GetImage;
import com.nornelio.ui.ChareActivity;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.OnclickUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChareAdapter extends BaseAdapter {
    /**
     * Set from data.size() on every getCount call, so it holds the row count as of the latest
     * call.
     */
    public static int all_item = 0;
    /**
     * Overwritten on every getView call, so it points to the name field of whichever row was bound
     * last.
     */
    public static EditText charename = null;
    public Context context;
    public List<Map<String, String>> data = null;
    ChareActivity chareActivity = null;
    BitmapCache bitmapCache = null;
    private LayoutInflater mInflater = null;
    /**
     * Position of the row whose name field last got a touch-up, or -1 for none. It decides which
     * row's text changes reach data and which row gets focus back.
     */
    int index = -1;

    class ViewHolder {
        EditText charename;
        TextView garbageimg;
        ImageView handimg;
        TextView moneyimg;
        TextView moodimg;
        ImageView null_button;

        ViewHolder() {
        }
    }

    public ChareAdapter(Context context, ChareActivity chareActivity) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.chareActivity = chareActivity;
        this.data = new ArrayList();
        // Keyed by each row's handimg string, so rows that share that string share one cached
        // bitmap.
        this.bitmapCache = new BitmapCache();
    }

    @Override
    public int getCount() {
        all_item = this.data.size();
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed position rather than the row map, so callers read row fields from data
        // directly.
        return Integer.valueOf(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * List.remove shifts every later row down by one. Rows already built keep their old position
     * tags until getView runs for them again.
     */
    public void del(int position) {
        this.data.remove(position);
    }

    /**
     * All six keys are always put. getView calls equals on type, feel and price, so none of those
     * may be null. When type is "file", image must be a numeric media store image id.
     * Otherwise it is a path whose last segment names the local cache file.
     */
    public void getData(String image, String name, String type, String feel, String price, String filepath) {
        Map<String, String> map = new HashMap<>();
        map.put("handimg", image);
        map.put("name", name);
        map.put("type", type);
        map.put("feel", feel);
        map.put("price", price);
        map.put("filepath", filepath);
        this.data.add(map);
    }

    @Override
    @SuppressLint({"NewApi"})
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused, so the views and listeners are new on every call and each
        // listener captures this call's position.
        ViewHolder holder = new ViewHolder();
        View row = this.mInflater.inflate(R.layout.chare_gourmet, null);
        holder.handimg = (ImageView) row.findViewById(R.id.chareimage);
        holder.null_button = (ImageView) row.findViewById(R.id.null_buttom);
        holder.charename = (EditText) row.findViewById(R.id.charename);
        holder.garbageimg = (TextView) row.findViewById(R.id.delcahre);
        holder.moneyimg = (TextView) row.findViewById(R.id.charemoney);
        holder.moodimg = (TextView) row.findViewById(R.id.charemood);
        row.setTag(holder);
        // Only the exact type "file" takes the media store path. Any other type treats handimg as
        // a path key and looks for a local copy.
        if (this.data.get(position).get("type").equals("file")) {
            String img = this.data.get(position).get("handimg");
            // A hit on the media id string skips both the thumbnail query and the EXIF read.
            if (this.bitmapCache.getBitmap(img) != null) {
                holder.handimg.setImageBitmap(this.bitmapCache.getBitmap(img));
            } else {
                ContentResolver resolver = this.chareActivity.getContentResolver();
                // 3 = micro thumbnail of the media store image id
                Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver, Long.parseLong(img), MediaStore.Images.Thumbnails.MICRO_KIND, null);
                // The angle comes from the EXIF data of the full file at filepath, while the
                // pixels come from the thumbnail. For example, ORIENTATION_ROTATE_90 gives 90, so
                // the thumbnail is turned before it is shown and cached, and later cache hits are
                // already upright.
                int degree = readPictureDegree(this.data.get(position).get("filepath"));
                if (degree != 0) {
                    Bitmap rotated = rotaingImageView(degree, bitmap);
                    holder.handimg.setImageBitmap(rotated);
                    this.bitmapCache.putSoftReference(rotated, img);
                } else {
                    holder.handimg.setImageBitmap(bitmap);
                    this.bitmapCache.putSoftReference(bitmap, img);
                }
            }
        } else {
            String key = this.data.get(position).get("handimg");
            // Takes the text after the last "/" and lowercases it to name the local copy. For
            // example, "a/b/Abc.JPG" becomes "/data/data/com.nornelio/yami/abc.jpg".
            String name = key.substring(key.lastIndexOf("/") + 1, key.length());
            String path = "/data/data/com.nornelio/yami/" + name.toLowerCase();
            File f = new File(path);
            Bitmap bitmap_temp = this.bitmapCache.getBitmap(key);
            // A cached bitmap fades in from transparent over 200 ms, the same way as a freshly
            // decoded file.
            if (bitmap_temp != null) {
                Drawable[] layers = {new ColorDrawable(android.R.color.transparent), new BitmapDrawable(this.context.getResources(), bitmap_temp)};
                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                holder.handimg.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            } else if (f.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                // RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha channel.
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inPurgeable = true;
                opt.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                Drawable[] layers = {new ColorDrawable(android.R.color.transparent), new BitmapDrawable(this.context.getResources(), bitmap)};
                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                this.bitmapCache.putSoftReference(bitmap, key);
                holder.handimg.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            } else {
                // Neither the cache nor a local file has the image, so the view and key go to
                // GetImage on a new thread. Nothing is put into bitmapCache in this branch.
                GetImage getImage = new GetImage(holder.handimg, this.data.get(position).get("handimg"), this.context, false);
                new Thread(getImage).start();
            }
        }
        holder.charename.setText(this.data.get(position).get("name"));
        // Each clickable view stores its row position as a tag, and the listeners turn it back
        // into an int with toString and Integer.parseInt.
        holder.handimg.setTag(Integer.valueOf(position));
        holder.charename.setTag(Integer.valueOf(position));
        holder.garbageimg.setTag(Integer.valueOf(position));
        holder.moneyimg.setTag(Integer.valueOf(position));
        holder.moodimg.setTag(Integer.valueOf(position));
        // feel and price must not be null. A value of "0" shows the selector drawable, and any
        // other value shows feel_gan or price_jia.
        if (this.data.get(position).get("feel").equals("0")) {
            holder.moodimg.setBackgroundResource(R.drawable.share_feel_icon_btn_seletor);
        } else {
            holder.moodimg.setBackgroundResource(R.drawable.feel_gan);
        }
        if (this.data.get(position).get("price").equals("0")) {
            holder.moneyimg.setBackgroundResource(R.drawable.share_price_icon_btn_seletor);
        } else {
            holder.moneyimg.setBackgroundResource(R.drawable.price_jia);
        }
        charename = holder.charename;
        holder.handimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.hideKeyboard(holder.charename);
                }
            }
        });
        // Behind the double-tap guard, tapping here only hides the keyboard that belongs to this
        // row's name field.
        holder.null_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.hideKeyboard(holder.charename);
                }
            }
        });
        // Passes the tapped TextView together with the position so the activity can act on that
        // view.
        holder.garbageimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.deletePhoto(Integer.parseInt(v.getTag().toString()), (TextView) v);
                }
            }
        });
        holder.moneyimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.showPriceDialog(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
        holder.moodimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.showFeelingDialog(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
        holder.handimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!OnclickUtil.isFastDoubleClick()) {
                    ChareAdapter.this.chareActivity.openPhoto(Integer.parseInt(v.getTag().toString()));
                }
            }
        });
        holder.charename.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // remember the row being edited on touch up
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Records the row when the finger lifts. Returning false leaves the touch to
                    // the EditText, so focus and the cursor still work.
                    ChareAdapter.this.index = position;
                    return false;
                }
                return false;
            }
        });
        holder.charename.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The size check stops writes to a position that no longer exists after rows are
                // removed. The index check limits writes to the touched row. The setText above
                // runs before this watcher is attached, so binding the row does not trigger it.
                if (ChareAdapter.this.data.size() > position && position == ChareAdapter.this.index) {
                    ChareAdapter.this.data.get(position).put("name", s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Focus is cleared on every new row and given back only to the row in index, so a rebuilt
        // list keeps editing in that field.
        holder.charename.clearFocus();
        if (this.index != -1 && this.index == position) {
            holder.charename.requestFocus();
        }
        return row;
    }

    /**
     * Rotates by angle degrees with a Matrix and returns a new filtered bitmap. At 90 or 270
     * degrees, width and height swap, so a 96x72 bitmap becomes 72x96.
     */
    public Bitmap rotaingImageView(int angle, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return resizedBitmap;
    }

    /**
     * Maps the EXIF orientation tag to degrees of rotation. A normal orientation, a missing tag,
     * any other value and an IOException all return 0.
     */
    public int readPictureDegree(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return degree;
    }
}
