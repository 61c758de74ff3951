/*
 * Shows a message list whose rows are maps read by getView: "msg_icon" (a drawable resource id),
 * "msg_name", "msg_context" and the flag "is". The list is changed in place by the append, insert
 * and delete methods; none of them refreshes the view. getView rebinds every field and both text
 * colours on each call, so recycled rows keep nothing from earlier rows.
 */
package com.nornelio.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornelio.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MsgAdapter extends BaseAdapter {

    public List<Map<String, Object>> data = new ArrayList<>();
    private LayoutInflater mInflater = null;
    public Context context;

    public MsgAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends a row holding only a bitmap under "handimg".
     */
    public void getData(Bitmap bitmap) {
        Map<String, Object> map = new HashMap<>();
        map.put("handimg", bitmap);
        data.add(map);
    }

    /**
     * Appends all given rows after the existing ones rather than replacing them.
     */
    public void setData(List<Map<String, Object>> data) {
        this.data.addAll(data);
    }

    public void del(int position) {
        data.remove(position);
    }

    public void delall() {
        data.clear();
    }

    public void insert(Map<String, Object> data) {
        this.data.add(data);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.msg_item, null);
            holder.msg_icon = (ImageView) convertView.findViewById(R.id.msg_icon);
            holder.msg_name = (TextView) convertView.findViewById(R.id.msg_name);
            holder.msg_context = (TextView) convertView
                    .findViewById(R.id.msg_context);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The value must be an Integer drawable resource id, or the cast throws
        // ClassCastException.
        holder.msg_icon.setImageResource((Integer) data.get(position).get(
                "msg_icon"));
        holder.msg_name.setText(data.get(position).get("msg_name").toString());
        // Compared as trimmed text, so both Boolean true and the string " true " match. Example:
        // "TRUE" or "false" takes the else branch. true draws both texts in graycd; otherwise the
        // name is nat_oreger and the content gray9.
        if (data.get(position).get("is").toString().trim().equals("true")) {
            holder.msg_name.setTextColor(convertView.getResources().getColor(
                    R.color.graycd));
            holder.msg_context.setTextColor(convertView.getResources().getColor(
                    R.color.graycd));
        } else {
            holder.msg_name.setTextColor(convertView.getResources().getColor(
                    R.color.nat_oreger));
            holder.msg_context.setTextColor(convertView.getResources().getColor(
                    R.color.gray9));
        }
        holder.msg_context.setText(data.get(position).get("msg_context").toString());

        return convertView;
    }

    class ViewHolder {
        ImageView msg_icon;
        TextView msg_name;
        TextView msg_context;
    }


}
