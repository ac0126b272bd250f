/*
 * A Q&A row with only text and a question, reporting item type 8 through getItemType.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class ClosedQuestionItem extends BaseQuestionItem {

  public ClosedQuestionItem(String text, ZoomQAQuestion question) {
    super(text, question);
    mType = 8;
  }

}
