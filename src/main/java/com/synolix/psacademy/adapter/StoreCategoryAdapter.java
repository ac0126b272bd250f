/*
 * Renders the flattened list built by CategoryManager, made of CategoryEvent headers and
 * CategoryItem rows, in a grid. Headers span the full width and items fill one cell each. The two
 * layout resource IDs serve as view types, so getItemViewType, createCategoryViewHolder, the
 * holder constructor and bindItem all branch on the same two values. Header and item taps go to
 * the ItemVisitor. Toggle and description taps go to the SelectionListener, which in
 * CategoryManager flips expanded and rebuilds the shared list. The items list and descriptions map
 * are held by reference.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.listeners.SelectionListener;
import com.synolix.psacademy.model.CategoryEvent;
import com.synolix.psacademy.model.CategoryItem;

import java.util.ArrayList;
import java.util.HashMap;

public class StoreCategoryAdapter extends RecyclerView.Adapter {

    private final Context mContext;
    private final ItemVisitor clickListener;
    private final SelectionListener toggleListener;
    private ArrayList<Object> items;

    /**
     * The initial empty map is replaced by the constructor argument.
     */
    private HashMap<String, String> descriptions = new HashMap<>();

    public StoreCategoryAdapter(Context mContext, final ArrayList<Object> items,
                                final GridLayoutManager layoutManager,
                                ItemVisitor clickListener,
                                SelectionListener toggleListener,
                                HashMap<String, String> descriptions) {

        this.mContext = mContext;
        this.clickListener = clickListener;
        this.toggleListener = toggleListener;
        this.items = items;
        this.descriptions = descriptions;

        // Example: with a span count of 3, a header returns 3 and fills a whole row, while each
        // item returns 1, so three items sit side by side.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return isHeader(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    /**
     * Any element that is not a CategoryEvent is treated as an item row.
     */
    private boolean isHeader(int position) {
        return items.get(position) instanceof CategoryEvent;
    }

    public void bindItem(CategoryViewHolder holder, int position) {
        // headers show a category with its toggle; items show its subcategories

        switch (holder.viewType) {
            case R.layout.store_category_list_item:
                final CategoryItem item = (CategoryItem) items.get(position);
                holder.subCategoryText.setText(Html.fromHtml(item.getName()));

                // An item with an empty name gets a white background.
                if (item.getName().equals(""))
                    holder.subCategoryLayout.setBackgroundResource(R.color.white);

                holder.view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.visit(item);
                    }
                });
                break;

            case R.layout.store_category_list_header:
                final CategoryEvent category = (CategoryEvent) items.get(position);
                holder.categoryText.setText(Html.fromHtml(category.getName()));

                // Looks up the description by the category's name and converts its HTML to plain
                // text.
                String description = Html.fromHtml(descriptions.get(category.getName())).toString();
                // Example: a 100-character description becomes its first 90 characters plus "...",
                // which is 93 in total. Text of up to 93 characters is kept whole.
                if (description.length() > 93)
                    description = description.substring(0, 90) + "...";

                // This is the only place the description and toggle are switched to visible, and
                // only for non-empty text; a recycled header with empty text hides them again.
                if (description.length() > 0) {
                    holder.descriptionText.setVisibility(View.VISIBLE);
                    holder.categoryToggle.setVisibility(View.VISIBLE);
                } else {
                    holder.descriptionText.setVisibility(View.GONE);
                    holder.categoryToggle.setVisibility(View.GONE);
                }

                holder.descriptionText.setText(description);

                holder.categoryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.visit(category);
                    }
                });

                // setChecked runs while the listener from this holder's previous bind is still
                // attached, so it can fire during layout. CategoryManager ignores calls made while
                // the RecyclerView is computing its layout.
                holder.categoryToggle.setChecked(category.expanded);
                holder.categoryToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                        toggleListener.onSelectionChanged(category, isChecked);
                    }
                });

                holder.descriptionText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the description flips the current state along the same path as
                        // the toggle. The toggle's checked state catches up when the header is
                        // rebound after the list refresh.
                        toggleListener.onSelectionChanged(category, !category.expanded);
                    }
                });
        }
    }

    public CategoryViewHolder createCategoryViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View view = null;


        // Only the two IDs returned by getItemViewType reach this switch.
        switch (viewType) {

            case R.layout.store_category_list_item:
                view = inflater.inflate(R.layout.store_category_list_item, parent, false);
                break;

            case R.layout.store_category_list_header:
                view = inflater.inflate(R.layout.store_category_list_header, parent, false);
                break;

        }

        return new CategoryViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position))
            return R.layout.store_category_list_header;
        else
            return R.layout.store_category_list_item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CategoryViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCategoryViewHolder(parent, viewType);
    }

    protected static class CategoryViewHolder extends RecyclerView.ViewHolder {


        RelativeLayout subCategoryLayout;
        TextView subCategoryText;
        TextView categoryText;
        TextView descriptionText;
        ToggleButton categoryToggle;
        /**
         * Stored so bindItem knows which set of fields was looked up. The fields of the other type
         * stay null.
         */
        int viewType;
        View view;

        public CategoryViewHolder(View view, int viewType) {
            super(view);

            this.viewType = viewType;
            this.view = view;

            // Only the views for this holder's type are looked up, because each layout contains
            // just its own IDs.
            if (viewType == R.layout.store_category_list_item) {
                subCategoryLayout = view.findViewById(R.id.store_category_list_item);
                subCategoryText = view.findViewById(R.id.store_subcategory_text_item);
            } else {
                categoryText = view.findViewById(R.id.store_category);
                categoryToggle = view.findViewById(R.id.store_category_toggle_button);
                descriptionText = view.findViewById(R.id.store_sub_category);
            }
        }
    }
}
