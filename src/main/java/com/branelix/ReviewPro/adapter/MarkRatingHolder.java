/*
 * Holds the views of one rating row, a name label, a RatingBar and a description label, looked up
 * once by id when the row is created so that binding code can set them directly.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class MarkRatingHolder extends RecyclerView.ViewHolder {
    public TextView markName;
    public RatingBar ratingBar;
    public TextView description;

    public MarkRatingHolder(View itemView) {
        super(itemView);
        markName = (TextView) itemView.findViewById(R.id.tv_markname);
        ratingBar = (RatingBar) itemView.findViewById(R.id.ratingBar);
        description = (TextView) itemView.findViewById(R.id.tv_des);
    }

}
