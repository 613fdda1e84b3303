/*
 * Fills a ListView with people from AtDetails, each row showing a name, initials and an avatar
 * that Picasso loads from the server by user id. Rows are recycled through a
 * ChooseInterviewViewHolder kept as the view tag, so every bind must reset any state an earlier
 * row left behind. A UserSession built in the constructor supplies the current user's id, which
 * decides whether a row is clickable.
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
import com.branelix.ReviewPro.uitl.UserSession;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChooseInterviewAdapter extends BaseAdapter {
    private List<AtDetails> users;
    private Context context;
    private UserSession session;
    public ChooseInterviewAdapter(Context context, List<AtDetails> users) {
        this.users=users;
        this.context=context;
        session=new UserSession(context);
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order and change when the list is
        // reordered.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChooseInterviewViewHolder holder = null;
        // A new row is inflated and its views looked up once; a recycled row takes its holder back
        // from the tag.
        if (convertView == null) {
            holder = new ChooseInterviewViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_chooseinterview, null);
            holder.chooseView = (ImageView) convertView.findViewById(R.id.iv_choose);
            holder.avatarView=(ImageView) convertView.findViewById(R.id.iv_userhead);
            holder.nameView=(TextView)convertView.findViewById(R.id.tv_username);
            holder.picNameView=(TextView)convertView.findViewById(R.id.tv_pic_username);
            convertView.setTag(holder);
        } else {
            holder = (ChooseInterviewViewHolder) convertView.getTag();

        }
        holder.nameView.setText(users.get(position).userName);
        // The initials are set on every bind; the avatar branch below decides whether they stay
        // visible.
        holder.picNameView.setText(initials(users.get(position).userName));

        // Only the row of the signed-in user is made clickable, and the else branch undoes that on
        // a recycled row. A null userId counts as no match.
        if (users.get(position).userId != null && users.get(position).userId.equals(session.getUserId())){
            convertView.setClickable(true);
        }else {
            convertView.setClickable(false);
        }
        // The avatar is requested only for a non-empty user id. On success the initials are
        // hidden, and on failure they are shown again. Without an id a recycled row gets the
        // blank head and the initials back.
        if (users.get(position).userId!=null&&!users.get(position).userId.equals("")){
            final ChooseInterviewViewHolder viewHolder=holder;
            Picasso.with(context).load(context.getString(R.string.sever_url)+context.getString(R.string.GetPictureByUserIdCompany_url)+users.get(position).userId)
                    .placeholder(R.drawable.haed_gray)
                    .error(R.drawable.haed_gray)
                    .into(holder.avatarView, new Callback() {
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
     * Returns the upper-cased first letter of the first word, plus that of the last word when
     * there are several; name must not be null. For example, " ann marie lee " trims and splits on
     * single spaces into three words and gives "AL". "bob" gives "B", and a blank name gives "".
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
     * The fields are public so getView can fill them through the holder kept in the row's tag.
     */
    public static class ChooseInterviewViewHolder{
        public ImageView chooseView;
        public ImageView avatarView;
        public TextView nameView;
        public TextView picNameView;
    }
}
