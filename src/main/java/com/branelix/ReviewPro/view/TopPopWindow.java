/*
 * Inflates the title-bar menu layout into a focusable PopupWindow that wraps its content. The same
 * listener is routed to all three menu rows, so the caller tells the actions apart by the clicked
 * view's id.
 */
package com.branelix.ReviewPro.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.branelix.ReviewPro.R;

/**
 * The menu of the positions screen's title-bar icon (R.layout.top_pop_window): people management
 * (ll_popmenu_manager), scan (ll_popmenu_scan) and publish a position (ll_popmenu_release), all
 * handled by the given listener. It closes on a touch outside it.
 */
public class TopPopWindow extends PopupWindow {

    public TopPopWindow(Activity activity, View.OnClickListener listener) {
        // The layout is inflated with no parent, and WRAP_CONTENT on both axes lets the window
        // take its content's size. The final true makes the window focusable.
        super(activity.getLayoutInflater().inflate(R.layout.top_pop_window, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        getContentView().findViewById(R.id.ll_popmenu_manager).setOnClickListener(listener);
        getContentView().findViewById(R.id.ll_popmenu_scan).setOnClickListener(listener);
        getContentView().findViewById(R.id.ll_popmenu_release).setOnClickListener(listener);
        setOutsideTouchable(true);
        // A background drawable lets outside touches close the window. A transparent one keeps the
        // layout's own look.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
