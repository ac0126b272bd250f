/*
 * Lists recommended products with an image, a shortened name and a price pair. A tap on a row
 * hands the product to the ItemVisitor. Products arrive one at a time through addRecommendation,
 * and each call refreshes the whole list. The holder enables strike-through on the first price
 * view, so when a discounted price exists the original price shows struck out next to it.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.MenuEvent;
import com.synolix.psacademy.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class RecommendationAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<MenuEvent> recommendations;
    private ItemVisitor clickListener;

    public RecommendationAdapter(Context context, ItemVisitor clickListener) {
        this.mContext = context;
        this.recommendations = new ArrayList<>();
        this.clickListener = clickListener;
    }

    public void bindRecommendation(RecommendationViewHolder holder, int position) {

        // Declared final so the click listener below captures the product bound at this moment.
        final MenuEvent product = recommendations.get(position);

        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.visit(product);
            }
        });



        // Clearing the drawable first keeps a recycled row from showing the previous product's
        // image while the new one loads.
        holder.productImage.setImageDrawable(null);
        String url = product.getImageUrl();

        // load the product image
        AppUtils.getImageLoader(mContext).displayImage(url.replaceAll(" ", "%20"), holder.productImage);

        String name = Html.fromHtml(product.getName()).toString();

        // Example: a 35-character name becomes its first 27 characters plus "...", which is 30 in
        // total. A name of exactly 30 characters is left unchanged.
        if (name.length() > 30)
            name = name.substring(0, 27) + "...";

        holder.productNameText.setText(name);

        //set the pricing details
        String price = product.getPrice();

        String discountedPrice = product.getDiscountedPrice();

        // With a discounted price, price1 shows the struck-out regular price and price2 the
        // discounted one. Without it, price1 is removed from the layout and price2 shows the
        // regular price.
        if (discountedPrice != null && !discountedPrice.isEmpty() && !discountedPrice.equals("")) {

            holder.price1Text.setVisibility(View.VISIBLE);
            holder.price1Text.setText(price);
            holder.price2Text.setText(discountedPrice);
        } else {

            holder.price1Text.setVisibility(View.GONE);
            holder.price2Text.setText(price);
        }
    }

    public void addRecommendation(MenuEvent product) {
        recommendations.add(product);
        // Each add rebinds every row, not just the new one.
        notifyDataSetChanged();
    }

    public RecommendationViewHolder createRecommendationViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_recommendation_list, parent, false);

        return new RecommendationViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return recommendations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindRecommendation((RecommendationViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createRecommendationViewHolder(parent, viewType);
    }

    public class RecommendationViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout itemLayout;
        public ImageView productImage;
        public TextView productNameText;
        public TextView price1Text;
        public TextView price2Text;

        public RecommendationViewHolder(View view) {
            super(view);

            this.itemLayout = view.findViewById(R.id.recommendation_item);
            this.productImage = view.findViewById(R.id.product_image);
            this.productNameText = view.findViewById(R.id.product_name);
            this.price1Text = view.findViewById(R.id.product_price_1);
            ((com.synolix.psacademy.components.TextView) this.price1Text).setAddStrike(true);
            this.price2Text = view.findViewById(R.id.product_price_2);
        }
    }
}
