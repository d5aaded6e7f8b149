/*
 * Supplies shortcut tiles from two parallel arrays: tile i takes its label from the string array
 * and its icon from the resource id array, tinted with the primary color. The count follows the
 * label array, so the icon array must be at least as long, or getView throws
 * ArrayIndexOutOfBoundsException for the extra positions.
 */
package com.ixralix.llc.pgei.adapters;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixralix.llc.pgei.R;

public class HomeAdapter extends BaseAdapter {

    LayoutInflater layoutInflater;
    Context context;
    String[] namestr;
    int[] images;

    public HomeAdapter(Context context, String[] text, int[] images) {
        this.context = context;
        this.namestr=text;
        this.images=images;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return namestr.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * The annotation marks getView as needing API 23. Inside it, the direct Context.getColor call
     * runs only above 23, and at 23 or below the ContextCompat path yields the same color.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Inflating with a null parent means the inflater does not apply the root's XML layout
        // parameters. A new tile is built on every call rather than taking the passed view.
        View v = layoutInflater.inflate(R.layout.layout_shortcut_item,null);

        LinearLayout linearLayout = v.findViewById(R.id.linearLayout);

        ImageView imageView = v.findViewById(R.id.imageView);

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
            imageView.setColorFilter(context.getColor(R.color.colorPrimary));
        }else {
            imageView.setColorFilter(ContextCompat.getColor(context, R.color.colorPrimary));
        }

        TextView textView = v.findViewById(R.id.textView);
        textView.setText(namestr[i]);

        // The icon is set after the tint. The color filter stays on the ImageView, so the new
        // drawable is shown tinted too.
        imageView.setImageResource(images[i]);

        return v;
    }
}
