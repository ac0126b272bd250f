/*
 * Binds NoticeItem products into cards with an image, a name, a price pair, a discount badge and a
 * rental period, and hands a tapped product to the ItemVisitor. One constructor starts with its
 * own empty list that addProduct fills. The other uses the caller's list directly, which is how
 * CategorySectionAdapter supplies each section's products. Each optional field sets visibility in
 * both branches, so recycled cards do not keep a previous product's state.
 */
package com.synolix.psacademy.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.components.TextView;
import com.synolix.psacademy.listeners.ItemVisitor;
import com.synolix.psacademy.model.NoticeItem;
import com.synolix.psacademy.support.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreProductAdapter extends RecyclerView.Adapter {

    private List<NoticeItem> products;
    private Context mContext;
    private ItemVisitor clickListener;

    public StoreProductAdapter(Context context, ItemVisitor clickListener) {
        this.products = new ArrayList<>();
        this.mContext = context;
        this.clickListener = clickListener;
    }

    /**
     * The list is used as given, not copied, so the caller's later changes appear after the next
     * notify.
     */
    public StoreProductAdapter(Context context, List<NoticeItem> products, ItemVisitor clickListener) {
        this.mContext = context;
        this.products = products;
        this.clickListener = clickListener;
    }

    public void bindProduct(ProductViewHolder holder, int position) {

        final NoticeItem product = products.get(position);

        // The old image is cleared first. A null or empty URL leaves the image blank instead of
        // loading.
        holder.productImage.setImageDrawable(null);
        String url = product.getImageUrl();

        // load the product image
        if (url != null && !url.isEmpty()) {

            AppUtils.getImageLoader(mContext).displayImage(url.replaceAll(" ", "%20"), holder.productImage);

        }

        holder.productNameText.setText(Html.fromHtml(product.getProductName()));

        //set the pricing details
        String price = product.getPrice();

        String discountedPrice = product.getDiscountedPrice();

        // With a discounted price, price1 shows the struck-out regular price. Otherwise price1
        // turns INVISIBLE, which still takes up its space in the layout, and price2 shows the
        // regular price.
        if (discountedPrice != null && !discountedPrice.equals("") && !discountedPrice.isEmpty()) {

            holder.price1Text.setVisibility(View.VISIBLE);
            holder.price1Text.setText(price);
            holder.price2Text.setText(discountedPrice);
        } else {

            holder.price1Text.setVisibility(View.INVISIBLE);
            holder.price2Text.setText(price);
        }

        //setting the discount
        String discountText = product.getDiscount();
        // INVISIBLE keeps the badge's space when there is no discount. A null or empty value hides
        // it.
        if (discountText != null && !discountText.isEmpty()) {
            holder.discountText.setVisibility(View.VISIBLE);
            //if result is 45 show 45%
            discountText += "%";
            holder.discountText.setText(discountText);
        } else
            holder.discountText.setVisibility(View.INVISIBLE);


        //setting the rental period
        String rentalPeriodText = product.getRentalPeriod();

        // Unlike the badge, the rental period uses GONE, so the card closes up the space when
        // there is no period.
        if (rentalPeriodText != null && !rentalPeriodText.isEmpty()) {

            holder.rentalPeriodText.setVisibility(View.VISIBLE);
            holder.rentalPeriodText.setText(rentalPeriodText);

        } else
            holder.rentalPeriodText.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.visit(product);
            }
        });
    }

    public void addProduct(NoticeItem product) {
        products.add(product);
        // Each add rebinds every card, not just the new one.
        this.notifyDataSetChanged();
    }

    public ProductViewHolder createProductViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.store_category_product_item, parent, false);

        return new ProductViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindProduct((ProductViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createProductViewHolder(parent, viewType);
    }


    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        private TextView discountText;
        private TextView price1Text;
        private TextView price2Text;
        private ImageView productImage;
        private TextView productNameText;
        private TextView rentalPeriodText;

        public ProductViewHolder(View itemView) {
            super(itemView);

            this.productImage = itemView.findViewById(R.id.product_image_view);
            this.productNameText = itemView.findViewById(R.id.product_name_text_view);
            this.price1Text = itemView.findViewById(R.id.product_price_1_text_view);
            // The original price view is struck through, so it reads as the pre-discount price
            // next to price2.
            this.price1Text.setAddStrike(true);
            this.price2Text = itemView.findViewById(R.id.product_price_2_text_view);
            this.discountText = itemView.findViewById(R.id.product_up_to_percent_text_view);
            this.rentalPeriodText = itemView.findViewById(R.id.product_rental_period_text_view);
        }
    }
}
