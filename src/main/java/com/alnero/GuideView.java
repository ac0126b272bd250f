/*
 * Draws one guide step as a full-window overlay. The Builder checks its inputs and constructs the
 * view, and show adds it to the activity's decor view. onMeasure then locates the target and
 * places the text box above or below it, and onDraw dims everything around the target. Every way
 * out goes through dismiss, which removes the overlay first and then reports to the callback, so
 * the host can chain steps by building the next one from that callback.
 */
package com.alnero;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alnero.callback.GuideCallback;
import com.alnero.layout.ClickArea;
import com.alnero.layout.Placement;

/**
 * One step of a guide: dims the screen except the target view and shows the step's text with
 * Previous, Close and Next. Any of them removes the step and tells the callback how it ended.
 */
public class GuideView extends FrameLayout
{
    /**
     * The view being pointed at; its window position is read again on every measure pass rather
     * than stored once.
     */
    private final View targetView;
    private final Placement placement;
    private final ClickArea clickArea;
    private final GuideCallback callback;
    private final LinearLayout contentBox;
    private final Paint dimPaint = new Paint();
    private final Paint framePaint = new Paint();
    /**
     * Target bounds in this overlay's own coordinates, set in onMeasure and read by onDraw.
     */
    private final Rect targetRect = new Rect();
    /**
     * 16 dp in pixels, e.g. 32 px at density 2. It serves as the box's side margins, its padding
     * and its gap from the target.
     */
    private final int margin;

    private GuideView(Context context, View targetView, String contentText, Placement placement,
                      ClickArea clickArea, GuideCallback callback)
    {
        super(context);
        this.targetView = targetView;
        this.placement = placement;
        this.clickArea = clickArea;
        this.callback = callback;
        margin = (int) (16 * getResources().getDisplayMetrics().density);
        // ViewGroups skip onDraw by default; without this line the dim and the frame would never
        // be drawn.
        setWillNotDraw(false);
        dimPaint.setColor(0xB3000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        // A two dp stroke, e.g. 3 px at density 1.5.
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);

        contentBox = new LinearLayout(context);
        contentBox.setOrientation(LinearLayout.VERTICAL);
        contentBox.setBackgroundColor(Color.WHITE);
        contentBox.setPadding(margin, margin, margin, margin / 2);
        // A clickable box takes the taps that land on it, so tapping the text does not reach the
        // overlay's own listener and end the step.
        contentBox.setClickable(true);

        TextView text = new TextView(context);
        text.setTextColor(Color.BLACK);
        text.setText(contentText);
        contentBox.addView(text);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        // The flags passed are (previous, closed): Previous reports true/false, Close false/true
        // and Next false/false.
        buttons.addView(createButton("Previous", true, false));
        buttons.addView(createButton("Close", false, true));
        buttons.addView(createButton("Next", false, false));
        contentBox.addView(buttons);

        // Full width less the side margins; gravity and the vertical margins are filled in by
        // onMeasure on each pass.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = params.rightMargin = margin;
        addView(contentBox, params);

        // Taps outside the text box end the step as "next" only when the click area allows it;
        // otherwise they are swallowed so the screen below stays untouched.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickArea stays null unless the builder set it, so by default outside taps do
                // nothing.
                if (GuideView.this.clickArea == ClickArea.anywhere) {
                    dismiss(false, false);
                }
            }
        });
    }

    private Button createButton(String label, final boolean previous, final boolean closed)
    {
        Button button = new Button(getContext());
        button.setText(label);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(previous, closed);
            }
        });
        return button;
    }

    /**
     * Lays the step over the whole window of the target's activity.
     */
    public void show()
    {
        // The cast holds because build returns a view only when the context is an Activity.
        ViewGroup root = (ViewGroup) ((Activity) getContext()).getWindow().getDecorView();
        root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void dismiss(boolean previous, boolean closed)
    {
        ViewGroup parent = (ViewGroup) getParent();
        // A second tap while the step is going away must not report twice.
        if (parent == null) {
            return;
        }
        // Removing first makes getParent null before the callback runs, so any further dismiss,
        // even one triggered from inside the callback, returns early.
        parent.removeView(this);
        if (callback != null) {
            callback.onDismiss(targetView, previous, closed);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int[] target = new int[2];
        int[] self = new int[2];
        targetView.getLocationInWindow(target);
        getLocationInWindow(self);
        // Subtracting the overlay's own window position turns the target's window coordinates into
        // this view's; e.g. a target at (40, 300) with the overlay at (0, 0) gives a rect starting
        // at (40, 300).
        int left = target[0] - self[0];
        int top = target[1] - self[1];
        targetRect.set(left, top, left + targetView.getWidth(), top + targetView.getHeight());

        // Centred text, or (auto) on the far side of the target's half of the screen.
        int height = MeasureSpec.getSize(heightMeasureSpec);
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        // The params object is reused across passes, so margins from an earlier choice are cleared
        // before the new one is set.
        params.topMargin = params.bottomMargin = 0;
        if (placement == Placement.center) {
            params.gravity = Gravity.CENTER;
        } else if (targetRect.centerY() < height / 2) {
            params.gravity = Gravity.TOP;
            // Target in the upper half: the box starts one margin below the target's bottom edge.
            params.topMargin = targetRect.bottom + margin;
        } else {
            params.gravity = Gravity.BOTTOM;
            // Target in the lower half: with height 2000, target top 1500 and margin 32,
            // bottomMargin is 532, so the box ends at y 1468, one margin above the target.
            params.bottomMargin = height - targetRect.top + margin;
        }
        // Runs after the params change so the box is measured, and later laid out, with the new
        // gravity and margins.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        int width = getWidth();
        int height = getHeight();
        Rect r = targetRect;
        // Four bands (above, below, left and right) cover everything but the target, which stays
        // undimmed. The box is a child, so it is drawn after onDraw and sits on top of the dim.
        canvas.drawRect(0, 0, width, r.top, dimPaint);
        canvas.drawRect(0, r.bottom, width, height, dimPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, dimPaint);
        canvas.drawRect(r.right, r.top, width, r.bottom, dimPaint);
        // The frame is drawn last so it lies over the edges of the dim bands.
        canvas.drawRect(r, framePaint);
    }

    public static class Builder
    {
        private final Context context;
        private String contentText;
        /**
         * Without setPlacement the box follows the target; clickArea, targetView and callback
         * default to null.
         */
        private Placement placement = Placement.auto;
        private ClickArea clickArea;
        private View targetView;
        private GuideCallback callback;

        public Builder(Context context)
        {
            this.context = context;
        }

        public Builder setContentText(String contentText)
        {
            this.contentText = contentText;
            return this;
        }

        public Builder setPlacement(Placement placement)
        {
            this.placement = placement;
            return this;
        }

        public Builder setClickArea(ClickArea clickArea)
        {
            this.clickArea = clickArea;
            return this;
        }

        public Builder setTargetView(View targetView)
        {
            this.targetView = targetView;
            return this;
        }

        public Builder setCallback(GuideCallback callback)
        {
            this.callback = callback;
            return this;
        }

        /**
         * A step needs a target and an activity window to lie over; without them there is no
         * step (null), which ends the guide.
         */
        public GuideView build()
        {
            if (targetView == null || !(context instanceof Activity)) {
                return null;
            }
            return new GuideView(context, targetView, contentText, placement, clickArea, callback);
        }
    }
}
