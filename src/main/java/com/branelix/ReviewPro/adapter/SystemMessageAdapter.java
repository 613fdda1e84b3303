/*
 * Lists system messages in a RecyclerView, each with a title, content, display time, an optional
 * picture and a button that opens the message's page. The constructor reads the display width
 * once, and each bind uses it to give the picture a 16:9 height. When a message has no picture
 * URL, the picture block is hidden and a separate no-picture layout is shown instead. The button
 * starts SystemMsgDetailesActivity with the message's page URL and title.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.SystemMsgDetailesActivity;
import com.branelix.ReviewPro.bean.SystemMessageBeen;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SystemMessageAdapter extends RecyclerView.Adapter<SystemMessageAdapter.SystemMsgViewHolder> {

    private Context context;
    private List<SystemMessageBeen> messages;
    /**
     * Width in pixels of the default display, read once in the constructor and reused for every
     * row.
     */
    private int screenWidth;

    public SystemMessageAdapter(Context context, List<SystemMessageBeen> messages) {
        this.context = context;
        this.messages = messages;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth = windowManager.getDefaultDisplay().getWidth();
    }

    @Override
    public SystemMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SystemMsgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_systemmsg, parent, false));
    }

    @Override
    public void onBindViewHolder(SystemMsgViewHolder holder, final int position) {
        holder.titleView.setText(messages.get(position).title);
        holder.contentView.setText(messages.get(position).content);
        holder.timeView.setText(messages.get(position).displayTime);
        if (messages.get(position).pictureUrl != null && !messages.get(position).pictureUrl.equals("")) {
            Picasso.with(context)
                .load(messages.get(position).pictureUrl)
                .placeholder(R.drawable.haed_gray)
                .error(R.drawable.haed_gray)
                .into(holder.imageView);
            // Both visibility calls sit in each branch so that a recycled holder that last showed
            // the other kind of message is reset.
            holder.systemLayout.setVisibility(View.VISIBLE);
            holder.noJobLayout.setVisibility(View.GONE);
        } else {
            holder.systemLayout.setVisibility(View.GONE);
            holder.noJobLayout.setVisibility(View.VISIBLE);
        }
        //图片宽高比例
        LinearLayout.LayoutParams imgParames = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
        // The height keeps a 16:9 ratio to the width less 40 pixels, using integer arithmetic. A
        // 1080-pixel screen gives (1080 - 40) * 9 / 16 = 585, and 720 gives 6120 / 16 = 382 after
        // truncation. The height is applied even when the picture block is hidden.
        imgParames.height = (screenWidth - 40) * 9 / 16;
        holder.imageView.setLayoutParams(imgParames);
        //查看调转
        holder.openButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SystemMsgDetailesActivity.class);
                // The extras are keyed "url" and "title", and the receiving activity must use
                // these exact keys.
                intent.putExtra("url", messages.get(position).htmlUrl);
                intent.putExtra("title", messages.get(position).title);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    class SystemMsgViewHolder extends RecyclerView.ViewHolder {
        TextView timeView;
        TextView contentView;
        TextView titleView;
        TextView openButton;
        ImageView imageView;
        LinearLayout systemLayout;
        RelativeLayout noJobLayout;

        public SystemMsgViewHolder(View itemView) {
            super(itemView);
            timeView = (TextView) itemView.findViewById(R.id.tv_msgtime);
            contentView = (TextView) itemView.findViewById(R.id.tv_msgcontent);
            titleView = (TextView) itemView.findViewById(R.id.tv_msgtitle);
            openButton = (TextView) itemView.findViewById(R.id.tv_openmsg);
            imageView = (ImageView) itemView.findViewById(R.id.iv_msgimg);
            systemLayout = (LinearLayout) itemView.findViewById(R.id.linear_system);
            noJobLayout = (RelativeLayout) itemView.findViewById(R.id.system_nojob);
        }
    }
}
