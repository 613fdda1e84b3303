/*
 * A TextView subclass with only the two standard constructors, so it behaves exactly like TextView
 * whether it is built in code or inflated from XML.
 */
package com.branelix.ReviewPro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The TextView of titles and interview cards; the app ships no font of its own, so it draws with
 * the default typeface.
 */
public class MyFontTextView extends TextView {

    public MyFontTextView(Context context) {
        super(context);
    }

    public MyFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
