/*
 * Shows search hits in a RecyclerView, where each row has an avatar, the applicant's name and,
 * when present, an email. The search keyword is passed to SpanUtils.colorize together with each of
 * those texts. onBindViewHolder uses one name view when the email is empty and a second name view
 * beside the email otherwise. Tapping a row opens ApplicantDetailActivity for that hit, and the
 * last row hides its divider.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.ApplicantDetailActivity;
import com.branelix.ReviewPro.bean.SearchData;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.SpanUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<SearchResultAdapter.SearchViewHolder> {
    /**
     * The keyword is fixed at construction, so a new search needs a new adapter, or an assignment
     * to this public field followed by a refresh.
     */
    public Context context;
    public String keyword;
    public List<SearchData> results;

    public SearchResultAdapter(Context context, String keyword, List<SearchData> results) {
        this.context = context;
        this.keyword = keyword;
        this.results = results;
    }

    @Override
    public SearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.itme_search, parent,
            false);
        return new SearchViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SearchViewHolder holder, final int position) {
        //头像
        if (results.get(position).pictureId != null && !results.get(position).pictureId.equals("")) {
            // Picasso shows the placeholder while the image loads and the no-user image if loading
            // fails. The empty-id branch and a failed download therefore both end on the same
            // default picture.
            Picasso.with(context)
                .load(results.get(position).pictureId)
                .placeholder(R.drawable.liebiao_zanwpic)
                .error(R.drawable.no_uesr_img)
                .into(holder.avatarView);
        } else {
            holder.avatarView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.no_uesr_img));
        }
        //用户名和邮箱
        if (results.get(position).applicantEmail.equals("")) {
            //没有email只显示姓名
            holder.emailLayout.setVisibility(View.GONE);
            // Only one of nameOne and the email layout is visible at a time. Both visibilities are
            // set in each branch because a recycled holder may have shown the other case last.
            holder.nameOne.setVisibility(View.VISIBLE);
            //高亮名字
            SpannableStringBuilder ssn = SpanUtils.colorize(
                new SpannableStringBuilder(results.get(position).applicantName), keyword);
            holder.nameOne.setText(ssn);
        } else {
            holder.emailLayout.setVisibility(View.VISIBLE);
            holder.nameOne.setVisibility(View.GONE);
            //高亮名字
            SpannableStringBuilder ssn = SpanUtils.colorize(
                new SpannableStringBuilder(results.get(position).applicantName), keyword);
            holder.nameTwo.setText(ssn);
            //高亮邮箱
            SpannableStringBuilder ssm = SpanUtils.colorize(
                new SpannableStringBuilder(results.get(position).applicantEmail), keyword);
            holder.emailView.setText(ssm);
        }
        holder.searchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ApplicantDetailActivity.class);
                // The value is the applicationId field but the extra key is "applicantId", so the
                // detail screen has to read that exact key.
                intent.putExtra("applicantId", results.get(position).applicationId);
                context.startActivity(intent);
            }
        });
        // Comparing against size() - 1 hides the divider only under the final row. With three
        // results, positions 0 and 1 keep it and position 2 loses it.
        if (position == results.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public TextView nameOne;
        public TextView nameTwo;
        public TextView emailView;
        public ImageView avatarView;
        public LinearLayout emailLayout;
        public LinearLayout searchLayout;
        public View divider;

        public SearchViewHolder(View itemView) {
            super(itemView);
            nameOne = (TextView) itemView.findViewById(R.id.tv_userNameOne);
            nameTwo = (TextView) itemView.findViewById(R.id.tv_userNameTwo);
            emailView = (TextView) itemView.findViewById(R.id.tv_userEmail);
            avatarView = (ImageView) itemView.findViewById(R.id.iv_userImg);
            emailLayout = (LinearLayout) itemView.findViewById(R.id.layout_hasEmail);
            searchLayout = (LinearLayout) itemView.findViewById(R.id.layout_search);
            divider = itemView.findViewById(R.id.v_line);
        }
    }
}
