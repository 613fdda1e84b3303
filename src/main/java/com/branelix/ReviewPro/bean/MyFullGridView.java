/*
 * GridView whose only change is how it measures height; the three constructors pass straight
 * through to GridView.
 */
package com.branelix.ReviewPro.bean;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class MyFullGridView extends GridView {
    public MyFullGridView(Context context) {
        super(context);
    }

    public MyFullGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFullGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    // 高度取最大值，使 GridView 展开显示全部条目
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the size in its low 30 bits, so Integer.MAX_VALUE >> 2 (536870911)
        // fits there without touching the mode bits. AT_MOST with that size lets the grid report
        // the combined height of every row.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }

}
