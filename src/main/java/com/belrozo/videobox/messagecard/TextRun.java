/*
 * Describes one styled run of rich text from JSON: text or an image, plus flags for italic, bold,
 * strikethrough, monospace, quote depth, links and mentions. render appends the run to a shared
 * SpannableStringBuilder. fromJson copies each key only when it is a JSON primitive. render builds
 * the run's spans step by step through MarkdownSpanBuilder. It then checks the spans at the end of
 * the shared builder, so that consecutive monospace or quoted runs extend the earlier code or
 * quote span instead of starting a new one. Because render reads the builder's tail and the
 * lastRun argument, each run's output depends on the runs appended before it.
 */
package com.belrozo.videobox.messagecard;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.LeadingMarginSpan;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.belrozo.videobox.markdown.MarkdownSpan;
import com.belrozo.videobox.markdown.MarkdownSpanBuilder;
import com.belrozo.videobox.markdown.MentionLinkSpan;
import com.belrozo.videobox.markdown.ProfileLinkSpan;
import com.belrozo.videobox.markdown.image.MarkdownCallback;

public class TextRun {

    private boolean italic;
    private boolean bold;
    private boolean strikethrough;
    private boolean monospace;
    /**
     * Quote depth; render only tests whether it is above 0.
     */
    private int quotes;

    private String text;
    /**
     * Each non-empty link target below wraps the run's text in its own span during render.
     */
    private String hyperlink;
    private String sip;
    private String mailto;
    private String mention;
    private boolean mentionAll;
    /**
     * Compared with the jid of the builder's last ProfileLinkSpan to decide whether the "@" prefix
     * is needed.
     */
    private String linkTo;
    private String img;
    /**
     * Shown as the run's text when text is empty; when imgAlt is null, the img string is shown
     * instead.
     */
    private String imgAlt;

    @Nullable
    public static TextRun fromJson(@Nullable JsonObject json) {
        if (json == null) {
            return null;
        }
        TextRun run = new TextRun();
        if (json.has("text")) {
            JsonElement element = json.get("text");
            if (element.isJsonPrimitive()) {
                run.setText(element.getAsString());
            }
        }
        if (json.has("italic")) {
            JsonElement element = json.get("italic");
            if (element.isJsonPrimitive()) {
                // A string primitive is parsed as a boolean, so "yes" gives false.
                run.setItalic(element.getAsBoolean());
            }
        }
        if (json.has("bold")) {
            JsonElement element = json.get("bold");
            if (element.isJsonPrimitive()) {
                run.setBold(element.getAsBoolean());
            }
        }
        if (json.has("strikethrough")) {
            JsonElement element = json.get("strikethrough");
            if (element.isJsonPrimitive()) {
                run.setStrikethrough(element.getAsBoolean());
            }
        }
        if (json.has("monospace")) {
            JsonElement element = json.get("monospace");
            if (element.isJsonPrimitive()) {
                run.setMonospace(element.getAsBoolean());
            }
        }
        if (json.has("quotes")) {
            JsonElement element = json.get("quotes");
            if (element.isJsonPrimitive()) {
                run.setQuotes(element.getAsInt());
            }
        }
        if (json.has("hyperlink")) {
            JsonElement element = json.get("hyperlink");
            if (element.isJsonPrimitive()) {
                run.setHyperlink(element.getAsString());
            }
        }
        if (json.has("sip")) {
            JsonElement element = json.get("sip");
            if (element.isJsonPrimitive()) {
                run.setSip(element.getAsString());
            }
        }
        if (json.has("mailto")) {
            JsonElement element = json.get("mailto");
            if (element.isJsonPrimitive()) {
                run.setMailto(element.getAsString());
            }
        }
        if (json.has("mention_all")) {
            JsonElement element = json.get("mention_all");
            if (element.isJsonPrimitive()) {
                run.setMentionAll(element.getAsBoolean());
            }
        }
        if (json.has("mention")) {
            JsonElement element = json.get("mention");
            if (element.isJsonPrimitive()) {
                run.setMention(element.getAsString());
            }
        }
        if (json.has("linkto")) {
            JsonElement element = json.get("linkto");
            if (element.isJsonPrimitive()) {
                run.setLinkTo(element.getAsString());
            }
        }
        if (json.has("img")) {
            JsonElement element = json.get("img");
            if (element.isJsonPrimitive()) {
                run.setImg(element.getAsString());
            }
        }
        if (json.has("img_alt")) {
            JsonElement element = json.get("img_alt");
            if (element.isJsonPrimitive()) {
                run.setImgAlt(element.getAsString());
            }
        }

        return run;
    }

    public boolean isMonospace() {
        return monospace;
    }

