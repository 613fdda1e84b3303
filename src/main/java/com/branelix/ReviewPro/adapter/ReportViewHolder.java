/*
 * Caches the views of one item_reportlist row so ReportAdapter.bindReport can fill them; its
 * fields are package-private so that adapter can reach them.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.view.ExpandableTextView;

class ReportViewHolder extends RecyclerView.ViewHolder {
    TextView nameText;
    TextView numText;
    ImageView reportImage;
    RelativeLayout itemLayout;
    ExpandableTextView expandableView;
    TextView expandText;
    View dividerView;

    public ReportViewHolder(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.tv_item_reportlist_name);
        reportImage = (ImageView) itemView.findViewById(R.id.iv_item_01);
        numText = (TextView) itemView.findViewById(R.id.tv_reportlist_num);
        itemLayout = (RelativeLayout) itemView.findViewById(R.id.rel_report_item);
        expandableView = (ExpandableTextView) itemView.findViewById(R.id.expand_text_view);
        expandText = (TextView) itemView.findViewById(R.id.expandable_text);
        // Kept as a plain View because only its visibility is changed.
        dividerView = itemView.findViewById(R.id.view_customreport);
    }
}
