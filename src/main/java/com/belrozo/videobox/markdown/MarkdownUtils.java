/*
 * Cleans a list of TextRun objects before rendering; the list is changed in place, so it must be
 * modifiable.
 */
package com.belrozo.videobox.markdown;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.belrozo.videobox.messagecard.TextRun;

import java.util.Iterator;
import java.util.List;

public class MarkdownUtils {

    /**
     * Drops, in place, the runs that render nothing (null, or neither text nor image), so that the
     * run before each one in the list is the one rendered before it: TextRun.render decides
     * whether an image starts a line from that previous run.
     */
    public static void processExtractedMessages(@Nullable List<TextRun> runs) {
        if (runs == null) {
            return;
        }
        // Removing through the iterator lets the loop delete while walking the list without a
        // ConcurrentModificationException.
        for (Iterator<TextRun> it = runs.iterator(); it.hasNext(); ) {
            TextRun run = it.next();
            // isEmpty treats null and "" alike; a run with an image but no text is kept.
            if (run == null || (TextUtils.isEmpty(run.getText()) && TextUtils.isEmpty(run.getImg()))) {
                it.remove();
            }
        }
    }
}
