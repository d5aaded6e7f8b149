/*
 * Shows quiz or test entries as rows with a title, institute, subject and image. Tapping a row
 * opens a details dialog that reuses the notice dialog layout, with its notice section hidden and
 * its quiz section shown. The dialog's start button opens MainActivity with the entry's login_code
 * as the "url" extra. A type of "test", ignoring case, hides the institute name in every row.
 */
package com.ixralix.llc.pgei.adapters;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.model.QuiztestModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Quizadapter extends RecyclerView.Adapter<Quizadapter.MyViewHolder> {
    ArrayList<QuiztestModel> quizDataList;
    Context context;
    String type;
    LayoutInflater inflater;
    public Quizadapter(Context context, ArrayList<QuiztestModel> quizDataList,String type)
    {
        this.context=context;
        this.quizDataList=quizDataList;
        this.type=type;
        inflater = LayoutInflater.from(context);
    }
    @Override
   public Quizadapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_test_quiz_item,parent,false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        holder.txtTitle.setText(quizDataList.get(position).title);
        // The institute name is wrapped in parentheses; for example, "ABC" is shown as "(ABC)".
        holder.txtSchoolName.setText("("+quizDataList.get(position).institute_name+")");
        // The literal string "null" marks a missing subject. Visibility is set in both branches
        // because holders are reused across positions here, unlike in NoticeAdapter.
        if(quizDataList.get(position).subject_name.equalsIgnoreCase("null")) {
            holder.txtSubject.setVisibility(View.GONE);
        } else {
            holder.txtSubject.setVisibility(View.VISIBLE);
        }
        holder.txtSubject.setText(quizDataList.get(position).subject_name);
        String imgurl;
        // Same URL rule as the notices: "s3.amazonaws" values are used as they are, and other
        // values go under AppData.baseUrl + "admin/".
        if(!quizDataList.get(position).image.contains("s3.amazonaws")){
             imgurl = AppData.baseUrl + "admin/" + quizDataList.get(position).image;

        }else{
            imgurl = quizDataList.get(position).image;
        }
        // The placeholder is shown while the image loads.
        Glide.with(context).load(imgurl).placeholder(R.drawable.onlinetest).into(holder.imgTest);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                testDetailspopup(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return quizDataList.size();

    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        TextView txtTitle,txtSubject,txtSchoolName;
        ImageView imgTest;
        public MyViewHolder(View view)
        {
            super(view);
            imgTest = view.findViewById(R.id.imgTest);
            txtTitle = view.findViewById(R.id.txtTitle);
            txtSubject = view.findViewById(R.id.txtsubject);
            txtSchoolName = view.findViewById(R.id.txtSchoolName);
            // type is fixed for the adapter, so this is decided once per holder and not again on
            // each bind.
            if(type.equalsIgnoreCase("test")){
                txtSchoolName.setVisibility(View.GONE);
            }
        }
    }

    private void testDetailspopup(final int position) {

        // This is the same dialog layout as NoticeAdapter.displayNotice. Here the notice section
        // is hidden and the quiz section is shown, the reverse of what that method does.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_display_notice);
        WindowManager.LayoutParams lParam = new WindowManager.LayoutParams();
        lParam.copyFrom(dialog.getWindow().getAttributes());
        lParam.width = WindowManager.LayoutParams.MATCH_PARENT;
        lParam.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lParam);

        LinearLayout linearLayout = dialog.findViewById(R.id.subjecthourse);
        LinearLayout startEndLayout = dialog.findViewById(R.id.startEnd);
        LinearLayout noticelayout = dialog.findViewById(R.id.noticelayout);
        noticelayout.setVisibility(View.GONE);
        LinearLayout quizLayout = dialog.findViewById(R.id.quizLayout);
        quizLayout.setVisibility(View.VISIBLE);
        TextView txtTitle = dialog.findViewById(R.id.txtTestTitle);
        TextView txtSubject = dialog.findViewById(R.id.txtSubject);
        TextView txtHours = dialog.findViewById(R.id.txtHours);
        TextView txtStarttime = dialog.findViewById(R.id.txtStarttime);
        TextView txtEndtime = dialog.findViewById(R.id.txtEndtime);
        TextView txtTotalquestion = dialog.findViewById(R.id.txtTotalQuestion);
        TextView txtClass = dialog.findViewById(R.id.txtClass);


        Button btnStartTest = dialog.findViewById(R.id.btnStartTest);
        View view = dialog.findViewById(R.id.firstView);

        // The separator is hidden only when both the subject and the duration are missing ("null"
        // and "0"). If either is present, it stays visible.
        if (quizDataList.get(position).subject_name.equalsIgnoreCase("null") && quizDataList.get(position).duration.equalsIgnoreCase("0")) {
            view.setVisibility(View.GONE);
        }
        txtTitle.setText(quizDataList.get(position).title);

        if (quizDataList.get(position).subject_name.equalsIgnoreCase("null")) {
            txtSubject.setVisibility(View.GONE);
        }
        txtSubject.setText(quizDataList.get(position).subject_name);

        if (quizDataList.get(position).duration.equalsIgnoreCase("0")) {
            txtHours.setVisibility(View.GONE);
        }
        // The text is set even when the view is hidden, so it costs nothing beyond the assignment.
        txtHours.setText("Duration : " + quizDataList.get(position).duration + " Min");

        // Both dates are parsed as yyyy-MM-dd and shown as dd-MM-yyyy. Both are parsed before
        // either text is set, so if either parse fails, neither label is filled.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date startdate = dateFormat.parse(quizDataList.get(position).start_time);
            Date enddate = dateFormat.parse(quizDataList.get(position).end_time);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
            txtEndtime.setText("End Date : " + simpleDateFormat.format(enddate));
            txtStarttime.setText("Start Date : " + simpleDateFormat.format(startdate));
        } catch (ParseException e) {
            e.printStackTrace();
        }


        // A count of "0" hides the line, and the text is still set.
        if (quizDataList.get(position).totalquestion.equalsIgnoreCase("0")) {
            txtTotalquestion.setVisibility(View.GONE);
        }
        txtTotalquestion.setText("Total Question : " + quizDataList.get(position).totalquestion);


        // The literal string "null" marks a missing class, which hides the label.
        if (quizDataList.get(position).classstr.equalsIgnoreCase("null")) {
            txtClass.setVisibility(View.GONE);
        }
        txtClass.setText("Class : " + quizDataList.get(position).classstr);
        btnStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry's login_code is passed under the "url" key, and the dialog is closed
                // once the activity has been started.
                Intent startTest = new Intent(context,MainActivity.class);
                startTest.putExtra("url",quizDataList.get(position).login_code);
                context.startActivity(startTest);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
