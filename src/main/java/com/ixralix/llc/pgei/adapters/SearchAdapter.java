/*
 * Turns two parallel string lists into search result rows: each row shows the dataList entry, with
 * the entry at the same index of category under it. Both lists are read by position, so category
 * must be at least as long as dataList, whose size alone sets the row count.
 */
package com.ixralix.llc.pgei.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter {

    Context context;
    ArrayList<String> dataList, category;
    LayoutInflater inflater;

    public SearchAdapter(Context context, ArrayList<String> dataList,ArrayList<String> category){
        this.context=context;
        this.dataList=dataList;
        this.category=category;
        inflater=LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        @SuppressLint("ViewHolder")
        View v=inflater.inflate(R.layout.layout_search_items,null);
        TextView textView=v.findViewById(R.id.textView);
        TextView txtCategory=v.findViewById(R.id.txtCategory);

        textView.setText(dataList.get(i));

        // An empty category clears the label, and any other value gets a prefix, so "Notices"
        // shows as "in Notices".
        if(category.get(i).isEmpty()){
            txtCategory.setText("");
        }else{
            txtCategory.setText("in "+category.get(i));
        }


        return v;
    }
}
