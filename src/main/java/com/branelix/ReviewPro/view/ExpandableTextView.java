/*
 * Collapses long text to its first lines behind an arrow button that switches between the clipped
 * text and the full text. setText and onClick both set relayout and request a layout. The next
 * onMeasure then measures the text with no line limit and hides the button if the text fits.
 * Otherwise it clips the text (when collapsed), shows the button and measures again.
 * onFinishInflate must run before setText, because it is what finds the TextView and makes sure a
 * button exists.
 */
package com.branelix.ReviewPro.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

/**
 * A vertical LinearLayout holding a TextView (id expandable_text) and an ImageButton
 * (id expand_collapse, added here when the layout has none). Text longer than
 * MAX_COLLAPSED_LINES lines is shown collapsed to those lines; the button expands and collapses
 * it, and is hidden when the text fits.
 */
public class ExpandableTextView extends LinearLayout implements View.OnClickListener {

    private static final int MAX_COLLAPSED_LINES = 2;

    private TextView textView;
    private ImageButton toggleButton;
    /**
     * Starts true, so the first measurement clips long text and the button shows the down arrow.
     */
    private boolean collapsed = true;
    /**
     * Set by setText and onClick, and cleared by onMeasure, so the costly two-pass measurement
     * runs once per change. Later layout passes keep the line limit and button visibility the last
     * pass left.
     */
    private boolean relayout;

    public ExpandableTextView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        textView = (TextView) findViewById(R.id.expandable_text);
        toggleButton = (ImageButton) findViewById(R.id.expand_collapse);
        // Creating the button when the layout has none lets updateToggle and onMeasure use
        // toggleButton without null checks.
        if (toggleButton == null) {
            toggleButton = new ImageButton(getContext());
            toggleButton.setId(R.id.expand_collapse);
            LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.END;
            addView(toggleButton, params);
        }
        toggleButton.setBackgroundColor(Color.TRANSPARENT);
        toggleButton.setOnClickListener(this);
        updateToggle();
    }

    public void setText(CharSequence text) {
        relayout = true;
        textView.setText(text);
        requestLayout();
    }

    @Override
    public void onClick(View v) {
        collapsed = !collapsed;
        updateToggle();
        relayout = true;
        requestLayout();
    }

    private void updateToggle() {
        toggleButton.setImageResource(collapsed ? android.R.drawable.arrow_down_float : android.R.drawable.arrow_up_float);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!relayout || getVisibility() == GONE) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        relayout = false;
        // 先按全文测量，超过行数才显示按钮并按需收起
        toggleButton.setVisibility(GONE);
        // With the button gone and no line limit, the first measurement makes getLineCount report
        // every line of the text.
        textView.setMaxLines(Integer.MAX_VALUE);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With two lines or fewer the button stays GONE and the first measurement stands. For five
        // lines, 5 > 2, so the text is clipped to 2 lines when collapsed and the button is shown.
        if (textView.getLineCount() <= MAX_COLLAPSED_LINES) {
            return;
        }
        if (collapsed) {
            textView.setMaxLines(MAX_COLLAPSED_LINES);
        }
        toggleButton.setVisibility(VISIBLE);
        // The line limit and the button's visibility changed the children's sizes, so the layout
        // is measured a second time.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
