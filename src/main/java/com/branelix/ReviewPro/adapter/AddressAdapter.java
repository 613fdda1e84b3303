/*
 * Shows a list of address strings as rows of item_address and reports row taps to a listener the
 * caller sets. onCreateViewHolder makes this adapter the click listener of every row.
 * onBindViewHolder stores each row's position as its view tag, and onClick reads that tag back to
 * tell the listener which item was tapped.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter<AddressViewHolder> implements View.OnClickListener {
    private List<String> items;

    public AddressAdapter(List<String> items) {
        this.items = items;
    }

    // 声明监听器
    private OnItemClickListener listener = null;

    /**
     * Taps before a listener is set are dropped. The tag cast assumes the view was bound before it
     * was tapped.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (int) v.getTag());
        }
    }

    // 声明接口
    public interface OnItemClickListener {

        void onItemClick(View view, int position);
    }

    //添加set方法
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        view.setOnClickListener(this);
        return new AddressViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // The tag is reset on every bind because a recycled row would otherwise report the
        // position it held earlier.
        holder.itemView.setTag(position);
        holder.addressView.setText(items.get(position));
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
