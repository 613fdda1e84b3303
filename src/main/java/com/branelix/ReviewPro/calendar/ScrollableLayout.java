/*
 * Lets a header and the list below it share one vertical drag. The layout is measured maxY taller
 * than its visible space and scrolls itself by up to maxY, so the header slides away while the
 * children below still reach the bottom edge. onMeasure derives maxY, and scrollTo clamps every
 * scroll to 0..maxY and reports it. onInterceptTouchEvent decides from the first moves whether a
 * drag belongs to the layout, and onTouchEvent then moves it and starts a fling on release.
 * computeScroll steps the fling each frame, and on an upward fling that reaches maxY it passes the
 * rest to the helper.
 */
package com.branelix.ReviewPro.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A vertical LinearLayout whose first child is a header that scrolls away before the list below
 * it (the view given to getHelper().setScrollableView) scrolls; the children after the header
 * together fill the layout's own height. The header scrolls until one grid row of it is left:
 * CalendarState.rowRatio is the travel per row, so the travel is the header height / (1 + rowRatio).
 * A drag up moves the header first; a drag down brings it back once the list is at its top (or
 * when the drag starts on the header). A fling up that reaches the end goes on in the list.
 */
public class ScrollableLayout extends LinearLayout {

    public interface OnScrollListener {
        void onScroll(int currentY, int maxY);
    }

    /**
     * Consulted by canDrag for whether the inner list is at its top, and given the leftover fling
     * in computeScroll.
     */
    private final ScrollChecker helper = new ScrollChecker();
    private final Scroller scroller;
    private final int touchSlop;
    private final int minVelocity;
    private final int maxVelocity;
    private OnScrollListener onScrollListener;
    private VelocityTracker velocityTracker;
    /**
     * Header travel in pixels, set in onMeasure; it stays 0 until a header is measured, which
     * makes scrollTo leave the layout where it is.
     */
    private int maxY;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Direction of the running fling, read in computeScroll to decide whether reaching maxY hands
     * the motion to the list.
     */
    private boolean flingUp;

    public ScrollableLayout(Context context) {
        this(context, null);
    }

    public ScrollableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minVelocity = configuration.getScaledMinimumFlingVelocity();
        maxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    public ScrollChecker getHelper() {
        return helper;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View header = getChildAt(0);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (header != null) {
            // The header is measured first, at most as tall as the layout's own space (or
            // unconstrained if the parent allows it), so maxY is known before the total height is
            // set below.
            int headerSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
            measureChildWithMargins(header, widthMeasureSpec, 0, headerSpec, 0);
            // Example: a 600 px header with rowRatio 0.2 gives 600 / 1.2 = 500 px of travel,
            // leaving 100 px of header visible; the cast truncates any fraction.
            maxY = (int) (header.getMeasuredHeight() / (1 + CalendarState.rowRatio));
        }
        // With height + maxY, the children after the header span from the header's bottom to maxY
        // below the visible bottom, so at scroll maxY they end exactly at the bottom edge.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height + maxY, MeasureSpec.EXACTLY));
        // A smaller header after a re-measure could leave the offset past the new end; this pulls
        // it back into range.
        if (getScrollY() > maxY) {
            scrollTo(0, maxY);
        }
    }

    @Override
    public void scrollTo(int x, int y) {
        // Drags, flings and onMeasure all scroll through here, so 0..maxY holds everywhere; the
        // listener hears only real changes, e.g. asking for 600 with maxY 500 reports 500 once and
        // then nothing.
        y = Math.max(0, Math.min(y, maxY));
        if (y != getScrollY()) {
            super.scrollTo(x, y);
            if (onScrollListener != null) {
                onScrollListener.onScroll(y, maxY);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                // A new touch stops a running fling, so the finger takes over at the current
                // offset.
                scroller.abortAnimation();
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float dy = ev.getY() - downY;
                // The gesture is taken only after it passes the touch slop, moves more vertically
                // than horizontally and canDrag agrees; until then children keep getting the
                // events.
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canDrag(dy)) {
                    dragging = true;
                    // Restarting from this point instead of downY keeps the first scroll from
                    // jumping by the slop distance.
                    lastY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    /**
     * Up (dy < 0) while the header is not yet scrolled away; down while it is partly away and the
     * list is at its top or the drag started on the header.
     */
    private boolean canDrag(float dy) {
        if (dy < 0) {
            return getScrollY() < maxY;
        }
        // downY + getScrollY() puts the touch point in content coordinates, so a touch on the
        // still-visible part of the header counts as on the header.
        return getScrollY() > 0 && (downY + getScrollY() < getChildAt(0).getBottom() || helper.isAtTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Velocity is collected here too, and cleared on ACTION_DOWN, since a touch the children
        // ignore arrives here without interception.
        trackVelocity(event, event.getActionMasked() == MotionEvent.ACTION_DOWN);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up gives a positive delta, which scrolls the header away;
                // scrollTo clamps the result.
                scrollBy(0, (int) (lastY - event.getY()));
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                velocityTracker.computeCurrentVelocity(1000, maxVelocity);
                // Negated so that a positive value means upward finger movement, the same sign as
                // growing scroll.
                int velocityY = (int) -velocityTracker.getYVelocity();
                if (Math.abs(velocityY) > minVelocity) {
                    flingUp = velocityY > 0;
                    // An upward fling gets no upper bound, so it can run past maxY and be handed
                    // on in computeScroll; a downward fling stays within 0..maxY.
                    scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, 0, flingUp ? Integer.MAX_VALUE : maxY);
                    // Asks for a frame so computeScroll starts stepping the scroller.
                    postInvalidateOnAnimation();
                }
                dragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            int y = scroller.getCurrY();
            // Once the header is fully away, the remaining distance (finalY minus y) and current
            // speed go to the helper, and this scroller stops so the two do not both move.
            if (flingUp && y >= maxY) {
                // 头部已经滚完，剩下的速度交给列表
                scrollTo(0, maxY);
                helper.fling((int) scroller.getCurrVelocity(), 0, scroller.getFinalY() - y);
                scroller.abortAnimation();
                return;
            }
            scrollTo(0, y);
            // Keeps frames coming until computeScrollOffset reports the fling finished.
            postInvalidateOnAnimation();
        }
    }

    /**
     * One tracker is reused for the layout's lifetime; restart clears it so the velocity reflects
     * only the current gesture.
     */
    private void trackVelocity(MotionEvent event, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(event);
    }
}
