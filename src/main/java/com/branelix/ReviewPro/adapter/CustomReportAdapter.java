/*
 * Shows report items with their name and points, and a check icon on those found in the selected
 * list. The adapter never changes the selection itself; a tap only reports its position to the
 * listener. The icon therefore changes only when the owner updates selected and the rows are bound
 * again.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.CustomReportDataBases;

import java.util.List;

public class CustomReportAdapter extends RecyclerView.Adapter<CustomReportViewHolder>  {
	private ItemClickListener listener;
	private List<CustomReportDataBases.interFacesBase> items;
	/**
	 * Checked with contains, so membership follows the element type's equals.
	 */
	private List<CustomReportDataBases.interFacesBase> selected;
	
	public CustomReportAdapter(Context context, List<CustomReportDataBases.interFacesBase> items, List<CustomReportDataBases.interFacesBase> selected) {
		this.items = items;
		this.selected = selected;

	}

	public void setListener(ItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public CustomReportViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_customfragment, parent, false);
		return new CustomReportViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(CustomReportViewHolder holder, final int position) {
		holder.nameText.setText(items.get(position).name);
		// Concatenation turns points into a string before it is shown.
		holder.priceText.setText(items.get(position).points + "");
		if (selected.contains(items.get(position))) {
			holder.selectIcon.setVisibility(View.VISIBLE);
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}
		
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, taps are ignored.
				if (listener != null) {
					listener.onItemClick(position);
				}
			}
		});
	}

	@Override
	public void onAttachedToRecyclerView(RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
	
	public interface ItemClickListener {
		void onItemClick(int position);
	}
}
