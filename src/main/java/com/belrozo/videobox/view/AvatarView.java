/*
 * Draws a user avatar from an AvatarParams. show resolves the params into one of three states: a
 * drawable, a decoded bitmap, or an initial letter on a colour. It then asks for a redraw. onDraw
 * paints whichever state is set, checking them in that same order. The chosen colour depends only
 * on the JID, or the trimmed name when there is no JID, so the same user always gets the same
 * colour.
 */
package com.belrozo.videobox.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

/**
 * A user picture: a fixed drawable, the picture file at a path, or, when there is neither,
 * the first letter of the name on a colour picked from the user's JID.
 */
public class AvatarView extends View {

    /**
     * Palette for the letter avatar, indexed by a hash of the JID or name.
     */
    private static final int[] BG_COLORS = {0xFF4A90E2, 0xFF50B86C, 0xFFE8893A, 0xFF9B59B6, 0xFFD9534F};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    @Nullable
    private Drawable drawable;
    @Nullable
    private Bitmap bitmap;
    private String initial = "";
    /**
     * Used until show is first called.
     */
    private int bgColor = BG_COLORS[0];

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void show(@NonNull AvatarParams params) {
        // A resource id of 0 means none was given.
        drawable = params.resId != 0 ? ContextCompat.getDrawable(getContext(), params.resId) : null;
        // The path is decoded only when there is no drawable, so a resource makes the path
        // ignored.
        bitmap = drawable == null && params.path != null ? BitmapFactory.decodeFile(params.path) : null;
        String name = params.name == null ? "" : params.name.trim();
        // offsetByCodePoints keeps a first character made of a surrogate pair, such as an emoji,
        // whole instead of cutting it in half.
        initial = name.isEmpty() ? "" : name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
        String key = params.jid != null ? params.jid : name;
        // Masking off the sign bit keeps the remainder non-negative. A hash of -7 becomes
        // 2147483641, and 2147483641 % 5 = 1 picks the second colour.
        bgColor = BG_COLORS[(key.hashCode() & 0x7fffffff) % BG_COLORS.length];
        // The raw name, not the trimmed one, becomes the accessibility description; a null name
        // clears it.
        setContentDescription(params.name);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (drawable != null) {
            // The drawable is stretched to the whole view each frame, so size changes need no
            // extra handling.
            drawable.setBounds(0, 0, w, h);
            drawable.draw(canvas);
            return;
        }
        if (bitmap != null) {
            // A null source rect takes the whole bitmap, which is scaled into the view without
            // keeping its aspect ratio.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, w, h), paint);
            return;
        }
        paint.setColor(bgColor);
        // The circle fits the shorter side, centred.
        canvas.drawCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, paint);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(Math.min(w, h) / 2f);
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyph. With ascent -30 and descent 8, the baseline sits at h/2 + 11.
        canvas.drawText(initial, w / 2f, h / 2f - (paint.descent() + paint.ascent()) / 2, paint);
    }

    /**
     * What to show. A drawable resource wins over the picture path, the path over the name.
     */
    public static class AvatarParams {
        /**
         * Zero, the default, means no resource.
         */
        @DrawableRes
        private int resId;
        private String name;
        private String jid;
        private String path;

        /**
         * name, when given, is read out as the view's description.
         */
        public AvatarParams setResource(@DrawableRes int resId, @Nullable String name) {
            // This also replaces any name set earlier by setName.
            this.resId = resId;
            this.name = name;
            return this;
        }

        public AvatarParams setName(@Nullable String name, @Nullable String jid) {
            // This leaves resId untouched, so a resource set earlier still wins.
            this.name = name;
            this.jid = jid;
            return this;
        }

        public AvatarParams setPath(@Nullable String path) {
            this.path = path;
            return this;
        }
    }
}
