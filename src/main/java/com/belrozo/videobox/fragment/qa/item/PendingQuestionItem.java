/*
 * A Q&A row with only text and a question, reporting item type 1 through getItemType.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class PendingQuestionItem extends BaseQuestionItem {

  public PendingQuestionItem(String text, ZoomQAQuestion question) {
    super(text, question);
    mType = 1;
  }

}
