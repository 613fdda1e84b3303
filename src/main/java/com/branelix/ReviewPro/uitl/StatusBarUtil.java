/*
 * Makes an activity draw under a transparent status bar, optionally pushing one view down by the
 * bar's height, and separately switches the bar to dark icons. Both calls only add system UI
 * flags, so they can be combined in either order.
 */
package com.branelix.ReviewPro.uitl;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Status-bar styling.
 */
public class StatusBarUtil {

    /**
     * 透明状态栏：内容延伸到状态栏下面。offsetView 不为 null 时，把它下移一个状态栏的高度。
     */
    public static void setStatusBar(Activity activity, View offsetView) {
        Window window = activity.getWindow();
        // The translucent flag would lay its own scrim over the bar; clearing it and asking to
        // draw system bar backgrounds is what lets setStatusBarColor take effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        // OR-ing keeps flags already set, such as the light-status flag from setLightMode.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        if (offsetView != null && offsetView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) offsetView.getLayoutParams();
            // The margin is added to, not set, so calling this twice on the same view shifts it
            // twice.
            params.topMargin += getStatusBarHeight(activity);
            offsetView.setLayoutParams(params);
        }
    }

    /**
     * 状态栏深色图标（Android 6.0 及以上），用于浅色标题栏。
     */
    public static void setLightMode(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    private static int getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Looks the platform dimension up by name; 0 when the resource is not found, which leaves
        // the margin unchanged.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
