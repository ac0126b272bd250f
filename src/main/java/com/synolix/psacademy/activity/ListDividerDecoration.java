/*
 * Paints one divider drawable below each child of a RecyclerView that is currently laid out, from
 * the left padding edge to the width minus the right padding. Only onDraw is overridden, so items
 * receive no extra offsets and the divider is drawn in whatever gap the layout already leaves.
 */
package com.synolix.psacademy.activity;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ListDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ListDividerDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        super.onDraw(c, parent);

        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);

            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)
                    child.getLayoutParams();
            // The divider's top is the child's bottom plus its bottom margin, and its height is
            // the drawable's intrinsic height; a 100 bottom, 4 margin and 2-pixel drawable give
            // bounds from 104 to 106.
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
