/*
 * Feeds a RecyclerView with Session items, binding each row's cover image, optional name and
 * description text, an e-book download-status icon and a "new" label. Rows are read from books,
 * while the search filter reads allBooks. Filtering replaces books with the matched list and
 * toggles the no-result and find-more layouts that initViews finds in the hosting Activity. Clicks
 * open ZoomActivity for live streams when the network is up and otherwise go to the ItemListener,
 * as long clicks do. addBook and removeBook change the lists and redraw every row.
 */
package com.synolix.psacademy.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.R;
import com.synolix.psacademy.activity.ZoomActivity;
import com.synolix.psacademy.listeners.ItemListener;
import com.synolix.psacademy.model.Session;
import com.synolix.psacademy.support.AppUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BookListAdapter extends RecyclerView.Adapter implements Filterable {

    private Context mContext;
    /**
     * books is what the rows show. In the first two constructors it is the same object as allBooks
     * until a non-empty filter result replaces it with a new list; after that, addBook reaches
     * only the shown list.
     */
    private List<Session> books = new ArrayList<>();
    private List<Session> allBooks = new ArrayList<>();
    private LinearLayout noResultLayout;
    private LinearLayout findMoreLayout;
    private ItemListener listener;
    private int layoutId;
    /**
     * The layout mode string: "ListView" also binds name and description text and greys the
     * no-result text, while "GridView" turns that text white.
     */
    private String viewType;
    /**
     * Taken once at construction, so the "new" label is judged against the adapter's creation
     * time, not the moment a row is bound.
     */
    private Date currentTime;
    /**
     * The number of days after the publication date that a book still counts as new.
     */
    private int dayOffset = 3;

    public BookListAdapter(Context mContext, int layoutId, String viewType, ItemListener listener) {
        this.mContext = mContext;
        // The filter searches the same list that addBook fills.
        this.allBooks = books;
        this.layoutId = layoutId;
        this.viewType = viewType;
        this.listener = listener;
        currentTime = new Date();
        initViews();
    }

    public BookListAdapter(Context mContext, List<Session> books, int layoutId, String viewType, ItemListener listener) {
        this.mContext = mContext;
        this.books = books;
        this.allBooks = books;
        this.layoutId = layoutId;
        this.viewType = viewType;
        this.listener = listener;
        currentTime = new Date();
        initViews();
    }

    /**
     * Lets the caller give the filter a search list that is separate from the list first shown.
     */
    public BookListAdapter(Context mContext, List<Session> books, List<Session> allBooks, int layoutId, String viewType, ItemListener listener) {
        this.mContext = mContext;
        this.books = books;
        this.allBooks = allBooks;
        this.layoutId = layoutId;
        this.viewType = viewType;
        this.listener = listener;
        currentTime = new Date();
        initViews();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        return createBookViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindBook((BookViewHolder) holder, position);
    }

    /**
     * Reads from books, which may be a filtered list, so index is a position in the current
     * results.
     */
    public void bindBook(BookViewHolder holder, final int index) {
        final Session book = books.get(index);
        // Load cover image into bookImage
        AppUtils.getImageLoader(mContext).displayImage(book.getImageUrl().replaceAll(" ", "%20"), holder.bookImage);

        if (viewType.equals("ListView")) {
            holder.nameText.setText(Html.fromHtml(book.getName()));
            holder.detailsText.setText(Html.fromHtml(book.getDescription()));
        }

        // getProductType holds a type tag: "ebook" shows a download icon, "live_stream" opens
        // ZoomActivity on click. Other types keep the icon's space but hide it.
        if (!book.getProductType().equals("ebook")) {
            holder.depictionImage.setVisibility(View.INVISIBLE);
            // With the icon hidden, the label gets 12 pixels of left and right padding and keeps
            // its vertical padding.
            holder.newBookText.setPadding(12, holder.newBookText.getPaddingTop(), 12, holder.newBookText.getPaddingBottom());
        } else {
            holder.depictionImage.setVisibility(View.VISIBLE);
            final String productLink = book.getProductLink();
            // An e-book counts as downloaded when a local file named from its product link
            // exists.
            if (productLink != null && !productLink.isEmpty() && new File(AppUtils.getLocalFilePath(mContext, productLink)).exists()) {
                holder.depictionImage.setImageResource(R.drawable.success_icon);
            } else {
                holder.depictionImage.setImageResource(R.drawable.cloud_icon);
            }
        }

        // The "new" label is shown until dayOffset days after the publication date
        final String publicationDateString = book.getDateAdded();
        // A row without a date keeps whatever label visibility the recycled view already had.
        if (publicationDateString != null && !publicationDateString.isEmpty()) {
            try {
                // For example, with dayOffset 3 a book added at noon keeps the label until noon
                // three days later, and loses it once currentTime is after that.
                Date modifiedBookPublicationTime = addDays(publicationDateString, dayOffset);
                if (currentTime.after(modifiedBookPublicationTime)) {
                    holder.newBookText.setVisibility(View.GONE);
                } else {
                    holder.newBookText.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                // A failure is only printed, which also leaves the label as it was.
                e.printStackTrace();
            }
        }
    }

    public BookViewHolder createBookViewHolder(final ViewGroup parent, int viewType) {
        // Each row is inflated from layoutId and is not attached to parent at once, because
        // RecyclerView adds it itself.
        View cellView = LayoutInflater.from(parent.getContext())
                .inflate(layoutId, parent, false);
        return new BookViewHolder(cellView);
    }

    public void addBook(Session book) {
        // Appends to books only; notifyDataSetChanged redraws every row rather than just the
        // inserted one.
        books.add(book);
        notifyDataSetChanged();
    }

    public void removeBook(Session book) {
        final String productId = book.getProductId();
        // Iterates over a copy so removing from books does not break the loop; every entry with
        // the same product id is removed, from what the filter searches too.
        for (Session entry : new ArrayList<>(books)) {
            // Needs every entry in books to have a non-null product id.
            if (entry.getProductId().equals(productId)) {
                books.remove(entry);
                allBooks.remove(entry);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public List<Session> getBooks() {
        // Returns the live list, not a copy, so changes made through it show only after a notify
        // call.
        return books;
    }
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                String query = constraint.toString();
                // An empty query returns allBooks itself; otherwise a new list of matches is
                // built.
                if (query.isEmpty() || constraint.length() <= 0) {
                    results.values = allBooks;
                    results.count = allBooks.size();
                } else {
                    List<Session> filterResult = new ArrayList<>();
                    for (Session book : allBooks) {
                        // The name match ignores case, but the description match uses the
                        // constraint as typed. For the query "java", a name "Java Basics" matches,
                        // while a description containing only "Java" does not.
                        if (book.getName().toLowerCase().contains(query.toLowerCase()) ||
                                book.getDescription().contains(constraint)) {
                            filterResult.add(book);
                        }
                    }
                    results.values = filterResult;
                    results.count = filterResult.size();
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The query is stored only when one of the two panels is shown; otherwise the
                // empty string is stored.
                String searchQueryText = "";
                // Zero matches in a non-empty catalogue shows the no-result panel. One or two
                // matches show the find-more panel, so a query matching exactly 2 books offers to
                // find more. Three or more matches, or an empty catalogue, hide both.
                if (results.count <= 0 && allBooks.size() > 0) {
                    noResultLayout.setVisibility(View.VISIBLE);
                    findMoreLayout.setVisibility(View.GONE);
                    searchQueryText = constraint.toString();
                }  else if (results.count > 0 && results.count <= 2 && allBooks.size() > 0) {
                    findMoreLayout.setVisibility(View.VISIBLE);
                    noResultLayout.setVisibility(View.GONE);
                    searchQueryText = constraint.toString();
                } else {
                    findMoreLayout.setVisibility(View.GONE);
                    noResultLayout.setVisibility(View.GONE);
                }

                AppUtils.setSearchQuery(searchQueryText);
                // Rows now read from the result list; after an empty query this is allBooks itself
                // again.
                books = (ArrayList<Session>) results.values;
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds one row's views and routes its clicks, reading books at click time so the item matches
     * the current filter.
     */
    public class BookViewHolder extends RecyclerView.ViewHolder {

        ImageView bookImage;
        ImageView depictionImage; // Download status for e-books
        TextView nameText;
        TextView newBookText;
        TextView detailsText;


        public BookViewHolder(final View itemView) {
            super(itemView);
            this.bookImage = itemView.findViewById(R.id.book_image);
            this.depictionImage = itemView.findViewById(R.id.book_depiction);
            this.nameText = itemView.findViewById(R.id.name);
            this.detailsText = itemView.findViewById(R.id.details);
            this.newBookText = itemView.findViewById(R.id.new_book_text_view);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    // A row with no adapter position, as during a pending update, ignores the
                    // click.
                    if (position != RecyclerView.NO_POSITION) {
                        if (books.get(position).getProductType().equals("live_stream")) {
                            if (AppUtils.isNetworkAvailable(mContext)) {
                                Intent launchZoom = new Intent(mContext, ZoomActivity.class);
                                // The Session goes in as an extra, so it must be Serializable or
                                // Parcelable for putExtra to accept it.
                                launchZoom.putExtra("item", books.get(position));
                                mContext.startActivity(launchZoom);
                            } else {
                                AppUtils.showNoInternetMessage(mContext);
                            }
                        } else {
                            listener.onItemClick(books.get(position), itemView);
                        }
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemLongClick(books.get(position), itemView);
                    }
                    // Returning true consumes the long press, so no normal click follows it.
                    return true;
                }
            });
        }
    }

    /**
     * Parses dateStr as "yyyy-MM-dd HH:mm:ss" in the default locale and time zone, then adds the
     * given number of calendar days.
     */
    public Date addDays(String dateStr, int days) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd " +
                "HH:mm:ss", Locale.getDefault());
        Date date = null;
        Calendar cal = Calendar.getInstance();
        try {
            date = sdf.parse(dateStr);
            cal.setTime(date);
        } catch (ParseException e) {
            // If parsing fails, the calendar keeps the current time, so the result is now plus
            // days and the book still shows as new.
            e.printStackTrace();
        }
        cal.add(Calendar.DATE, days); //minus number would decrement the days
        return cal.getTime();
    }

    /**
     * Needs mContext to be an Activity whose layout holds these views; the no-result panel is
     * looked up inside library_flipper.
     */
    public void initViews() {
        try {
            noResultLayout = ((Activity) mContext).findViewById(R.id.library_flipper).findViewById(R.id.search_results_no_books_found);
            findMoreLayout = ((Activity) mContext).findViewById(R.id.search_find_more_books_layout);
            if (viewType.equals("ListView")) {
                ((TextView) noResultLayout.findViewById(R.id.no_result_found_text)).setTextColor(Color.parseColor("#959393"));
                ((TextView) noResultLayout.findViewById(R.id.no_result_found_sub_text)).setTextColor(Color.parseColor("#959393"));
            } else if (viewType.equals("GridView")) {
                ((TextView) noResultLayout.findViewById(R.id.no_result_found_text)).setTextColor(Color.WHITE);
                ((TextView) noResultLayout.findViewById(R.id.no_result_found_sub_text)).setTextColor(Color.WHITE);
            }
        } catch (NullPointerException npe) {
            // Any failure, such as a context that is not an Activity or a missing view, is only
            // printed, and the two layout fields keep their earlier values.
            npe.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
