/*
 * Calls onLoadMore when a RecyclerView holding at least 20 items stops scrolling with its last
 * item visible. onScrolled records the last visible position. onScrollStateChanged then uses that
 * position when the scroll settles.
 */
package com.branelix.ReviewPro.uitl;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class LoadMoreListener extends RecyclerView.OnScrollListener {
    private OnLoadMoreListener listener;
    private boolean isLoading = false;
    private int lastVisibleItem;

    public LoadMoreListener(OnLoadMoreListener listener) {
        this.listener = listener;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // The cast requires a LinearLayoutManager or a subclass of it; any other layout manager
        // throws ClassCastException.
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        lastVisibleItem = layoutManager.findLastVisibleItemPosition();
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        final int visibleItemCount = manager.getChildCount();
        final int totalItemCount = manager.getItemCount();
        // Short lists never load more; 15 items return here. With 40 items, the check below needs
        // lastVisibleItem to be at least 39.
        if (totalItemCount < 20) {
            return;
        }
        // scrolling stopped at the last item: request more
        if (visibleItemCount > 0 && newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem >= totalItemCount - 1 && !isLoading) {
            // The flag is cleared as soon as onLoadMore returns, so it only blocks re-entry during
            // that call.
            isLoading = true;
            listener.onLoadMore();
            isLoading = false;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
