/*
 * Caches the views of a message row: the time, user head, title, content and user name, a message
 * layout, and an audio layout with its length, back and icon views. The fields are
 * package-private, so an adapter in this package sets them directly.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class MessageViewHolder extends RecyclerView.ViewHolder {
    TextView timeView;
    ImageView userHeadView;
    TextView contentView;
    TextView contentTitleView;
    RelativeLayout messageLayout;
    RelativeLayout audioLayout;
    TextView audioLengthView;
    ImageView audioBackView;
    ImageView audioIconView;
    TextView usernameView;

    /**
     * Each lookup is cast to its widget type, so the row layout needs these ids on views of
     * matching classes, or construction throws ClassCastException.
     */
    public MessageViewHolder(View itemView) {
        super(itemView);
        timeView=(TextView)itemView.findViewById(R.id.tv_time);
        userHeadView=(ImageView) itemView.findViewById(R.id.iv_userhead);
        contentView=(TextView)itemView.findViewById(R.id.tv_content);
        contentTitleView=(TextView)itemView.findViewById(R.id.tv_content_title);
        messageLayout=(RelativeLayout)itemView.findViewById(R.id.layout_message);
        audioLayout=(RelativeLayout)itemView.findViewById(R.id.layout_audio);

        audioLengthView=(TextView)itemView.findViewById(R.id.tv_audiolength);
        audioBackView=(ImageView)itemView.findViewById(R.id.iv_audio_back);
        audioIconView=(ImageView)itemView.findViewById(R.id.iv_audio_icon);
        usernameView=(TextView)itemView.findViewById(R.id.tv_username);
    }
}
