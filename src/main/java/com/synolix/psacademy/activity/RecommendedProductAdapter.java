/*
 * Backs a horizontal RecyclerView of recommended products, one card per entry of the list it was
 * given. Each card shows the product image, name and prices, using the special price when present
 * and striking through the regular one. Tapping a card opens the product URL in WebViewActivity
 * and logs a tracking event with the customer id read from SessionPrefs, so the context must be an
 * Activity.
 */
package com.synolix.psacademy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.model.Product;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.List;

/**
 * Adapter for showing recommended products in a horizontal list
 */
class RecommendedProductAdapter extends RecyclerView.Adapter {


    private Context mContext;
    private String customerId;
    private List<Product> products;

    /**
     * The list is kept by reference; the adapter shows whatever it holds when RecyclerView next
     * asks for items.
     */
    public RecommendedProductAdapter(Context context, List<Product> products) {
        this.products = products;
        this.mContext = context;
        customerId = SessionPrefs.getInstance(context).get("CUSTOMER_ID");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The view type is ignored: every item uses the same card layout.
        return createItemView(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Safe to cast because createItemView only ever produces ProductViewHolder instances.
        bindItem((ProductViewHolder)holder,position);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    public ProductViewHolder createItemView(ViewGroup aParent, int aViewType){
        // Inflated with attachToRoot false so RecyclerView can attach and recycle the card itself.
        final View itemView= LayoutInflater.from(mContext).inflate(R.layout.recommendation_horizontal_list_item, aParent, false);
        return new ProductViewHolder(itemView);
    }

    public void bindItem(final ProductViewHolder aHolder, int aPosition){
        final Product product = products.get(aPosition);
        String imageUrl = product.getImageUrl();
        // Replacing space with %20 to make url correct
        AppUtils.getImageLoader(mContext).displayImage(imageUrl.replaceAll(" ", "%20"), aHolder.coverImage);
        aHolder.nameView.setText(product.getName());
        aHolder.oldPriceView.setText(product.getPrice());
        aHolder.priceView.setText(product.getSpecialPrice());
        // ORs the strike-through flag into the existing paint flags, so other flags on the view
        // are kept.
        aHolder.oldPriceView.setPaintFlags(aHolder.oldPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        String oldPrice = product.getPrice();
        String price = product.getSpecialPrice();
        // No special price hides the old price view and shows the regular price as the main price;
        // otherwise both prices are shown.
        if (price == null || price.equals("") || price.isEmpty()) {
            aHolder.oldPriceView.setVisibility(View.GONE);
            aHolder.priceView.setText(oldPrice);
        }
        else {
            aHolder.oldPriceView.setVisibility(View.VISIBLE);
            aHolder.oldPriceView.setText(oldPrice);
            aHolder.priceView.setText(price);
        }

        aHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // CLEAR_TOP is set first and replaces any flags, then NEW_TASK is added.
                Intent intent = new Intent(mContext, WebViewActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("web_url", product.getProductUrl());
                // Fails with a ClassCastException if the adapter was built with a non-Activity
                // context.
                Activity activity = (Activity) mContext;
                activity.startActivity(intent);
                activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                Log.i("Recommended Product View", "Name: " + product.getName() + "\nUrl: " + product.getProductUrl());
                // Records the click under "Recommended_Product" with the product id and the
                // customer id read at construction.
                AppUtils.trackEvent(mContext, "Recommended_Product", product.getProductId(), customerId);
            }
        });
    }




    /**
     * Holds the card's views, looked up once so that binding does not search the view tree again.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder{

        private ImageView coverImage;
        private TextView nameView;
        private TextView oldPriceView;
        private TextView priceView;
        private LinearLayout itemLayout;

        public ProductViewHolder(View itemView){
            super(itemView);
            itemLayout=itemView.findViewById(R.id.linearViewhorozontal);
            coverImage = itemView.findViewById(R.id.rv_Horizontalimage);
            nameView = itemView.findViewById(R.id.tv_HorizontalName);
            oldPriceView=itemView.findViewById(R.id.tv_HorizontalpriceOne);
            priceView=itemView.findViewById(R.id.tv_HorizontalpriceTwo);
        }
    }
}
