/*
 * Builds one row per Studentsuportcell entry from the activity_callstudentadapter layout. The only
 * view it sets is an image chosen by the entry's title, and the image is hidden when the entry's
 * number is empty. The row count follows the list size, and each getView call inflates a new row.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixralix.llc.pgei.R;
import com.ixralix.llc.pgei.model.Studentsuportcell;

import java.util.ArrayList;

public class Callstudentadapter extends BaseAdapter
{
    Context context;
    ArrayList<Studentsuportcell>itemList;
    LayoutInflater inflater;
    public Callstudentadapter(Context mcontext, ArrayList<Studentsuportcell> list_data)
    {
        context=mcontext;
        itemList=list_data;
        inflater= LayoutInflater.from(mcontext);
    }

    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int i, View view, ViewGroup viewGroup) {
        view=inflater.inflate(R.layout.activity_callstudentadapter,null);
        ImageView ivcall=view.findViewById(R.id.imageView);
        // An empty number hides the image, while a null number throws here. Hiding comes before
        // the title checks, so a matched title still sets its drawable on the hidden view.
        if(itemList.get(i).number.isEmpty())
        {
            ivcall.setVisibility(View.GONE);
        }

        // Titles are matched exactly and case-sensitively against four fixed names. A title
        // matching none keeps the layout's default image; for example, "Exam cell" with a
        // lowercase c falls through every check.
        if(itemList.get(i).title.equals("Grievance cell"))
        {
            ivcall.setImageResource(R.drawable.gricell);
        }
        if(itemList.get(i).title.equals("Accounts Department"))
        {
            ivcall.setImageResource(R.drawable.accountsepartment);
        }
        if(itemList.get(i).title.equals("Exam Cell"))
        {
            ivcall.setImageResource(R.drawable.examcell);
        }
        if(itemList.get(i).title.equals("Admission Cell"))
        {
            ivcall.setImageResource(R.drawable.admissioncell);
        }

        return view;
    }


}
