/*
 * Checks that RecyclerViewForEmpty keeps its empty view and itself in opposite visibility, with no
 * layout pass involved. It must follow item notifications from whichever adapter is currently set.
 * ListAdapter wraps a public list, so each test changes items and sends the matching notification
 * by hand.
 */
package com.branelix.ReviewPro.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewForEmptyTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the item count matters to the empty view, so holders are bare Views and binding does
     * nothing.
     */
    static class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        final List<String> items = new ArrayList<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    @Test
    public void emptyViewShowsExactlyWhileTheAdapterHasNoItems() {
        RecyclerViewForEmpty list = new RecyclerViewForEmpty(context);
        View emptyView = new View(context);
        list.setEmptyView(emptyView);
        assertEquals(View.VISIBLE, emptyView.getVisibility()); // no adapter yet

        ListAdapter adapter = new ListAdapter();
        list.setAdapter(adapter);
        assertEquals(View.VISIBLE, emptyView.getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        adapter.items.add("a");
        adapter.items.add("b");
        adapter.notifyDataSetChanged();
        assertEquals(View.GONE, emptyView.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());

        adapter.items.clear();
        // Range removal and single insertion are tested alongside notifyDataSetChanged, so every
        // kind of adapter change must update visibility.
        adapter.notifyItemRangeRemoved(0, 2);
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        adapter.items.add("c");
        adapter.notifyItemInserted(0);
        assertEquals(View.GONE, emptyView.getVisibility());
    }

    @Test
    public void aNewAdapterIsFollowedAndTheOldOneNoLonger() {
        RecyclerViewForEmpty list = new RecyclerViewForEmpty(context);
        View emptyView = new View(context);
        ListAdapter first = new ListAdapter();
        first.items.add("a");
        list.setAdapter(first);
        // Set after the adapter, the empty view must take the adapter's current state at once.
        list.setEmptyView(emptyView);
        assertEquals(View.GONE, emptyView.getVisibility());

        ListAdapter second = new ListAdapter();
        list.setAdapter(second);
        assertEquals(View.VISIBLE, emptyView.getVisibility());

        // Notifications from the replaced adapter must no longer move the empty view.
        first.items.add("b");
        first.notifyDataSetChanged();
        assertEquals(View.VISIBLE, emptyView.getVisibility());
    }
}
