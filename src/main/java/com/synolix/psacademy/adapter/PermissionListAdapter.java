/*
 * Supplies list rows that show one HTML-formatted text and one icon per position, taken from two
 * parallel arrays. It follows the holder pattern: a row layout is inflated only without a recycled
 * view, its children are cached in a tag holder, and every call rebinds them to the given
 * position.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.TextView;

public class PermissionListAdapter extends BaseAdapter {
    private final String[] texts;
    private final int[] icons;

    Context context;

    private static class PermissionViewHolder {
        TextView textView;
        ImageView icon;
    }

    public PermissionListAdapter(Context context, String[] texts, int[] icons){
        this.context=context;
        this.texts = texts;
        this.icons = icons;

    }
    @Override
    public int getCount() {
        // Only texts sets the count, so icons must have at least as many entries.
        return texts.length;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PermissionViewHolder dataViewHolder;
        View resultView;
        if(convertView==null)
        {
            dataViewHolder=new PermissionViewHolder();

            LayoutInflater inflater=LayoutInflater.from(context);
            resultView=inflater.inflate(R.layout.permission_list,parent,false);

            // The field type needs permission_list to declare this components TextView class; a plain
            // platform TextView would fail the cast.
            dataViewHolder.textView=resultView.findViewById(R.id.permission_text);
            dataViewHolder.icon=resultView.findViewById(R.id.permission_image);

            resultView.setTag(dataViewHolder);
        }
        else
        {
            // The cast holds because recycled rows come from this method, which always tags them
            // with a PermissionViewHolder.
            dataViewHolder=(PermissionViewHolder) convertView.getTag();
            resultView= convertView;
        }
        // The string is parsed as HTML, so tags in texts render as styling instead of literal
        // characters.
        dataViewHolder.textView.setText(Html.fromHtml(texts[position]));
        dataViewHolder.textView.setMaxLines(6);
        // Each icons entry must be a drawable resource id, since setImageResource loads it
        // directly.
        dataViewHolder.icon.setImageResource(icons[position]);

        return resultView;
    }
}
