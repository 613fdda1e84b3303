/*
 * Fills a ListView with people from AtDetails, showing each name, its initials and an avatar that
 * Picasso fetches by user id. Rows are recycled through an InterviewViewHolder kept as the view
 * tag. Every bind rewrites the name, the initials and the avatar state, so nothing carries over
 * from an earlier row. Unlike ChooseInterviewAdapter, this adapter reads no session and leaves
 * rows as they are for clicks.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.AtDetails;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class InterviewAdapter extends BaseAdapter {
    private List<AtDetails> interviews;
    private Context context;
    private List<String> names=new ArrayList<>();

    public InterviewAdapter(Context context, List<AtDetails> interviews) {
        this.interviews=interviews;
        this.context=context;
    }

    @Override
    public int getCount() {
        return interviews.size();
    }

    @Override
    public Object getItem(int position) {
        return interviews.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids follow list order.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        InterviewViewHolder holder = null;
        // Views are looked up once per inflated row; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            holder = new InterviewViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_allinterview, null);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_username);
            holder.picNameView = (TextView) convertView.findViewById(R.id.tv_pic_username);
            convertView.setTag(holder);
        } else {
            holder = (InterviewViewHolder) convertView.getTag();

        }
        holder.nameView.setText(interviews.get(position).userName);
        // The initials are set on every bind; the avatar branch below decides whether they stay
        // visible.
        holder.picNameView.setText(initials(interviews.get(position).userName));
        // The avatar is requested only for a non-empty user id. The URL is the server base, then
        // the picture path, then the user id. Without an id a recycled row gets the blank head and
        // the initials back.
        if (interviews.get(position).userId!=null&&!interviews.get(position).userId.equals("")){
            final InterviewViewHolder viewHolder=holder;
            Picasso.with(context).load(context.getString(R.string.sever_url)+context.getString(R.string.GetPictureByUserIdCompany_url)+interviews.get(position).userId)
                    .placeholder(R.drawable.haed_gray)
                    .error(R.drawable.haed_gray)
                    .into(holder.avatarView, new Callback() {
                        // The callback uses the holder captured for this bind. On success the
                        // loaded picture takes the place of the initials.
                        @Override
                        public void onSuccess() {
                            viewHolder.picNameView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            viewHolder.picNameView.setVisibility(View.VISIBLE);
                        }
                    });
        }else{
            Picasso.with(context).cancelRequest(holder.avatarView);
            holder.avatarView.setImageResource(R.drawable.haed_gray);
            holder.picNameView.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Upper-cases the first letter of the first word and, for two or more words, that of the last
     * word. For example, "mary jane doe" gives "MD", "li" gives "L", and "   " trims to empty and
     * gives "". A null name throws.
     */
    private String initials(String name) {
        String trimmed = name.trim();
        if (!trimmed.isEmpty()){
            String[] aNames =trimmed.split(" ");
            int length = aNames.length;
            if (length ==1){
                return aNames[0].substring(0,1).toUpperCase();
            }else if(length>1) {
                return aNames[0].substring(0, 1).toUpperCase() + aNames[length - 1].substring(0, 1).toUpperCase();
            }

        }
        return "";
    }
    /**
     * getView can reach these private fields because the holder is nested in this adapter.
     */
    public static class InterviewViewHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView picNameView;
    }
}
