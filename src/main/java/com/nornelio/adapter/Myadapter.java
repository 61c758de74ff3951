/*
 * Supplies a fixed, settable row count to a list owned by a MeActivity2 fragment. getItem reads
 * from data by position, and getView builds no view and returns null.
 */
package com.nornelio.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.nornelio.ui.MeActivity2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Myadapter extends BaseAdapter {
    List<HashMap<Object, Object>> data = new ArrayList<HashMap<Object, Object>>();
    /**
     * getCount returns this value regardless of data's size, so getItem only succeeds for
     * positions below data.size().
     */
    private int counts = 3;
    Context context;
    MeActivity2 activity2;

    public Myadapter(Context context, Fragment fragment) {
        this.context = context;
        // The fragment must be a MeActivity2, or the cast throws ClassCastException.
        activity2 = (MeActivity2) fragment;
    }

    public int getCounts() {
        return counts;
    }

    public void setCounts(int counts) {
        this.counts = counts;
    }

    @Override
    public int getCount() {

        return counts;
    }

    @Override
    public Object getItem(int posstion) {

        return data.get(posstion);
    }

    @Override
    public long getItemId(int posstion) {

        return posstion;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater.from(context);
        return null;
    }

}
