/*
 * Applies either a fixed foreground color or bold style to every match of a regular expression in
 * a text, producing spans for Android text views.
 */
package com.branelix.ReviewPro.uitl;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpanUtils {
    public static SpannableStringBuilder colorize(SpannableStringBuilder text,String regex){
        Pattern pattern=Pattern.compile(regex);
        Matcher matcher=pattern.matcher(text);
        // The caller's builder is changed in place and also returned, so any spans already on it
        // are kept.
        while( matcher.find()) {
            // A new span object is needed for each match, because setting the same span instance
            // again would move it instead of adding a second one.
            ForegroundColorSpan fcs=new ForegroundColorSpan(Color.parseColor("#577ead"));
            text.setSpan(fcs, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return  text;
    }
    public static SpannableStringBuilder boldSpans(String text,String regex){
        SpannableStringBuilder spanText = new SpannableStringBuilder(text);
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(text);
        // Example: the regex "\\d+" on "a12b3" bolds "12" and "3"; the input String is first
        // copied into a new builder.
        while (matcher.find()) {
            //setSpan里面有4个参数，前3个见名知意，第4个是flag，具体那几个是什么用法，大家可以百度一下
            StyleSpan bss = new StyleSpan(Typeface.BOLD);
            spanText.setSpan(bss, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE); // set bold span
        }
        return spanText;
    }
}
