/*
 * Supplies the search box's suggestion list through a Filter. performFiltering runs off the main
 * thread: it reads the search_suggestions rows, keeps those whose keyword contains the typed text
 * regardless of case, sorts them by date and caps them at ten. publishResults then swaps in the
 * new list and redraws. Each row shows its keyword and, when tapped, passes it to the visitor.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.BannerItem;
import com.synolix.psacademy.model.DatabaseHelper;
import com.synolix.psacademy.support.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The store search's suggestions: saved keywords (table search_suggestions) that contain what is
 * typed, newest first. A tap hands the keyword to the visitor as a BannerItem to search for; it is
 * saved already, so its display type is "0" (do not save again).
 */
public class SearchSuggestionAdapter extends BaseAdapter implements Filterable {

    /**
     * Upper bound on rows shown; performFiltering trims the sorted matches to it.
     */
    private static final int MAX_SUGGESTIONS = 10;

    private final Context context;
    private final ItemVisitor visitor;
    /**
     * Never changed in place; publishResults replaces it with a new list each time.
     */
    private List<HashMap<String, String>> suggestions = new ArrayList<>();

    public SearchSuggestionAdapter(Context context, ItemVisitor visitor) {
        this.context = context;
        this.visitor = visitor;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public Object getItem(int position) {
        return suggestions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        // Final so the click listener captures this row's keyword. The listener is set again on
        // every bind because rows are reused.
        final String keyword = suggestions.get(position).get("keyword");
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(keyword);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                visitor.visit(new BannerItem(keyword, "0"));
            }
        });
        return convertView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Null or blank input becomes "", which every keyword contains, so all saved
                // keywords match. Example: "  Java " becomes "java" and matches "JavaScript
                // basics".
                String typed = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
                List<HashMap<String, String>> found = new ArrayList<>();
                // The keywords live in the database, which is only reachable with storage permission.
                if (AppUtils.hasPermissions(context, AppUtils.readStoragePermissions)) {
                    try {
                        // Matching happens here in memory on every returned row, not in the query
                        // itself.
                        for (HashMap<String, String> row : DatabaseHelper.getInstance(context).query("search_suggestions", null, null, -1)) {
                            String keyword = row.get("keyword");
                            if (keyword != null && keyword.toLowerCase(Locale.getDefault()).contains(typed)) {
                                found.add(row);
                            }
                        }
                    } catch (Exception e) {
                        // No keyword saved yet: the table does not exist.
                        e.printStackTrace();
                    }
                }
                Collections.sort(found, new Comparator<HashMap<String, String>>() {
                    @Override
                    public int compare(HashMap<String, String> a, HashMap<String, String> b) {
                        // b is compared with a, so the order is descending. Dates are compared as
                        // text, so this gives newest first only when they are stored in a form
                        // that sorts as text. A missing date compares as the string "null".
                        return String.valueOf(b.get("date")).compareTo(String.valueOf(a.get("date")));
                    }
                });
                FilterResults results = new FilterResults();
                // Example: 14 matches keep the first 10 after sorting and count 10. The sublist is
                // copied so the result does not stay tied to found.
                results.values = found.size() > MAX_SUGGESTIONS ? new ArrayList<>(found.subList(0, MAX_SUGGESTIONS)) : found;
                results.count = Math.min(found.size(), MAX_SUGGESTIONS);
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Filter calls publishResults on the UI thread, where replacing the list and
                // notifying the view belong.
                suggestions = (List<HashMap<String, String>>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
