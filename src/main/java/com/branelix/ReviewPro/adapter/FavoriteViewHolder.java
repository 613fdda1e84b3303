/*
 * Holds one favorite cell's views: the name, the picture that takes taps and long presses, the
 * item layout that FavoriteAdapter resizes to a square, and a background layout, all looked up
 * once per holder.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class FavoriteViewHolder extends RecyclerView.ViewHolder {
	public TextView nameText;
	public ImageView headImage;
	public RelativeLayout itemLayout;
	public LinearLayout background;

    public FavoriteViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_userName);
        headImage = (ImageView) view.findViewById(R.id.iv_userhead);
        itemLayout = (RelativeLayout) view.findViewById(R.id.rl_favrite_item);
        background  = (LinearLayout)view.findViewById(R.id.ll_favrite_background);
    }
}
