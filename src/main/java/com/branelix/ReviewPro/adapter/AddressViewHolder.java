/*
 * Pairs a row view of the address list with its tv_address text view, found once here so each bind
 * can set the text directly.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class AddressViewHolder extends RecyclerView.ViewHolder {
    public TextView addressView;

    public AddressViewHolder(View itemView) {
        super(itemView);
        addressView=(TextView)itemView.findViewById(R.id.tv_address);
    }
}
