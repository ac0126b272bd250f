/*
 * Renders lists of text runs parsed from JSON into a SpannableStringBuilder and checks the
 * resulting text and spans, then checks how action styles change a button. The render helper wraps
 * the run array in an object under extracted_messages and lets SubHeadBlock parse it. It then
 * calls each run's render with the run before it, so merging and prefix decisions can look back
 * one run. Image loading comes from a lambda that returns a drawable only for URLs ending in
 * ok.png, which gives one loaded image and one failed image.
 */
package com.belrozo.videobox.messagecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.text.style.LeadingMarginSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.belrozo.videobox.markdown.MarkdownSpan;
import com.belrozo.videobox.markdown.MentionLinkSpan;
import com.belrozo.videobox.markdown.ProfileLinkSpan;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextRunTest {
  /**
   * Shared by rendering and by the style test; applyStyle changes its enabled state and text
   * colour, so each assertion reads it right after the call it checks.
   */
  private final TextView textView = new TextView(RuntimeEnvironment.getApplication());

  private SpannableStringBuilder render(String runsJson) {
    // Single quotes in the test JSON are swapped for double quotes before parsing, so any
    // apostrophe inside a value would turn into a quote as well.
    SubHeadBlock subHead = SubHeadBlock.parse(JsonParser.parseString(
        ("{'extracted_messages':" + runsJson + "}").replace('\'', '"')).getAsJsonObject());
    SpannableStringBuilder sb = new SpannableStringBuilder();
    // last starts as null, so the first run renders with no predecessor; after each call it
    // becomes that run, which is how adjacent code or quote runs can join one span.
    TextRun last = null;
    for (TextRun run : subHead.getExtractedMessages()) {
      run.render(sb, textView, last, url -> url.endsWith("ok.png") ? new ColorDrawable(0xFF000000) : null);
      last = run;
    }
    return sb;
  }

  private static <T> int count(SpannableStringBuilder sb, Class<T> type) {
    return sb.getSpans(0, sb.length(), type).length;
  }

  @Test
  public void rendersStylesLinksAndMentions() {
    SpannableStringBuilder sb = render("[{'text':'Hi ','bold':true,'italic':true},{'text':'site','hyperlink':'http://a.test'},"
        + "{'text':' '},{'text':'Ann','linkto':'ann'},{'text':' B','linkto':'ann'},{'text':' '},"
        + "{'text':'all','mention_all':true},{'text':'x','sip':'123'}]");
    // The pieces are "Hi ", "site", " ", "@Ann", " B", " ", "@all" and "x": the first linkto run
    // and the mention_all run each gain a leading @.
    assertEquals("Hi site @Ann B @allx", sb.toString());
    // Bold and italic on one run count as two StyleSpans.
    assertEquals(2, count(sb, StyleSpan.class));
    URLSpan[] links = sb.getSpans(0, sb.length(), URLSpan.class);
    assertEquals("http://a.test", links[0].getURL());
    // A sip field becomes a URLSpan with sip: put in front of the number.
    assertEquals("sip:123", links[1].getURL());
    // the second run of the same profile link gets no "@" of its own
    ProfileLinkSpan[] profiles = sb.getSpans(0, sb.length(), ProfileLinkSpan.class);
    assertEquals("ann", profiles[1].getJid());
    // The mention-all span is expected to end one character short of the text, just before the x
    // from the sip run.
    assertEquals(sb.length() - 1, sb.getSpanEnd(sb.getSpans(0, sb.length(), MentionLinkSpan.class)[0]));
  }

  @Test
  public void mergesAdjacentCodeAndQuoteRuns() {
    SpannableStringBuilder sb = render("[{'text':'a','monospace':true},{'text':'b','monospace':true},"
        + "{'text':'q1','quotes':1},{'text':'q2','quotes':1},{'text':'end'}]");
    // Code runs a and b share one span ending at 2; a newline at index 2 separates them from the
    // quote, so the quote covers q1q2 from 3 to 7 and end stays outside it.
    assertEquals("ab\nq1q2end", sb.toString());
    MarkdownSpan[] code = sb.getSpans(0, sb.length(), MarkdownSpan.class);
    assertEquals(1, code.length);
    assertEquals(2, sb.getSpanEnd(code[0]));
    LeadingMarginSpan.Standard[] quotes = sb.getSpans(0, sb.length(), LeadingMarginSpan.Standard.class);
    assertEquals(1, quotes.length);
    assertEquals(3, sb.getSpanStart(quotes[0]));
    assertEquals(7, sb.getSpanEnd(quotes[0]));
  }

  @Test
  public void imagesShowWhenLoadedElseLinkTheirAltText() {
    SpannableStringBuilder sb = render("[{'img':'http://i.test/ok.png'},{'text':'see '},"
        + "{'img':'http://i.test/missing.png','img_alt':'chart'}]");
    // the first image starts the text, so it is a block followed by a line break
    assertEquals("http://i.test/ok.png\nsee chart", sb.toString());
    // Only the ok.png image resolves to a drawable, so there is one ImageSpan; the missing image
    // falls back to its alt text, linked to its own URL.
    assertEquals(1, count(sb, ImageSpan.class));
    assertEquals("http://i.test/missing.png", sb.getSpans(0, sb.length(), URLSpan.class)[0].getURL());
  }

  @Test
  public void actionStylesEnableOrDisableTheButton() {
    List<MessageAction> actions = ItemListTemplate.fromJson(JsonParser.parseString(
        "{\"items\":[{\"style\":\"Danger\"},{},{\"style\":\"disabled\"}]}").getAsJsonObject()).getItems();
    actions.get(0).applyStyle(textView);
    assertTrue(textView.isEnabled());
    // A Danger style leaves the button enabled with white text; the item with no style gets the
    // default colour asserted next.
    assertEquals(0xFFFFFFFF, textView.getCurrentTextColor());
    actions.get(1).applyStyle(textView);
    assertEquals(0xFF232333, textView.getCurrentTextColor());
    assertTrue(actions.get(2).isDisabled());
    actions.get(2).applyStyle(textView);
    assertFalse(textView.isEnabled());
  }
}
