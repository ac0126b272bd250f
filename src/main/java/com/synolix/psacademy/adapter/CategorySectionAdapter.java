/*
 * Shows a vertical list of product groups. Each row has a title, a "Top Sold" line, a horizontal
 * nested product list and a view-all button that opens the group's URL. Sections are appended
 * through addSection. Each bind gives the row's nested list a new StoreProductAdapter built on
 * that section's products. All nested lists share one RecycledViewPool, so product item views can
 * be reused across rows. onCreateViewHolder and onBindViewHolder only delegate to
 * createSectionViewHolder and bindSection.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.Button;
import com.synolix.psacademy.components.TextView;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.ProductGroup;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

public class CategorySectionAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<ProductGroup> sections;

    /**
     * Shared by every row's nested RecyclerView, so product views scrolled out of one row can be
     * reused in another.
     */
    private RecyclerView.RecycledViewPool recycledPool;
    private ItemVisitor clickListener;

    public CategorySectionAdapter(Context context, ItemVisitor clickListener) {

        this.mContext = context;
        this.sections = new ArrayList<>();
        this.recycledPool = new RecyclerView.RecycledViewPool();
        this.clickListener = clickListener;
    }

    /**
     * Rebinding a recycled row replaces its nested adapter, so the inner list always shows the
     * products of the section at this position.
     */
    public void bindSection(final SectionViewHolder holder, int position) {

        final ProductGroup section = sections.get(position);
        String category = section.getCategoryName();

        //setting products list for the given category
        category = Html.fromHtml(category).toString();
        holder.titleText.setText(category);
        holder.descriptionText.setText("Top Sold " + category);


        // The shared pool is set before the adapter, so the new adapter's views come from and
        // return to the common pool.
        holder.productsRecycler.setRecycledViewPool(recycledPool);
        StoreProductAdapter adapter = new StoreProductAdapter(mContext,
                section.getProducts(),
                clickListener);
        holder.productsRecycler.setAdapter(adapter);

        // hide the view all button in case
        // of less than 6 products in the list

        if (section.getProducts().size() <= 5)
            holder.viewAllButton.setVisibility(View.GONE);
        else
            holder.viewAllButton.setVisibility(View.VISIBLE);

        holder.viewAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // retrieve the url associated with the current view holder
                String productListUrl = sections.get(holder.getAdapterPosition()).getUrl();
                if (productListUrl == null || productListUrl.equals(""))
                    return;

                // The URL opens only when the network is available. Each open is tracked with the
                // customer id read from session preferences. Otherwise the no-internet message is
                // shown.
                if (AppUtils.isNetworkAvailable(mContext)) {
                    AppUtils.openUrl(mContext, productListUrl);
                    AppUtils.trackEvent("Store_View_All_Button", "",
                            SessionPrefs.getInstance(mContext).get("CUSTOMER_ID"));

                } else {
                    AppUtils.showNoInternetMessage(mContext);
                }
            }
        });
    }

    public void addSection(ProductGroup section) {
        sections.add(section);
        // Notifying only the last index animates just the new row instead of rebinding the whole
        // list.
        notifyItemInserted(sections.size() - 1);
    }

    public SectionViewHolder createSectionViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_category_product_view, parent, false);

        return new SectionViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSection((SectionViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createSectionViewHolder(parent, viewType);
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView descriptionText;
        private Button viewAllButton;

        private RecyclerView productsRecycler;
        /**
         * Each holder builds its own horizontal layout manager, because RecyclerView does not
         * allow one layout manager to be attached to two lists at once.
         */
        private LinearLayoutManager layoutManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.HORIZONTAL,
                false);

        public SectionViewHolder(View itemView) {
            super(itemView);

            this.titleText = itemView.findViewById(R.id.category_title_text_view);
            this.descriptionText = itemView.findViewById(R.id.category_description_text_view);
            this.viewAllButton = itemView.findViewById(R.id.view_all_button);

            this.productsRecycler = itemView.findViewById(R.id.category_products_recycler_view);
            this.productsRecycler.setHasFixedSize(true);
            // With nested scrolling off, the inner horizontal list does not take part in the outer
            // list's vertical scrolling.
            this.productsRecycler.setNestedScrollingEnabled(false);
            this.productsRecycler.setLayoutManager(layoutManager);
            this.productsRecycler.setItemAnimator(new DefaultItemAnimator());
        }
    }
}
