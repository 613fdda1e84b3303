/*
 * Holds one file row's views: the file name, the type text, the background layout and the type
 * icon that FileInfoAdapter sets, all looked up once when the holder is created.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

class FileViewHolder extends RecyclerView.ViewHolder {
    public TextView nameText;
    public TextView typeText;
    public RelativeLayout itemLayout;
    public ImageView iconImage;

    public FileViewHolder(View view) {
        super(view);
        nameText = (TextView) view.findViewById(R.id.tv_fileName);
        typeText = (TextView) view.findViewById(R.id.tv_fileType);
        itemLayout = (RelativeLayout) view.findViewById(R.id.rl_fileback);
        iconImage = (ImageView) view.findViewById(R.id.iv_fileback);
    }
}
