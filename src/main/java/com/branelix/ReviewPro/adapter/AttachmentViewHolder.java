/*
 * Caches the icon and file-name views of an attachment row, looked up once by id here, so
 * AttachmentAdapter can fill them on every bind.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class AttachmentViewHolder extends RecyclerView.ViewHolder {
     public ImageView iconView;
     public TextView contentView;

    public AttachmentViewHolder(View itemView) {
        super(itemView);
        iconView=(ImageView) itemView.findViewById(R.id.iv_shenfen);
        contentView=(TextView)itemView.findViewById(R.id.tv_attachment_content);
    }
}
