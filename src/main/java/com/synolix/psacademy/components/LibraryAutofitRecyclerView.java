/*
 * Picks its own layout manager: a LinearLayoutManager in list mode, or a GridLayoutManager in grid
 * mode. In grid mode the span count is recomputed from the measured width on every measure pass.
 * The mode is read once at construction and can be switched later with useListLayout and
 * useGridLayout. listLayout records which manager is set, so onMeasure only casts to
 * GridLayoutManager in grid mode.
 */
package com.synolix.psacademy.components;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.synolix.psacademy.support.AppUtils;

/**
 * The library's book list: one column in list mode, or as many columns of about 120dp as the width
 * holds in grid mode. It starts in the saved view mode.
 */
public class LibraryAutofitRecyclerView extends RecyclerView {

    private final int columnWidth;
    private boolean listLayout;

    public LibraryAutofitRecyclerView(Context context) {
        this(context, null);
    }

    public LibraryAutofitRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibraryAutofitRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // 120dp in pixels; e.g. at density 3 this is 360px.
        columnWidth = (int) (120 * getResources().getDisplayMetrics().density);
        if ("ListView".equals(AppUtils.getViewMode())) {
            useListLayout();
        } else {
            useGridLayout();
        }
    }

    public void useListLayout() {
        listLayout = true;
        setLayoutManager(new LinearLayoutManager(getContext()));
    }

    public void useGridLayout() {
        listLayout = false;
        // Before the first measure the width is 0, giving 1 column; onMeasure corrects this on the
        // next pass.
        setLayoutManager(new GridLayoutManager(getContext(), spanCount(getMeasuredWidth())));
    }

    private int spanCount(int width) {
        // Example: 1080px / 360px gives 3 columns. Widths narrower than one column still give 1,
        // because a grid needs at least one span.
        return Math.max(1, width / columnWidth);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        // Runs after super.onMeasure so getMeasuredWidth returns the width just measured.
        if (!listLayout) {
            ((GridLayoutManager) getLayoutManager()).setSpanCount(spanCount(getMeasuredWidth()));
        }
    }
}
