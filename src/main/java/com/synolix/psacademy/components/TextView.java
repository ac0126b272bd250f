package com.synolix.psacademy.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.synolix.psacademy.R;

/**
 * Draws a one-density-pixel line through or under its text, as a strike or as an underline, and
 * applies a font loaded from the fonts/ assets.
 */
public class TextView extends android.widget.TextView {

    private boolean addStrike = false;
    private int underlineColor;
    private boolean underline = false;

    public TextView(Context context) {
        super(context);
        init(null);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    /**
     * Loads the default Roboto-Regular font first, then replaces it only when the layout gives a
     * non-null, non-empty font name. With no attributes, underlineColor stays 0.
     */
    private void init(AttributeSet attrs) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextView);
            String fontStyle = a.getString(R.styleable.TextView_customFont);
            if (fontStyle != null && !(fontStyle.equals("")) && !fontStyle.isEmpty())
                myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontStyle+".ttf");
            underlineColor = a.getColor(R.styleable.TextView_underlineColor, getResources().getColor(R.color.black));
            underline = a.getBoolean(R.styleable.TextView_underline, false);
            // Returns the pooled TypedArray, so it must not be read after this line.
            a.recycle();
        }
        setTypeface(myTypeface);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint paint;
        float startY = 0.0f,endY = 0.0f,startX = 0.0f,endX = 0.0f;
        // Strike wins over underline when both are set. The strike line uses a fixed grey, and
        // underlineColor colours only the underline.
        if (addStrike) {
            paint = new Paint();
            paint.setColor(Color.rgb(153, 153, 153));
            // 1dp converted to pixels: with density 2.0 the stroke is 2px.
            paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
            startY = getHeight() / 2;
            startX = 0;
            endY = getHeight() / 2;
            endX = getWidth();
        } else if (underline) {
            paint = new Paint();
            paint.setColor(underlineColor);
            paint.setStrokeWidth(1 * getResources().getDisplayMetrics().density);
            // A level line one stroke width below the first line's baseline.
            startY = getBaseline() + paint.getStrokeWidth();
            startX = 0;
            endY = startY;
            endX = getWidth();
        } else {
            return;
        }
        canvas.drawLine(startX, startY, endX, endY, paint);
    }

    public void setAddStrike(boolean addStrike) {
        this.addStrike = addStrike;
        // Redraws so onDraw picks up the new flag.
        invalidate();
    }

    /**
     * fontName is the file name under fonts/ without the .ttf extension.
     */
    public void setFont(String fontName){
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontName+".ttf");
        setTypeface(myTypeface);
    }
}
