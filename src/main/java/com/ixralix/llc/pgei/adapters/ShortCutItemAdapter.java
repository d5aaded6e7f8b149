/*
 * Shows one cell per ShortCutModel, with its title and an image loaded by Glide. The cell count is
 * the list size, and getItem and getItemId give no per-item data, so cells are tied to itemList
 * only by position.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.ShortCutModel;

import java.util.ArrayList;

public class ShortCutItemAdapter extends BaseAdapter {

    Context context;
    ArrayList<ShortCutModel> itemList;
    LayoutInflater inflater;


    public ShortCutItemAdapter(Context context, ArrayList<ShortCutModel> itemList) {
        this.context=context;
        this.itemList=itemList;
        inflater=LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return itemList.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v=inflater.inflate(R.layout.layout_shortcut_item,null);
        ImageView imageView=v.findViewById(R.id.imageView);
        TextView textView=v.findViewById(R.id.textView);

        String imgUrl;

        // A value containing "s3.amazonaws" is loaded as given; any other value is taken as a path
        // under the server's admin/ folder, so "img/a.png" becomes AppData.baseUrl followed by
        // "admin/img/a.png".
        if(itemList.get(i).imgUrl.contains("s3.amazonaws")){
            imgUrl=itemList.get(i).imgUrl;
        }else{
            imgUrl= AppData.baseUrl+"admin/"+itemList.get(i).imgUrl;
        }
        // The app icon shows until the image has loaded, and stays if the load fails.
        Glide.with(context).load(imgUrl).placeholder(R.drawable.appicon).into(imageView);
        textView.setText(itemList.get(i).title);

        return v;
    }
}
