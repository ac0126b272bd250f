/*
 * Static helpers that build styled text into a SpannableStringBuilder. Most apply methods go
 * through append, which marks just the newly added text with one span. The link methods instead
 * cover the whole builder, and the merge methods replace scattered spans of one kind with a single
 * span from a start offset to the end. Image methods ask an optional MarkdownCallback for a ready
 * drawable and size it to the text view; when none is ready they fall back to a URL link over the
 * alt text.
 */
package com.belrozo.videobox.markdown;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrozo.videobox.markdown.image.MarkdownCallback;

/**
 * Each apply method appends src to dest and styles what it appended. The link methods (linkTo,
 * mention) style all of dest, so an "@" the caller put there first belongs to the link.
 */
public class MarkdownSpanBuilder {

    /**
     * Raw pixels, applied as they are on any screen density.
     */
    private static final int QUOTE_MARGIN_PX = 24;

    public static void applyItalic(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src) {
        append(dest, src, new StyleSpan(Typeface.ITALIC));
    }

    public static void applyBold(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src) {
        append(dest, src, new StyleSpan(Typeface.BOLD));
    }

    public static void applyStrikethrough(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src) {
        append(dest, src, new StrikethroughSpan());
    }

    /**
     * The URL is used as given; only sip and mailto get a scheme added.
     */
    public static void applyHyperlink(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src, String url) {
        append(dest, src, new URLSpan(url));
    }

    public static void applySip(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src, String sip) {
        // E.g. "1234" becomes "sip:1234", while "SIP:1234" is kept as it is.
        append(dest, src, new URLSpan(withScheme("sip:", sip)));
    }

    public static void applyMailto(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src, String mailto) {
        append(dest, src, new URLSpan(withScheme("mailto:", mailto)));
    }

    public static void applyLinkTo(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src, String jid) {
        dest.append(src);
        // Spans from 0, not from the old length: with dest "@" and src "Ann", the span covers all
        // four characters.
        dest.setSpan(new ProfileLinkSpan(jid), 0, dest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyMention(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src, String jid,
                                    boolean all) {
        dest.append(src);
        // Same range as applyLinkTo; all is passed on so that a mention of everyone draws bold.
        dest.setSpan(new MentionLinkSpan(jid, all), 0, dest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void applyCode(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src) {
        append(dest, src, new MarkdownSpan());
    }

    public static void applyQuote(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src) {
        // Indents every line of each paragraph the span touches by QUOTE_MARGIN_PX.
        append(dest, src, new LeadingMarginSpan.Standard(QUOTE_MARGIN_PX));
    }

    /**
     * Makes one code span of everything from start to the end, replacing the code spans in it.
     */
    public static void mergeCode(int start, @NonNull SpannableStringBuilder sb) {
        // Lets adjacent code runs be drawn as one block; e.g. code spans at 5 to 8 and 9 to 12
        // with start 5 become one span from 5 to the end.
        merge(start, sb, MarkdownSpan.class, new MarkdownSpan());
    }

    /**
     * Makes one quote span of everything from start to the end, replacing the quote spans in it.
     */
    public static void mergeQuote(int start, @NonNull SpannableStringBuilder sb) {
        merge(start, sb, LeadingMarginSpan.Standard.class, new LeadingMarginSpan.Standard(QUOTE_MARGIN_PX));
    }

    /**
     * An image on a line of its own, as wide as the text view allows, followed by a line break.
     */
    public static void applyBlockImage(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src,
                                       @NonNull TextView textView, String url, @Nullable MarkdownCallback callback) {
        Drawable image = callback == null ? null : callback.getImage(url);
        if (image != null) {
            // The available width is the view's width less its side padding. Before the view is
            // laid out this is 0 or less, and scale then keeps the natural width.
            scale(image, textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(), 0);
        }
        applyImage(dest, src, url, image);
        // The line break makes the text that follows start below the image.
        dest.append('\n');
    }

    /**
     * An image as tall as a line of the text view.
     */
    public static void applyInlineImage(@NonNull SpannableStringBuilder dest, @NonNull CharSequence src,
                                        @NonNull TextView textView, String url, @Nullable MarkdownCallback callback) {
        Drawable image = callback == null ? null : callback.getImage(url);
        if (image != null) {
            // Only the height is given, so the width follows the image's proportions.
            scale(image, 0, textView.getLineHeight());
        }
        applyImage(dest, src, url, image);
    }

    private static void applyImage(SpannableStringBuilder dest, CharSequence src, String url, @Nullable Drawable image) {
        // With no image, src (the alt text) becomes a link to url.
        append(dest, src, image != null ? new ImageSpan(image, url) : new URLSpan(url));
    }

    /**
     * Sets the bounds to the given height, or else to the natural width capped at maxWidth (when
     * that is known, i.e. positive), keeping the proportions.
     */
    private static void scale(Drawable image, int maxWidth, int height) {
        // Drawables without a natural size report -1; clamping to 1 avoids division by zero and
        // gives a 1-pixel size.
        int w = Math.max(image.getIntrinsicWidth(), 1);
        int h = Math.max(image.getIntrinsicHeight(), 1);
        if (height > 0) {
            // E.g. a 200 by 100 image at height 40 gets bounds of 80 by 40.
            image.setBounds(0, 0, w * height / h, height);
        } else {
            int width = maxWidth > 0 ? Math.min(maxWidth, w) : w;
            // E.g. a 1000 by 500 image with maxWidth 600 gets bounds of 600 by 300, while a
            // 400-wide image keeps 400.
            image.setBounds(0, 0, width, h * width / w);
        }
    }

    private static void append(SpannableStringBuilder dest, CharSequence src, Object span) {
        // Taking the length before appending makes the span cover just src: with dest "ab" and src
        // "cd" it runs from 2 to 4.
        int start = dest.length();
        dest.append(src);
        // EXCLUSIVE_EXCLUSIVE keeps text appended later, right next to this run, from taking on
        // its style.
        dest.setSpan(span, start, dest.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static <S> void merge(int start, SpannableStringBuilder sb, Class<S> type, S span) {
        // getSpans also returns spans that began before start and reach into the range; the check
        // below keeps those and removes only spans starting at start or later.
        for (S old : sb.getSpans(start, sb.length(), type)) {
            if (sb.getSpanStart(old) >= start) {
                sb.removeSpan(old);
            }
        }
        // One new span from start to the current end replaces the removed ones.
        sb.setSpan(span, start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private static String withScheme(String scheme, String value) {
        // The prefix check ignores case.
        return value.regionMatches(true, 0, scheme, 0, scheme.length()) ? value : scheme + value;
    }
}
