/*
 * Turns AddTeacherModel entries into single-line rows, with the type given at construction
 * choosing whether each row shows the user type, department name, designation name or staff role.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.model.AddTeacherModel;

import java.util.ArrayList;

public class TeacherModelAdapter extends BaseAdapter {

    Context context;
    ArrayList<AddTeacherModel> dataList;
    LayoutInflater inflater;
    String type;

    public TeacherModelAdapter(Context context, ArrayList<AddTeacherModel> dataList,String type){
        this.context=context;
        this.dataList=dataList;
        this.type=type;
        inflater=LayoutInflater.from(context);
    }



    @Override
    public int getCount() {
        // The row count follows dataList alone; type does not filter entries.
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

        // The comparisons are case-sensitive, so "Staff" matches nothing, and a type matching none
        // of the four strings leaves the text as the inflated layout sets it.
        if(type.equals("usertype")){
            textView.setText(dataList.get(i).usertype);
        }else if(type.equals("department")){
            textView.setText(dataList.get(i).departmentName);
        }else if(type.equals("designation")){
            textView.setText(dataList.get(i).designationName);
        }else if(type.equals("staff")){
            textView.setText(dataList.get(i).staffRole);
        }

        return v;
    }
}
