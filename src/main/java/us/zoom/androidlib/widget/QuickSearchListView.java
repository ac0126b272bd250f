/*
 * A ListView with only the (Context, AttributeSet) constructor used when inflating from layout
 * XML, plus an adapter base whose subclasses must name each item's sort key.
 */
package us.zoom.androidlib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.BaseAdapter;
import android.widget.ListView;

/**
 * A list whose rows are found by a sort key.
 */
public class QuickSearchListView extends ListView {

    public QuickSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The adapter names the key each row is sorted and searched by.
     */
    public static abstract class QuickSearchListDataAdapter extends BaseAdapter {
        public abstract String getItemSortKey(Object item);
    }
}
