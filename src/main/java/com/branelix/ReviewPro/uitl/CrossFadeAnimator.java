/*
 * Swaps which of two views is visible by animating their alpha in opposite directions over the
 * system short animation time. Both views are made visible before the animation starts, so the
 * outgoing view can be seen fading. When each fade ends, its listener sets the view that faded to
 * 0 to GONE. Below API 18 the swap is an instant visibility change.
 */
package com.branelix.ReviewPro.uitl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

public class CrossFadeAnimator {
    private View firstView;
    private View secondView;
    private Context context;

    public CrossFadeAnimator(View firstView, View secondView, Context context) {
        this.firstView = firstView;
        this.secondView = secondView;
        this.context = context;
    }

    /**
     * Cross-fades the two views: shows the second view and hides the first when show is true, the reverse otherwise.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void fade(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            // Retrieve the system's default "short" animation time.
            int shortAnimationDuration = context.getResources().getInteger(android.R.integer.config_shortAnimTime);

            secondView.setVisibility(View.VISIBLE);
            secondView.animate().setDuration(shortAnimationDuration).alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Runs after the fade ends; with show false, the second view ends at
                            // alpha 0 and is then removed from layout.
                            secondView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });

            firstView.setVisibility(View.VISIBLE);
            firstView.animate().setDuration(shortAnimationDuration).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            firstView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });
        } else {
            // No animation happens here: visibility is set directly to the same end state the
            // animated branch reaches.
            secondView.setVisibility(show ? View.VISIBLE : View.GONE);
            firstView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }
}
