package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralix.llc.pgei.LessonPlan;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.LessonPlanData;

import java.util.ArrayList;

/**
 * RecyclerView adapter for lesson plans. Tapping a plan row (not the header row at 0) opens
 * LessonPlan and passes the row's position as the "index" extra.
 */
public class LessonPlanAdapter extends RecyclerView.Adapter<LessonPlanAdapter.ViewHolder> {

    Context context;
    ArrayList<LessonPlanData> itemList;

    public LessonPlanAdapter(Context context, ArrayList<LessonPlanData> itemList) {
        this.context = context;
        this.itemList = itemList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating against the parent without attaching to it gives the row the RecyclerView's
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.lesson_plan_adapter_item,viewGroup,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, final int i) {

        // Position 0 is drawn as a header row. It gets the underline background color, shows the
        // action label instead of the view-more icon, and has 10px of top and bottom padding.
        // Other rows get the layout's look back, as a reused header row may be bound to them.
        if (i==0){
            viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.underline));
            viewHolder.btnViewMore.setVisibility(View.GONE);
            viewHolder.txtAction.setVisibility(View.VISIBLE);
            viewHolder.linearLayout.setPadding(0,10,0,10);
        }else {
            viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(context,R.color.white));
            viewHolder.btnViewMore.setVisibility(View.VISIBLE);
            viewHolder.txtAction.setVisibility(View.GONE);
            int padding = AppData.convertDpToPixel(4, context);
            viewHolder.linearLayout.setPadding(padding,padding,padding,padding);
        }

        viewHolder.txtStartDate.setText(itemList.get(i).start_date);
        viewHolder.txtEnddate.setText(itemList.get(i).end_date);
        viewHolder.txtSubject.setText(itemList.get(i).sbname);
        viewHolder.txtClass.setText(itemList.get(i).cname);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header row at position 0 is no plan.
                if (i==0)
                    return;
                Intent intent = new Intent(context, LessonPlan.class);
                // Only the position is passed, so LessonPlan must look the plan up in a list with
                // the same order as itemList.
                intent.putExtra("index",i);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtStartDate,txtEnddate,txtClass,txtSubject,txtAction;
        LinearLayout linearLayout,bottomLayout;
        ImageView btnViewMore;

        /**
         * bottomLayout is looked up here but never read during binding.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            txtStartDate = itemView.findViewById(R.id.txtStartDate);
            txtEnddate = itemView.findViewById(R.id.txtEnddate);
            txtClass = itemView.findViewById(R.id.txtClass);
            txtSubject = itemView.findViewById(R.id.txtSubject);
            linearLayout = itemView.findViewById(R.id.linearLayout);
            btnViewMore = itemView.findViewById(R.id.btnViewMore);
            bottomLayout = itemView.findViewById(R.id.bottomLayout);
            txtAction = itemView.findViewById(R.id.txtAction);

        }
    }
}
