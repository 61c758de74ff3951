/*
 * Builds one row per comment, with an avatar, a colored author name and the comment text. Each row
 * reads a map whose "comment" entry is a Comment object. The avatar comes first from the shared
 * BitmapCache, then from a local file and otherwise from ImageFetcher. The cache, the file name
 * and the fetch all use the same rewritten icon key. A tap on the avatar gives the commenter's
 * user id to the activity. A leading "@name" in the text is drawn in color through Html.fromHtml.
 */
package com.nornelio.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.android.bitmapfun.util.ImageFetcher;
import com.nornelio.R;
import com.nornelio.entity.Comment;
import com.nornelio.ui.ReviewListActivity;
import com.nornelio.util.BitmapCache;
import com.nornelio.util.ImageWidth;
import com.nornelio.util.StreamToos;
import com.nornelio.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommentAdapter extends BaseAdapter {
    /**
     * Each map must hold "icon", "name" and "content", which are read with toString, and
     * "comment", which is cast to Comment, so a missing entry fails in getView.
     */
    public List<Map<String, Object>> comments;
    ReviewListActivity activity = null;
    BitmapCache bitmapCache = null;
    /**
     * Compared with each commenter's user id to choose the color of the author name.
     */
    public int fooduid = 0;
    ImageFetcher mImageFetcher = null;
    private LayoutInflater mInflater = null;

    class ViewHolder {
        TextView comment_content;
        ImageView comment_icon;
        TextView comment_name;

        ViewHolder() {
        }
    }

    public CommentAdapter(ReviewListActivity activity, int uid, ImageFetcher mImageFetcher) {
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity.getApplicationContext());
        this.comments = new ArrayList();
        // Comes from BitmapCache.getInstance, unlike ChareAdapter, which creates its own with new.
        this.bitmapCache = BitmapCache.getInstance();
        this.fooduid = uid;
        this.mImageFetcher = mImageFetcher;
    }

    @Override
    public int getCount() {
        return this.comments.size();
    }

    @Override
    public Object getItem(int position) {
        // Row data is reached only through comments, because getItem gives null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0L;
    }

    public void addComment(Map<String, Object> comment) {
        this.comments.add(comment);
    }

    /**
     * Later comments shift down by one position, so views that are already built keep their old
     * position tags until they are bound again.
     */
    public void delComment(int posstion) {
        this.comments.remove(posstion);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = new ViewHolder();
        // A new row is inflated on every call and the passed convertView is replaced.
        convertView = this.mInflater.inflate(R.layout.review_list_item, null);
        holder.comment_icon = (ImageView) convertView.findViewById(R.id.comment_icon);
        holder.comment_name = (TextView) convertView.findViewById(R.id.comment_name);
        holder.comment_content = (TextView) convertView.findViewById(R.id.comment_content);
        convertView.setTag(holder);
        // The default avatar is set first, so every branch starts from it. The cache and file
        // branches then replace it.
        holder.comment_icon.setImageBitmap(StreamToos.readBitMap(this.activity, R.drawable.default_hand_icon));
        String icon = this.comments.get(position).get("icon").toString();
        if (icon.equals("")) {
            holder.comment_icon.setImageBitmap(StreamToos.readBitMap(this.activity, R.drawable.default_hand_icon));
        } else {
            // key serves as both the cache key and the fetch key, so every lookup must use the
            // replaced form.
            String key = icon.replace(ImageWidth.IMG_S, ImageWidth.HAND_ICON_180);
            String name = key.substring(key.lastIndexOf("/") + 1, key.length());
            // The local file name is the last path segment, lowercased. For example, "x/Ab.PNG"
            // becomes "/data/data/com.nornelio/yami/ab.png".
            String path = "/data/data/com.nornelio/yami/" + name.toLowerCase();
            File f = new File(path);
            // Lookups go in order: the shared memory cache, then the local file, then the fetcher,
            // all with the rewritten key.
            Bitmap bitmap_temp = this.bitmapCache.getBitmap(key);
            if (bitmap_temp != null) {
                holder.comment_icon.setImageBitmap(bitmap_temp);
            } else if (f.exists()) {
                BitmapFactory.Options opt = new BitmapFactory.Options();
                opt.inPreferredConfig = Bitmap.Config.RGB_565;
                opt.inInputShareable = true;
                opt.inPurgeable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(path, opt);
                Drawable[] layers = {new ColorDrawable(android.R.color.transparent), new BitmapDrawable(this.activity.getResources(), bitmap)};
                TransitionDrawable transitionDrawable = new TransitionDrawable(layers);
                this.bitmapCache.putSoftReference(bitmap, key);
                holder.comment_icon.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(200);
            } else {
                // Only the fetcher receives the key here, and this branch puts nothing into
                // bitmapCache itself.
                this.mImageFetcher.loadImage(key, holder.comment_icon);
            }
        }
        holder.comment_icon.setTag(Integer.valueOf(position));
        holder.comment_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag gives the position, the position gives the Comment, and its user's id
                // goes to OnFriend.
                Comment comment = (Comment) CommentAdapter.this.comments.get(Integer.parseInt(v.getTag().toString())).get("comment");
                CommentAdapter.this.activity.OnFriend(comment.getUserProfile().getUserId());
            }
        });
        holder.comment_name.setText(this.comments.get(position).get("name").toString());
        // The author's name turns blue when the commenter's id equals fooduid and takes the other
        // color otherwise.
        if (((Comment) this.comments.get(position).get("comment")).getUserProfile().getUserId().intValue() == this.fooduid) {
            holder.comment_name.setTextColor(convertView.getResources().getColor(R.color.blue));
        } else {
            holder.comment_name.setTextColor(convertView.getResources().getColor(R.color.nat_oreger));
        }
        Spanned span = null;
        String content = this.comments.get(position).get("content").toString();
        String escaped = Tool.htmlEncode(content);
        // For example, "@bob hi" gives i = 0 and j = 4, and it is rendered as the colored "@bob"
        // followed by " hi".
        if (escaped.indexOf("@") >= 0) {
            // highlight a leading "@name" up to the first (non-breaking) space
            int i = escaped.indexOf("@");
            int j = escaped.indexOf("\u00a0");
            if (j < 0) {
                j = escaped.indexOf(" ");
            }
            // The text is colored only when "@" is at index 0 and a separator was found. "hi @bob"
            // and "@bob" with no space both render as plain text.
            if (j >= 0 && i == 0) {
                String mention = escaped.substring(i, j);
                String rest = escaped.substring(j, escaped.length());
                span = Html.fromHtml("<font color='#f47e64'>" + mention + "</font>" + rest);
            } else {
                span = Html.fromHtml(escaped);
            }
        } else {
            span = Html.fromHtml(escaped);
        }
        holder.comment_content.setText(span);
        return convertView;
    }
}
