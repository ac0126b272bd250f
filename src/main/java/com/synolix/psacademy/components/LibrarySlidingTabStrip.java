/*
 * Holds one TextView per tab inside a LinearLayout, the single child of a HorizontalScrollView,
 * and draws the underline itself in onDraw. setViewPager registers a page listener that records
 * the pager's scroll position and offset, scrolls the strip to keep the moving tab in view,
 * restyles tabs on selection and forwards every callback to the optional delegate. Tab i stands
 * for page i. Names and pager can be set in either order, since both end in updateTabStyles.
 */
package com.synolix.psacademy.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.synolix.psacademy.R;

import java.util.List;

/**
 * A scrolling row of tab titles over a ViewPager. A tap selects the tab's page; the selected title
 * is highlighted and underlined, and the underline follows the pager while it scrolls.
 */
public class LibrarySlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint();
    /**
     * Underline thickness: 3dp converted to pixels.
     */
    private final int indicatorHeight;
    private ViewPager pager;
    private ViewPager.OnPageChangeListener delegatePageListener;
    private Typeface typeface;
    private int typefaceStyle = Typeface.NORMAL;
    /**
     * Changes only in onPageSelected, while scrollPosition follows the page at the left of an
     * ongoing drag. The underline follows scrollPosition; the text colour follows this field.
     */
    private int selectedPosition;
    private int scrollPosition;
    /**
     * Fraction from 0 to 1 of the way from scrollPosition's page to the next one.
     */
    private float scrollOffset;

    public LibrarySlidingTabStrip(Context context) {
        this(context, null);
    }

    public LibrarySlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LibrarySlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stretches the container to the strip's width, so tabs that fit share the space through
        // their weights.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // Without this the view skips onDraw and the underline would never be drawn.
        setWillNotDraw(false);
        if (getBackground() == null) {
            // Applies a default colour only when the layout gave no background.
            setBackgroundColor(getResources().getColor(R.color.action_bar_background));
        }
        indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
        indicatorPaint.setColor(0xFF1E88E5);
        tabsContainer = new LinearLayout(context);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setTabNames(List<String> tabNames) {
        // Old tabs are dropped; each new tab's click handler captures its own index.
        tabsContainer.removeAllViews();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabNames.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(tabNames.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (pager != null) {
                        pager.setCurrentItem(position);
                    }
                }
            });
            // Weight 1 with WRAP_CONTENT splits spare width evenly when the tabs fit; when they
            // don't fit, the strip scrolls.
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, 1f));
        }
        updateTabStyles();
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Starts in line with the pager's current page without waiting for a scroll callback.
        selectedPosition = scrollPosition = pager.getCurrentItem();
        scrollOffset = 0;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                scrollPosition = position;
                scrollOffset = positionOffset;
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    // Keeps the moving tab about a third of the way in from the left edge.
                    // Example: tab left 400, width 200, offset 0.5, strip width 900 gives 400 +
                    // 100 − 300 = 200.
                    smoothScrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
                }
                // Redraws the underline at the new offset.
                invalidate();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                if (delegatePageListener != null) {
                    delegatePageListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (delegatePageListener != null) {
                    delegatePageListener.onPageScrollStateChanged(state);
                }
            }
        });
        updateTabStyles();
    }

    /**
     * Hears the pager's page changes after the strip has handled them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * The style applies to every tab. With a null typeface, TextView uses the default font in that
     * style.
     */
    public void setTypeface(Typeface typeface, int style) {
        this.typeface = typeface;
        this.typefaceStyle = style;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTypeface(typeface, typefaceStyle);
            // Readable on the blue bar behind the strip; the selected title in yellow.
            tab.setTextColor(i == selectedPosition ? 0xFFFFEB3B : 0xFFE3F2FD);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // No tab exists at that index (for example before setTabNames), so nothing is drawn.
        View tab = tabsContainer.getChildAt(scrollPosition);
        if (tab == null) {
            return;
        }
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(scrollPosition + 1);
        if (next != null && scrollOffset > 0f) {
            // Interpolates towards the next tab. Example: a tab at 0–200 and the next at 200–350
            // with offset 0.25 give an underline from 50 to 237.5.
            left += scrollOffset * (next.getLeft() - left);
            right += scrollOffset * (next.getRight() - right);
        }
        int height = getHeight();
        // Drawn along the bottom edge of the strip.
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }
}
