/*
 * Serves a string array to a list widget: the count is the array length, each item is the string
 * at that position, and its id is the position itself.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;

/**
 * Spinner adapter over a fixed array of strings (days, hours, minutes, AM/PM): each row shows
 * one string as it is.
 */
public class SpinnerAdapter extends BaseAdapter
{
    Context context;
    String[] dataList;
    LayoutInflater inflater;

    /**
     * The array is kept as given, so it must not be null and each index up to its length is read
     * directly.
     */
    public SpinnerAdapter(Context mcontext, String[] list_data) {
        context = mcontext;
        dataList = list_data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return dataList.length;
    }

    public Object getItem(int i) {
        return dataList[i];
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call rather than reusing the recycled view.
        view = inflater.inflate(R.layout.layout_adapter_item, null);

        TextView textView = view.findViewById(R.id.textView);
        textView.setText(dataList[i]);
        return view;
    }
}
