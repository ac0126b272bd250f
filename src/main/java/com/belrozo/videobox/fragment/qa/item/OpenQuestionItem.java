/*
 * A Q&A row with only text and a question, reporting item type 5 through getItemType.
 */
package com.belrozo.videobox.fragment.qa.item;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class OpenQuestionItem extends BaseQuestionItem {

  public OpenQuestionItem(String text, ZoomQAQuestion question) {
    super(text, question);
    mType = 5;
  }

}