    public void render(@Nullable SpannableStringBuilder stringBuilder, @NonNull TextView textView,
                       final TextRun lastRun, @Nullable MarkdownCallback callback) {
        // Nothing is appended when the builder is null or the run has neither text nor an image.
        if (stringBuilder == null || (TextUtils.isEmpty(text) && TextUtils.isEmpty(img))) {
            return;
        }

        // The base text is text if non-empty, otherwise imgAlt, otherwise img; for example, text
        // "" with img "a.png" and imgAlt null gives "a.png".
        SpannableStringBuilder run = TextUtils.isEmpty(text)
                ? new SpannableStringBuilder(imgAlt == null ? img : imgAlt) :
                new SpannableStringBuilder(text);

        // "result" holds the styled text so far, "next" is the empty target of the next styling step
        SpannableStringBuilder result = new SpannableStringBuilder();
        SpannableStringBuilder next;
        // Without italic no copy is made: next takes the empty builder and result becomes run
        // itself, which keeps the rule that next is empty before each step.
        if (italic) {
            MarkdownSpanBuilder.applyItalic(result, run);
            next = new SpannableStringBuilder();
        } else {
            next = result;
            result = run;
        }
        if (bold) {
            // Each step writes result with its span into next, then swaps, so the spans stack in
            // this order: italic, bold, strikethrough, hyperlink, sip, mailto, linkTo, mention,
            // image, code and quote.
            MarkdownSpanBuilder.applyBold(next, result);
            result = next;
            next = new SpannableStringBuilder();
        }
        if (strikethrough) {
            MarkdownSpanBuilder.applyStrikethrough(next, result);
            result = next;
            next = new SpannableStringBuilder();
        }
        if (!TextUtils.isEmpty(hyperlink)) {
            MarkdownSpanBuilder.applyHyperlink(next, result, hyperlink);
            result = next;
            next = new SpannableStringBuilder();
        }
        if (!TextUtils.isEmpty(sip)) {
            MarkdownSpanBuilder.applySip(next, result, sip);
            result = next;
            next = new SpannableStringBuilder();
        }
        if (!TextUtils.isEmpty(mailto)) {
            MarkdownSpanBuilder.applyMailto(next, result, mailto);
            result = next;
            next = new SpannableStringBuilder();
        }

        if (!TextUtils.isEmpty(linkTo)) {
            // The "@" is placed in next before applyLinkTo writes the text there, so the link text
            // is shown with a leading "@".
            next.append("@");
            // For example, when one linked name is split over two runs, the builder already ends
            // with a ProfileLinkSpan for the same jid, and the second run is appended without a
            // second "@".
            if (!TextUtils.isEmpty(stringBuilder)) {
                // if the text already ends with a ProfileLinkSpan for the same linkTo, drop the "@" prefix
                ProfileLinkSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), ProfileLinkSpan.class);
                if (spans != null && spans.length > 0) {
                    ProfileLinkSpan profileLinkSpan = spans[spans.length - 1];
                    if (stringBuilder.getSpanEnd(profileLinkSpan) == stringBuilder.length()
                            && TextUtils.equals(linkTo, profileLinkSpan.getJid())) {
                        next.clear();
                    }
                }
            }
            MarkdownSpanBuilder.applyLinkTo(next, result, linkTo);
            result = next;
            next = new SpannableStringBuilder();
        }

        if (mentionAll || !TextUtils.isEmpty(mention)) {
            // render replaces a null mention with "" in the field itself, so a mentionAll run
            // without a mention compares and applies an empty string rather than null.
            if (mention == null) {
                mention = "";
            }
            next.append("@");
            if (!TextUtils.isEmpty(stringBuilder)) {
                // if the text already ends with a MentionLinkSpan for the same mention, drop the "@" prefix
                MentionLinkSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), MentionLinkSpan.class);
                if (spans != null && spans.length > 0) {
                    MentionLinkSpan mentionLinkSpan = spans[spans.length - 1];
                    if (stringBuilder.getSpanEnd(mentionLinkSpan) == stringBuilder.length() &&
                            TextUtils.equals(mention, mentionLinkSpan.getJid())) {
                        next.clear();
                    }
                }
            }
            MarkdownSpanBuilder.applyMention(next, result, mention, mentionAll);
            result = next;
            next = new SpannableStringBuilder();
        }

        if (!TextUtils.isEmpty(img)) {
            // A block image is used when the run starts a line. That means either the builder is
            // empty and lastRun is null or a lone "\n", or the builder ends in '\n' and lastRun is
            // null or a lone "\n". For example, builder "Hi\n" after a "\n" run gives a block
            // image, while builder "Hi" or a previous run with text "Hi\n" gives an inline image.
            if (stringBuilder.length() <= 0
                    ? (lastRun == null || (lastRun.text != null && lastRun.text.equals("\n")))
                    : ((stringBuilder.charAt(stringBuilder.length() - 1) == '\n' && lastRun != null && lastRun.text != null && lastRun.text.equals("\n"))
                        || (stringBuilder.charAt(stringBuilder.length() - 1) == '\n' && lastRun == null))) {
                MarkdownSpanBuilder.applyBlockImage(next, result, textView, img, callback);
            } else {
                MarkdownSpanBuilder.applyInlineImage(next, result, textView, img, callback);
            }
            result = next;
            next = new SpannableStringBuilder();
        }

        int codeStart = -1;
        int quotesStart = -1;
        boolean skipBr = false;
        if (!TextUtils.isEmpty(stringBuilder)) {
            MarkdownSpan[] spans = stringBuilder.getSpans(0, stringBuilder.length(), MarkdownSpan.class);
            if (spans != null && spans.length > 0) {
                MarkdownSpan markdownSpan = spans[spans.length - 1];
                // When this run is monospace and the last MarkdownSpan returned by getSpans ends
                // at the builder's end, its start is saved and the span removed, so that mergeCode
                // can later lay one code span over the old text and this run.
                if (stringBuilder.getSpanEnd(markdownSpan) == stringBuilder.length() && isMonospace()) {
                    codeStart = stringBuilder.getSpanStart(markdownSpan);
                    stringBuilder.removeSpan(markdownSpan);
                } else if (stringBuilder.getSpanEnd(markdownSpan) == stringBuilder.length() && !isMonospace()) {

                }
            }
        }

        if (!TextUtils.isEmpty(stringBuilder)) {
            LeadingMarginSpan.Standard[] spans = stringBuilder.getSpans(0, stringBuilder.length(),
                    LeadingMarginSpan.Standard.class);
            if (spans != null && spans.length > 0) {
                LeadingMarginSpan.Standard span = spans[spans.length - 1];
                if (stringBuilder.getSpanEnd(span) == stringBuilder.length()) {
                    // The same applies to quotes: a quoted run right after a quote span that
                    // reaches the end takes over that span's start for mergeQuote.
                    if (quotes > 0) {
                        quotesStart = stringBuilder.getSpanStart(span);
                        stringBuilder.removeSpan(span);
                    }
                } else if (stringBuilder.charAt(stringBuilder.length() - 1) == '\n'
                        && stringBuilder.getSpanEnd(span) == stringBuilder.length() - 1) {
                    // Set when the last quote span stops just before a trailing '\n', as in
                    // builder "a\n" with the span over "a".
                    skipBr = true;
                }
            }
        }
        // A run that joins an earlier code span gets no code span of its own; mergeCode covers it
        // after the append.
        if (codeStart < 0 && monospace) {
            // monospace code span
            MarkdownSpanBuilder.applyCode(next, result);
            result = next;
            next = new SpannableStringBuilder();
        }
        if (quotesStart < 0) {
            if (quotes > 0) {
                // A new quote starts on its own line: "\n" is put before the quoted text unless
                // the builder is empty or already ends with the newline that follows an earlier
                // quote.
                if (!TextUtils.isEmpty(stringBuilder) && !skipBr) {
                    next.append("\n");
                }
                MarkdownSpanBuilder.applyQuote(next, result);
                result = next;
            } else if (skipBr) {
                // An unquoted run that follows such a quote-then-newline tail gets one more '\n'
                // in the builder before its own text.
                stringBuilder.append('\n');
            }
        }
        // The merges run after the append because they span up to the builder's new end; codeStart
        // and quotesStart stay -1 when no merge was set up.
        stringBuilder.append(result);
        if (codeStart >= 0) {
            MarkdownSpanBuilder.mergeCode(codeStart, stringBuilder);
        }
        if (quotesStart >= 0) {
            MarkdownSpanBuilder.mergeQuote(quotesStart, stringBuilder);
        }
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public void setMonospace(boolean monospace) {
        this.monospace = monospace;
    }

    public void setMentionAll(boolean mentionAll) {
        this.mentionAll = mentionAll;
    }

    public void setQuotes(int quotes) {
        this.quotes = quotes;
    }

    public String getText() {
        return text;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    public void setSip(String sip) {
        this.sip = sip;
    }

    public void setMailto(String mailto) {
        this.mailto = mailto;
    }

    public void setMention(String mention) {
        this.mention = mention;
    }

    public void setLinkTo(String linkTo) {
        this.linkTo = linkTo;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public void setImgAlt(String imgAlt) {
        this.imgAlt = imgAlt;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setText(String text) {
        this.text = text;
    }

}
