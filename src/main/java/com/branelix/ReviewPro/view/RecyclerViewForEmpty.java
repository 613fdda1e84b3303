/*
 * Swaps visibility between itself and a separate empty view. setEmptyView and setAdapter each
 * check the state right away, and the observer re-checks whenever the adapter reports a refresh,
 * an insertion or a removal. Until an empty view is given, checkIfEmpty does nothing.
 */
package com.branelix.ReviewPro.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

/**
 * A RecyclerView that, once given an empty view, shows that view instead of itself whenever its
 * adapter is missing or holds no items, following the adapter's data changes.
 */
public class RecyclerViewForEmpty extends RecyclerView {

    private View emptyView;

    /**
     * Only the callbacks that can change the item count are overridden. Item-changed and moved
     * notifications leave visibility as it is.
     */
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            checkIfEmpty();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            checkIfEmpty();
        }
    };

    public RecyclerViewForEmpty(Context context) {
        super(context);
    }

    public RecyclerViewForEmpty(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        checkIfEmpty();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The old adapter is unregistered before the switch, so that it cannot toggle visibility
        // after being replaced.
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(observer);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(observer);
        }
        checkIfEmpty();
    }

    /**
     * A null adapter counts as empty. Exactly one of the two views is VISIBLE, the other GONE.
     */
    private void checkIfEmpty() {
        if (emptyView != null) {
            boolean empty = getAdapter() == null || getAdapter().getItemCount() == 0;
            emptyView.setVisibility(empty ? VISIBLE : GONE);
            setVisibility(empty ? GONE : VISIBLE);
        }
    }
}
