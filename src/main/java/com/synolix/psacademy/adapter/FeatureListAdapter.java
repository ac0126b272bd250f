/*
 * Supplies list rows from three parallel arrays, where each position shows a heading, an
 * HTML-formatted body and an icon. getView inflates the row layout only when no recycled view is
 * passed in. It then caches the three child views in a holder stored as the row's tag, so reused
 * rows skip the lookups and are only refilled for the new position.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synolix.psacademy.R;

public class FeatureListAdapter extends BaseAdapter {
    private Context context;
    private String[] headings;
    private String[] bodies;
    private int[] icons;

    private static class FeatureViewHolder {
        TextView headerView;
        TextView textView;
        ImageView icon;
    }

    public FeatureListAdapter(Context context, String[] headings, String[] bodies, int[] icons){
        this.context = context;
        this.headings = headings;
        this.bodies = bodies;
        this.icons = icons;
    }

    @Override
    public int getCount() {
        // The row count comes from bodies alone, so headings and icons must be at least as long or
        // getView throws ArrayIndexOutOfBoundsException.
        return bodies.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than any row data.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        FeatureViewHolder dataViewHolder;
        View resultView;

        if(convertView == null){
            dataViewHolder = new FeatureViewHolder();

            LayoutInflater inflater = LayoutInflater.from(context);
            // Passing the parent with attachToRoot false gives the row its layout params while
            // leaving the list to attach it.
            resultView = inflater.inflate(R.layout.new_feature_list, parent, false);

            dataViewHolder.headerView = resultView.findViewById(R.id.new_header_feature_text);
            dataViewHolder.textView = resultView.findViewById(R.id.new_feature_text);
            dataViewHolder.icon = resultView.findViewById(R.id.new_feature_image);

            resultView.setTag(dataViewHolder);
        }
        else {
            // A recycled view is one this method returned earlier, so its tag already holds the
            // holder set when it was inflated.
            dataViewHolder = (FeatureViewHolder) convertView.getTag();
            resultView = convertView;
        }

        dataViewHolder.headerView.setText(headings[position]);
        dataViewHolder.textView.setText(Html.fromHtml(bodies[position]));
        // Set on every call, so each row shows at most six body lines whether it was inflated or
        // reused.
        dataViewHolder.textView.setMaxLines(6);
        dataViewHolder.icon.setImageResource(icons[position]);

        return resultView;
    }
}
