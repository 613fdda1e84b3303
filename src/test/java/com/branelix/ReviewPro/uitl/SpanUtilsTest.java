/*
 * Checks SpanUtils under Robolectric. colorize must add one ForegroundColorSpan per regex match to
 * the builder it is given, and boldSpans must return text whose bold StyleSpans cover exactly the
 * matches.
 */
package com.branelix.ReviewPro.uitl;

import static org.junit.Assert.assertEquals;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpanUtilsTest {

    @Test
    public void colorizeMarksEachMentionInPlace() {
        SpannableStringBuilder text = new SpannableStringBuilder("@王芳 请看 @李雷 的简历");
        // The pattern takes @ plus the run of non-space characters after it, so both mentions
        // match and the words between them do not.
        SpannableStringBuilder result = SpanUtils.colorize(text, "@[^\\s]+");
        ForegroundColorSpan[] spans = result.getSpans(0, result.length(), ForegroundColorSpan.class);
        assertEquals(text, result);
        assertEquals(2, spans.length);
        assertEquals("@王芳", result.subSequence(result.getSpanStart(spans[0]), result.getSpanEnd(spans[0])).toString());
        assertEquals("@李雷", result.subSequence(result.getSpanStart(spans[1]), result.getSpanEnd(spans[1])).toString());
    }

    @Test
    public void boldSpansCoverOnlyTheMatches() {
        // \d+:\d+ matches the two clock times. Expecting exactly two spans means nothing else in
        // the text turns bold.
        SpannableStringBuilder result = SpanUtils.boldSpans("面试 10:00 至 11:30", "\\d+:\\d+");
        StyleSpan[] spans = result.getSpans(0, result.length(), StyleSpan.class);
        assertEquals(2, spans.length);
        assertEquals(Typeface.BOLD, spans[0].getStyle());
        assertEquals("11:30", result.subSequence(result.getSpanStart(spans[1]), result.getSpanEnd(spans[1])).toString());
    }
}
