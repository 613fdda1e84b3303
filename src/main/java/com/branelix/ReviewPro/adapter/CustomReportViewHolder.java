/*
 * Holds the four child views of one custom report row, looked up once when the holder is created.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class CustomReportViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView priceText;
    public RelativeLayout itemLayout;
    public ImageView selectIcon;

    /**
     * The ids must exist in the inflated item layout; otherwise findViewById returns null and the
     * field stays null.
     */
    public CustomReportViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_name);
        priceText = (TextView) view.findViewById(R.id.tv_price);
        itemLayout = (RelativeLayout) view.findViewById(R.id.rel_item_custom);
        selectIcon = (ImageView) view.findViewById(R.id.iv_select);
    }
}
