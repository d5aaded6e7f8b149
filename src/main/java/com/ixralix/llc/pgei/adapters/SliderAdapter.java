/*
 * Pages a list of shortcuts four to a screen. Each page inflates the slide layout, builds one
 * horizontal row of up to four shortcut cells, and wires each cell to open a screen chosen from
 * its url. instantiateItem returns the page view itself as its key and destroyItem removes that
 * same view, so isViewFromObject only has to compare the view with the key.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixralix.llc.pgei.MainActivity;
import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.addstudent.AddNewStudent;
import com.ixralix.llc.pgei.control.AppData;
import com.ixralix.llc.pgei.forms.AddStudyMaterial;
import com.ixralix.llc.pgei.model.ShortCutModel;

import java.util.ArrayList;

public class SliderAdapter extends PagerAdapter {

    private LayoutInflater inflater;
    private Context context;
    ArrayList<ShortCutModel> itemList;
    /**
     * Scratch bounds for the page being built: every branch of instantiateItem overwrites both
     * before the loop reads them, so these starting values are never used.
     */
    int index = 0;
    int endIndex = 4;

    public SliderAdapter(Context context,  ArrayList<ShortCutModel> itemList){
        this.context=context;
        this.itemList=itemList;
        inflater=LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);

    }


    @Override
    public int getCount() {
        // Rounded up, so leftover items get a last, shorter page: 10 items give 3 pages.
        return (itemList.size() + 3)/4;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view=inflater.inflate(R.layout.slide,container,false);

        LinearLayout rootLayout=view.findViewById(R.id.rootLayout);

        container.addView(view, 0);

        // Each page shows the four items from position * 4; the last page stops at the list's end.
        if(position==0) {
            index = 0;
            endIndex = 4;
        }else if(position==1) {
            index = 4;
            endIndex = 8;
        }else if(position==2){
            index = 8;
            endIndex = 12;
        }else{
            index = position * 4;
            endIndex = index + 4;
        }


        LinearLayout horizontalLayout = new LinearLayout( context );
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        // The size check trims a short last page: with 10 items, position 2 gives index 8 and
        // endIndex 12, but only items 8 and 9 exist, so that row gets two cells.
        for (int i = index; i < endIndex && i < itemList.size(); i++) {

            View v = LayoutInflater.from(context).inflate(R.layout.layout_shortcut_item, null);
            // The item index is stored as the view's id so the click listener below can look its
            // item up again.
            v.setId(i);
            // Weight 1.0 on every cell splits the row's width evenly among however many cells the
            // page has.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            v.setLayoutParams(params);

            ImageView imageView=v.findViewById(R.id.imageView);
            TextView textView=v.findViewById(R.id.textView);

            String imgUrl;

            // Same rule as the single-cell shortcut adapter: a value containing "s3.amazonaws" is
            // loaded as given, and anything else goes under baseUrl plus admin/.
            if(itemList.get(i).imgUrl.contains("s3.amazonaws")){
                 imgUrl=itemList.get(i).imgUrl;
            }else{
                 imgUrl= AppData.baseUrl+"admin/"+itemList.get(i).imgUrl;
            }
            Glide.with(context).load(imgUrl).placeholder(R.drawable.appicon).into(imageView);
            textView.setText(itemList.get(i).title);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The checks run in order and the first match wins: "addstudymaterial/" opens
                    // the study material form, "student_add/student" opens the add-student screen,
                    // and any other url is passed to MainActivity in the url extra.
                    if (itemList.get(v.getId()).url.contains("addstudymaterial/")) {
                        Intent intent = new Intent(context, AddStudyMaterial.class);
                        intent.putExtra("type", "Add Study Material");
                        context.startActivity(intent);
                    } else if (itemList.get(v.getId()).url.contains("student_add/student")) {
                        Intent intent = new Intent(context, AddNewStudent.class);
                        intent.putExtra("type", "Add Student");
                        context.startActivity(intent);
                    } else{
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.putExtra("url", itemList.get(v.getId()).url);
                        context.startActivity(intent);
                    }
                }
            });

            horizontalLayout.addView(v);
        }
        rootLayout.addView(horizontalLayout);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }


}
