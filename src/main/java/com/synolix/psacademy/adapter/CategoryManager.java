/*
 * Flattens an insertion-ordered map of categories and their item lists into one list that
 * StoreCategoryAdapter displays: each category header, followed by its items only while that
 * category is expanded. The constructor gives the adapter the same items list and descriptions
 * map, so rebuildItems changes what the adapter shows in place. addCategory only records data, so
 * notifyDataSetChanged must run afterwards before new categories appear. Toggle changes come back
 * from the adapter through onSelectionChanged, which flips the flag and rebuilds.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.listeners.SelectionListener;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CategoryManager implements SelectionListener {

    /**
     * The insertion order of this map decides the order of headers in the flattened list.
     */
    private LinkedHashMap<CategoryEvent, ArrayList<CategoryItem>> categoryItems;
    /**
     * This is the same list instance the adapter reads. It is cleared and refilled, never
     * replaced, so the adapter keeps seeing it.
     */
    private ArrayList<Object> items;
    RecyclerView mRecyclerView;
    private StoreCategoryAdapter adapter;
    /**
     * Maps each key passed to addCategory to the CategoryEvent created for it. A repeated key
     * replaces the earlier entry.
     */
    private HashMap<String, CategoryEvent> categoriesByKey;
    /**
     * Keyed by the key argument of addCategory and shared with the adapter by reference.
     */
    private HashMap<String, String> descriptions;



    public CategoryManager(final Context context, RecyclerView recyclerView,
                           ItemVisitor clickListener, int spanCount) {

        categoryItems = new LinkedHashMap<>();
        items = new ArrayList<>();
        categoriesByKey = new HashMap<>();
        descriptions = new HashMap<>();

        final GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        // Passing this manager as the SelectionListener sends header toggle changes back to
        // onSelectionChanged.
        adapter = new StoreCategoryAdapter(context, items, layoutManager, clickListener, this, descriptions);
        recyclerView.setAdapter(adapter);

        this.mRecyclerView = recyclerView;
    }

    /**
     * Example: category A, expanded with items a1 and a2, and category B, collapsed with three
     * items, give the list [A, a1, a2, B].
     */
    private void rebuildItems() {

        items.clear();

        // iterate through a linked hash map to make sure that the categories
        // appear in the order they were inserted
        for (Map.Entry<CategoryEvent, ArrayList<CategoryItem>> entry : categoryItems.entrySet()) {

            CategoryEvent category = entry.getKey();

            // add the category to the list
            // and its corresponding items if
            // the toggle is "on"
            items.add(category);

            if (category.expanded)
                items.addAll(entry.getValue());
        }
    }

    @Override
    public void onSelectionChanged(CategoryEvent category, boolean selected) {

        // ignore calls made while the RecyclerView is computing its layout,
        // such as those caused by rebinding a toggle

        if (mRecyclerView.isComputingLayout())
            return;

        // Set the flag before rebuilding, so the rebuilt list inserts or drops this category's
        // items.
        category.expanded = selected;
        notifyDataSetChanged();
    }

    /**
     * Stores the category but does not refresh the view. Call notifyDataSetChanged afterwards.
     */
    public void addCategory(String key, String name, ArrayList<CategoryItem> list, List<String> desc, boolean selected) {

        CategoryEvent categoryEvent = new CategoryEvent(key, name);
        categoriesByKey.put(key, categoryEvent);

        categoryEvent.setExpanded(selected);
        categoryItems.put(categoryEvent, list);

        // For standard lists, toString gives "[x, y]". Cutting off the first and last character
        // leaves "x, y", and an empty list gives "".
        String description = desc.toString();
        description = description.substring(1, description.length() - 1);
        descriptions.put(key, description);
    }

    /**
     * Counts distinct keys, because a repeated key overwrites its earlier description.
     */
    public int getDescriptionCount() {
        return descriptions.size();
    }

    public void notifyDataSetChanged() {
        rebuildItems();
        adapter.notifyDataSetChanged();
    }
}
