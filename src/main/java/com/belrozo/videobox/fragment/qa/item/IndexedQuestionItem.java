/*
 * A Q&A row of item type 3 that also carries an integer index. The index takes part in equality
 * and hashing, on top of the base text and type.
 */
package com.belrozo.videobox.fragment.qa.item;

import androidx.annotation.Nullable;

import com.belrozo.videobox.confapp.qa.ZoomQAQuestion;

public class IndexedQuestionItem extends BaseQuestionItem {

  private int index;

  public IndexedQuestionItem(String text, ZoomQAQuestion question, int index) {
    super(text, question);
    mType = 3;
    this.index = index;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    // The base check compares type and text, so rows with the same text and index but different
    // questions are still equal.
    if (!super.equals(o)) return false;

    IndexedQuestionItem that = (IndexedQuestionItem) o;

    return index == that.index;
  }

  public int getIndex() {
    return index;
  }

  @Override
  public int hashCode() {
    // Mixes the index into the base hash, so items that are equal also produce the same hash.
    int result = super.hashCode();
    result = 31 * result + index;
    return result;
  }
}
