/*
 * Turns a list of Section_BranchModel entries into one text row each, where the string passed to
 * the constructor picks which field of every entry is shown.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.model.Section_BranchModel;

import java.util.ArrayList;

public class BranchAdapter extends BaseAdapter
{
    Context context;
    ArrayList<Section_BranchModel> dataList;
    LayoutInflater inflater;
    /**
     * Selector read on every getView call and compared by exact, case-sensitive match.
     */
    String type;
    public BranchAdapter( Context mcontext, ArrayList<Section_BranchModel> list_data,String ttype) {
        context = mcontext;
        dataList = list_data;
        type = ttype;
        inflater = LayoutInflater.from(context);
    }

    public int getCount() {
        return dataList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        view = inflater.inflate(R.layout.layout_adapter_item,null);

        TextView textView = view.findViewById(R.id.textView);

        // At most one of the three checks can match: "type" shows docType, "section" shows name,
        // "branch" shows branchname, and any other string leaves the layout's own text. A null
        // selector throws NullPointerException here.
        if(type.equals("type")) {
            textView.setText(dataList.get(i).docType);
        }
        if(type.equals("section")) {
            textView.setText(dataList.get(i).name);
        }
        if(type.equals("branch")) {
            textView.setText(dataList.get(i).branchname);
        }
        return view;
    }
}
