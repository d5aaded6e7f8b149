/*
 * Turns AddStudentModel entries into single-line rows, with type choosing the field shown:
 * "session" shows a year range and "special_cat" shows a name.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.model.AddStudentModel;

import java.util.ArrayList;

public class StudentFormAdapter extends BaseAdapter {

    Context context;
    ArrayList<AddStudentModel> dataList;
    LayoutInflater inflater;
    String type;

    public StudentFormAdapter(Context context, ArrayList<AddStudentModel> dataList,String type){
        this.context=context;
        this.dataList=dataList;
        this.type=type;
        inflater=LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v=inflater.inflate(R.layout.layout_adapter_item,null);
        TextView textView=v.findViewById(R.id.textView);

        // For the placeholder that AddNewStudent puts first in its session list, start_year is
        // "Select" and end_year is "Acadmic year", so that row reads "Select-Acadmic year"; a
        // session with years X and Y reads "X-Y".
        if(type.equals("session")){
            textView.setText(dataList.get(i).start_year+"-"+dataList.get(i).end_year);
        }
        // A type matching neither check leaves the text as the layout sets it.
        if(type.equals("special_cat")){
            textView.setText(dataList.get(i).name);
        }


        return v;
    }
}
