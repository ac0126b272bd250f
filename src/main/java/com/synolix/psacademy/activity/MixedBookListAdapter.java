/*
 * Feeds one vertical RecyclerView with book rows and, once any product exists, a single extra row
 * holding a nested horizontal list of those products. getItemViewType picks the slot of that extra
 * row, and onBindViewHolder shifts later positions back by one to find the right book. The
 * products list is handed by reference to a fresh RecommendedProductAdapter on each bind of the
 * extra row, so addProduct followed by notifyDataSetChanged refreshes both lists. Tapping a book
 * opens its product URL in WebViewActivity and records a tracking event with the stored customer
 * id; the context must therefore be an Activity.
 */
package com.synolix.psacademy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.model.Book;
import com.synolix.psacademy.model.Product;
import com.synolix.psacademy.support.AppUtils;
import com.synolix.psacademy.support.SessionPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for showing mixed rows content (books, products)
 */
class MixedBookListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HORIZONTAL_ROW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE     = 1;
    private final int rowLayoutId = R.layout.recommendation_horizontal_recycler_book_list;
    private final int bookLayoutId = R.layout.books_list;
    /**
     * Used for inflation, image loading and starting activities; the click handler casts it to
     * Activity.
     */
    private Context mContext;

    private RecommendedProductAdapter rowAdapter;
    private List<Book> books;
    /**
     * Read once from SessionPrefs under "CUSTOMER_ID" and sent with every click event.
     */
    private String customerId;
    /**
     * Starts empty, so the recommendations row appears only after the first addProduct call.
     */
    List<Product> products = new ArrayList<Product>();


    public MixedBookListAdapter(Context context, List<Book> books) {
        this.mContext = context;
        this.books = books;
        customerId = SessionPrefs.getInstance(context).get("CUSTOMER_ID");
    }

    /**
     * Each add triggers a full rebind, so the recommendations row is recreated with the latest
     * product list.
     */
    public void addProduct(Product product) {
        products.add(product);
        notifyDataSetChanged();
    }

    public void addBook(Book book) {
        books.add(book);
        notifyDataSetChanged();
    }

    /**
     * The recommendations row is added to the books' rows once there are products, so the count is
     * the number of books plus one.
     */
    @Override
    public int getItemCount() {
        return products.size() > 0 ? books.size() + 1 : books.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The else pairs with the inner if, so with no products every position is a book. With
        // products and 15 books, position 9 (the tenth row) is the recommendations row. With 6
        // books it is the last position, 6, after the books. With exactly 10 books it is 10.
        if (products.size() > 0)
            if (books.size() > 10)
                return position == 9 ? HORIZONTAL_ROW_TYPE : ITEM_VIEW_TYPE;
            else if (position == books.size())
                return HORIZONTAL_ROW_TYPE;

        return ITEM_VIEW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Switches on the holder's own type, which onCreateViewHolder fixed from getItemViewType
        // for this position.
        switch (viewHolder.getItemViewType()) {
            case HORIZONTAL_ROW_TYPE:
                HorizontalRowViewHolder horizontalRowViewHolder = (HorizontalRowViewHolder) viewHolder;
                // The new adapter wraps the same products list object, not a copy, so later
                // additions are visible after the next rebind.
                rowAdapter = new RecommendedProductAdapter(mContext, products);
                horizontalRowViewHolder.rowRecycler.setAdapter(rowAdapter);
                break;
            // With products and 15 books, position 8 reads book 8, position 10 reads book 9 and
            // position 15 reads book 14; with no products, getItemViewType(9) is the item type and
            // positions map straight to books.
            case ITEM_VIEW_TYPE:
                // Positions after a recommendations row at position 9 are one past their book index.
                final Book book = books.get(position > 9 && getItemViewType(9) == HORIZONTAL_ROW_TYPE ? position - 1 : position);
                BookViewHolder bookViewHolder = (BookViewHolder) viewHolder;

                String imageUrl = book.getImageUrl();
                // Replacing space with %20 to make url correct
                AppUtils.getImageLoader(mContext).displayImage(imageUrl.replaceAll(" ", "%20"), bookViewHolder.coverImage);
                // Name and author are parsed as HTML, so markup or entities in them render as
                // formatted text.
                bookViewHolder.titleView.setText(Html.fromHtml(book.getName()));
                bookViewHolder.authorView.setText(Html.fromHtml(book.getAuthor()));
                bookViewHolder.rentalPeriodView.setText(book.getRentalPeriod());
                bookViewHolder.oldPriceView.setText(book.getPrice());
                bookViewHolder.priceView.setText(book.getSpecialPrice());
                String rentalPeriod = book.getRentalPeriod();
                String oldPrice = book.getPrice();
                String price = book.getSpecialPrice();
                // A missing or empty rental period hides the view; a value such as "30 days" is
                // shown as "(30 days)".
                if (rentalPeriod == null || rentalPeriod.isEmpty() || rentalPeriod.equals("")) {
                    bookViewHolder.rentalPeriodView.setVisibility(View.GONE);
                } else {
                    bookViewHolder.rentalPeriodView.setText("(" + rentalPeriod + ")");
                    bookViewHolder.rentalPeriodView.setVisibility(View.VISIBLE);
                }
                // Without a special price, the struck-out old price is hidden and the regular
                // price moves into the main price view; with both, the old price is shown struck
                // through next to the special price.
                if (price == null || price.equals("") || price.isEmpty()) {
                    bookViewHolder.oldPriceView.setVisibility(View.GONE);
                    bookViewHolder.priceView.setText(oldPrice);
                } else {
                    bookViewHolder.oldPriceView.setVisibility(View.VISIBLE);
                    bookViewHolder.oldPriceView.setText(oldPrice);
                    bookViewHolder.priceView.setText(price);
                }
                // The listener captures this bind's book, so a recycled holder gets a fresh
                // listener on each bind.
                bookViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // setFlags replaces any flags first, then NEW_TASK is added on top of
                        // CLEAR_TOP.
                        Intent intent = new Intent(mContext, WebViewActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("web_url", book.getProductUrl());
                        Activity activity = (Activity) mContext;
                        activity.startActivity(intent);
                        // Adds NO_HISTORY to the calling activity's own intent after the web view
                        // is started.
                        activity.getIntent().addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        Log.i("Recommended Product View", "Name: " + book.getName() + "\nUrl: " + book.getProductUrl());
                        AppUtils.trackEvent(mContext, "Recommended_Product", book.getProductId(), customerId);
                    }
                });
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        switch (viewType) {
            case HORIZONTAL_ROW_TYPE:
                return new HorizontalRowViewHolder(LayoutInflater.from(viewGroup.getContext())
                        .inflate(rowLayoutId, viewGroup, false));
            case ITEM_VIEW_TYPE:
                return new BookViewHolder(LayoutInflater.from(mContext).inflate(bookLayoutId, viewGroup, false));
        }
        // getItemViewType only ever yields the two handled types, so this return is not reached in
        // practice.
        return null;
    }

    /**
     * View Holder for displaying the horizontal row of recommended products
     */
    private class HorizontalRowViewHolder extends RecyclerView.ViewHolder {
        RecyclerView rowRecycler;

        public HorizontalRowViewHolder(View view) {
            super(view);
            // Set up once per holder: a horizontal linear layout manager with fixed size, so each
            // bind only has to swap in an adapter.
            rowRecycler = view.findViewById(R.id.rvHorizontalRow);
            rowRecycler.setLayoutManager(new LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false));
            rowRecycler.setHasFixedSize(true);
        }
    }

    /**
     * View Holder for displaying a single book
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {
        private TextView rentalPeriodView;
        private LinearLayout itemLayout;
        private RelativeLayout priceDetails;
        private ImageView coverImage;
        private TextView titleView;
        private TextView authorView;
        private TextView oldPriceView;
        private TextView priceView;

        public BookViewHolder(View itemView) {
            super(itemView);
            rentalPeriodView = itemView.findViewById(R.id.book_rental_period);
            oldPriceView = itemView.findViewById(R.id.book_price_1);
            ((com.synolix.psacademy.components.TextView)oldPriceView).setAddStrike(true);
            priceView = itemView.findViewById(R.id.book_price_2);
            itemLayout = itemView.findViewById(R.id.linearView);
            priceDetails = itemView.findViewById(R.id.book_price_details);
            // The price block is forced visible for every book row, whatever the layout's default
            // is.
            priceDetails.setVisibility(View.VISIBLE);
            coverImage = itemView.findViewById(R.id.book_list_image);
            titleView = itemView.findViewById(R.id.book_list_name);
            authorView = itemView.findViewById(R.id.book_list_author);
        }
    }
}
