/*
 * Sets a typeface loaded from the app's assets on every constructor path. It uses Roboto-Regular
 * unless the layout's customFont attribute, read through the TextView styleable, names another
 * file under fonts/. The styled attributes are recycled after they are read.
 */
package com.synolix.psacademy.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.synolix.psacademy.R;

/**
 * A button in the app's font: Roboto-Regular from the fonts/ assets, or the font the layout names
 * (the same attributes as components.TextView).
 */
public class Button extends android.widget.Button {

    public Button(Context context) {
        super(context);
        // Created from code, with no attributes, so the default font always applies.
        init(null);
    }

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public Button(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        Typeface myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/Roboto-Regular.ttf");
        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.TextView);
            String fontStyle = a.getString(R.styleable.TextView_customFont);
            if (fontStyle != null && !fontStyle.isEmpty())
                myTypeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/"+fontStyle+".ttf");
            a.recycle();
        }
        setTypeface(myTypeface);
    }
}
