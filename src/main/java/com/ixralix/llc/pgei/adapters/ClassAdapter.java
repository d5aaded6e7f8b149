package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.model.LessonplanModel;

import java.util.ArrayList;

/**
 * Spinner adapter for classes, subjects, teachers and lessons: each row shows the entry's name.
 * The list is used as given, not copied, so later changes show after notifyDataSetChanged.
 */
public class ClassAdapter extends BaseAdapter
{
    Context context;
    ArrayList<LessonplanModel> dataList;
    LayoutInflater inflater;

    public ClassAdapter(Context mcontext, ArrayList<LessonplanModel> list_data) {
        context = mcontext;
        dataList = list_data;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int i) {
        return dataList.get(i);
    }

    public long getItemId(int i) {
        // The row id is the position in the list, so an entry's id changes when entries before it
        // are added or removed.
        return i;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call and the passed-in view is not reused, so nothing
        // from an earlier row carries over.
        view = inflater.inflate(R.layout.layout_adapter_item, null);

        TextView textView = view.findViewById(R.id.textView);
        // Only the name field is shown.
        textView.setText(dataList.get(i).name);
        return view;
    }
}
