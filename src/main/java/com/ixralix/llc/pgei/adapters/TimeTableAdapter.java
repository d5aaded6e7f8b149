/*
 * Binds timetable entries into RecyclerView rows of time, subject and a third field. Each holder
 * finds its three text views once, in its constructor. onBindViewHolder then fills them by
 * position from timeTableList, whose size sets the item count.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.TimeTableModel;

import java.util.ArrayList;

public class TimeTableAdapter extends RecyclerView.Adapter<TimeTableAdapter.ViewHolder> {

    Context context;
    ArrayList<TimeTableModel> timeTableList;


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtTime, txtSubject, txtClass;

        public ViewHolder(View itemView) {
            super(itemView);

            txtTime=itemView.findViewById(R.id.txtTime);
            txtSubject=itemView.findViewById(R.id.txtSubject);
            txtClass=itemView.findViewById(R.id.txtClass);
        }
    }

    public TimeTableAdapter(Context context, ArrayList<TimeTableModel> timeTableList){
        this.context=context;
        this.timeTableList=timeTableList;
    }


    @Override
    public TimeTableAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflate the custom layout
        View itemView = LayoutInflater.from(context).inflate(R.layout.layout_today_timetable, parent, false);

        // Return a new holder instance
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeTableAdapter.ViewHolder viewHolder, int position) {

        // Only the ending am/pm marker is appended, with no space: startTime "9:00", endTime
        // "10:00" and ending_ampm "AM" give "9:00-10:00AM".
        viewHolder.txtTime.setText(
                timeTableList.get(position).startTime+"-"+timeTableList.get(position).endTime+
                timeTableList.get(position).ending_ampm);

        viewHolder.txtSubject.setText(timeTableList.get(position).subjectName);

        // Case is ignored, so "Student" also counts: students see the teacher's name in the class
        // slot, and every other user type sees the class name.
        if(AppData.userType.equalsIgnoreCase("student")){
            viewHolder.txtClass.setText(timeTableList.get(position).teachername);

        }else{
            viewHolder.txtClass.setText(timeTableList.get(position).className);
        }



    }

    @Override
    public int getItemCount() {
        return timeTableList.size();
    }
}
