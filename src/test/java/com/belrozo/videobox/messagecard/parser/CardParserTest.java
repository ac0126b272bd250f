/*
 * Parses one full card JSON through CardParser, covering the head, the settings and every block
 * type, then checks the lookups and the support checks on the result. The CARD literal uses single
 * quotes that are turned into double quotes. Its body ends with an unknown type, a bare number and
 * an object without a type, to show which entries the parser keeps. Support depends on a template
 * table held by the PTApp singleton, so tearDown clears it after each test.
 */
package com.belrozo.videobox.messagecard.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belrozo.videobox.messagecard.FieldItem;
import com.belrozo.videobox.messagecard.FieldsBlock;
import com.belrozo.videobox.messagecard.FileAttachment;
import com.belrozo.videobox.messagecard.ImageBlock;
import com.belrozo.videobox.messagecard.ItemListTemplate;
import com.belrozo.videobox.messagecard.MessageBlock;
import com.belrozo.videobox.messagecard.MessageCard;
import com.belrozo.videobox.messagecard.SectionBlock;
import com.belrozo.videobox.messagecard.SelectBlock;
import com.belrozo.videobox.messagecard.TemplateBase;
import com.belrozo.videobox.ptapp.PTApp;
import com.belrozo.videobox.ptapp.mm.ZoomMessageTemplate;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CardParserTest {
  /**
   * Nine body entries: six known block types, an unrecognised type, the number 7 and an object
   * without a type.
   */
  private static final String CARD = ("{'head':{'text':'Poll','style':{'bold':true},"
      + "'sub_head':{'text':'pick one','extracted_messages':[{'text':'pick'},{'text':''}]}},"
      + "'settings':{'is_split_sidebar':true,'default_sidebar_color':'#00FF00'},"
      + "'body':[{'type':'actions','event_id':'e1','items':[{'text':'Yes','value':'y','style':'primary'}]},"
      + "{'type':'attachments','resource_url':'http://files.test/a.pdf','size':12},"
      + "{'type':'image','resource_url':'http://files.test/p.png','alt':'pic'},"
      + "{'type':'fields','event_id':'f','items':[{'key':'name','value':'Ann','editable':true}]},"
      + "{'type':'select','event_id':'s1','select_items':[{'text':'One','value':'1'}]},"
      + "{'type':'section','sections':[{'type':'message','text':'hi','event_id':'m','editable':true},"
      + "{'type':'select','event_id':'s2'}]},"
      + "{'type':'future','version':null},7,{'name':'untyped'}]}").replace('\'', '"');

  @After
  public void tearDown() {
    // The template table is global on the PTApp singleton, so leaving it set would let isSupported
    // in a later test see entries from this one.
    PTApp.getInstance().setZoomMessageTemplate(null);
  }

  @Test
  public void parsesHeadSettingsAndEveryBlockType() {
    MessageCard card = CardParser.parseCard(CARD);
    assertEquals("Poll", card.getHead().getText());
    assertTrue(card.getHead().getStyle().isBold());
    // the empty run is dropped
    assertEquals(1, card.getHead().getSubHead().getExtractedMessages().size());
    assertTrue(card.getSettings().isSplitSidebar());
    List<TemplateBase> blocks = card.getBlocks();
    // Nine entries go in and seven blocks come out: the number and the untyped object are skipped,
    // while the unknown type is kept.
    assertEquals(7, blocks.size());
    assertEquals("y", ((ItemListTemplate) blocks.get(0)).getItems().get(0).getValue());
    assertEquals(12, ((FileAttachment) blocks.get(1)).getSize());
    assertEquals("pic", ((ImageBlock) blocks.get(2)).getAlt());
    assertEquals("Ann", ((FieldsBlock) blocks.get(3)).getItems().get(0).getValue());
    assertEquals("One", ((SelectBlock) blocks.get(4)).getItems().get(0).getText());
    // an unknown type, even with a null version, is a bare section
    assertEquals(SectionBlock.class, blocks.get(6).getClass());

    // findEditableField takes an event id and a key: field items match by key inside the block
    // with event_id f, and a message block matches with a null key.
    assertEquals("name", ((FieldItem) card.findEditableField("f", "name")).getKey());
    assertEquals("hi", ((MessageBlock) card.findEditableField("m", null)).getText());
    // A known event id with an unknown key finds nothing, not the block itself.
    assertNull(card.findEditableField("f", "other"));
    assertSame(blocks.get(4), card.findSelect("s1"));
    // findSelect also searches inside section blocks and finds s2 nested at index 1 of the
    // section.
    assertSame(((SectionBlock) blocks.get(5)).getBlocks().get(1), card.findSelect("s2"));
    assertNull(card.findSelect("none"));
  }

  @Test
  public void rejectsEmptyOrNonObjectContent() {
    // Empty text, a top-level array and truncated JSON all give null instead of throwing.
    assertNull(CardParser.parseCard(""));
    assertNull(CardParser.parseCard("[1,2]"));
    assertNull(CardParser.parseCard("{\"body\":"));
  }

  @Test
  public void supportDependsOnTheTemplateTable() {
    // The block asks for image version 2: with no table it is unsupported, and a table holding
    // only version 1 does not cover it. Only adding version 2 makes it supported.
    TemplateBase block = CardParser.parseCard("{\"body\":[{\"type\":\"image\",\"version\":2}]}").getBlocks().get(0);
    assertFalse(block.isSupported());
    ZoomMessageTemplate template = new ZoomMessageTemplate();
    PTApp.getInstance().setZoomMessageTemplate(template);
    template.addSupportedItem("image", 1);
    assertFalse(block.isSupported());
    template.addSupportedItem("image", 2);
    assertTrue(block.isSupported());
  }
}
