/*
 * Draws the given drawable as a divider under each child of a RecyclerView that is currently laid
 * out. The divider spans the list's width inside its left and right padding. Only onDraw is
 * overridden, so no item offsets are added and the divider gets no space of its own between items.
 */
package com.synolix.psacademy.activity;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

class ItemDividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable divider;

    public ItemDividerDecoration(Drawable divider) {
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
            int top = child.getBottom() + params.bottomMargin;
            // The divider is as tall as the drawable's intrinsic height, measured from the child's
            // bottom plus its bottom margin; for example, a child ending at 100 with margin 4 and
            // a 2-pixel drawable gets bounds from 104 to 106.
            int bottom = top + divider.getIntrinsicHeight();
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }
}
