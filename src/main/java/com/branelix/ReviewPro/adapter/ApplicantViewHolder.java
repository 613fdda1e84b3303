/*
 * Caches the child views of one applicant row so that a RecyclerView adapter can bind data to a
 * recycled row without searching the view tree again. The constructor looks up every field once,
 * by id, in the row view passed to it. The fields stay public so that code in the same package can
 * read and set them directly. Several controls come as a LinearLayout container paired with the
 * TextView inside it, so binding code can toggle the container and relabel the text separately.
 */
package com.branelix.ReviewPro.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;

/**
 * Package-private, so only adapters in this package can create or hold it. The row view it
 * receives must be inflated from a layout that contains all the ids looked up below.
 */
class ApplicantViewHolder extends RecyclerView.ViewHolder {
    public TextView username;
    public TextView score;
    public TextView state;
    public TextView notify;
    public TextView reject;
    public ImageView avatar;
    public RelativeLayout card;
    public LinearLayout shortlistLayout;
    public TextView shortlistText;
    public LinearLayout interviewLayout;
    public TextView interviewText;
    public LinearLayout offerLayout;
    public TextView offerText;
    public LinearLayout offerNotifyLayout;
    public TextView offerNotifyText;
    public LinearLayout rejectNotifyLayout;
    public TextView rejectNotifyText;
    public ImageView favoriteIcon;
    public LinearLayout scoreLayout;
    public TextView unscoreText;
    public TextView formScoreText;
    public LinearLayout scheduleInterviewLayout;
    public TextView scheduleInterviewText;


    /**
     * Each cast must match the view type declared in the layout, or construction fails with a
     * ClassCastException. An id that is absent from the inflated layout leaves its field null.
     */
    public ApplicantViewHolder(View itemView) {
        super(itemView);
        username = (TextView) itemView.findViewById(R.id.tv_username);
        state = (TextView) itemView.findViewById(R.id.tv_state);
        notify = (TextView) itemView.findViewById(R.id.tv_notify);
        reject = (TextView) itemView.findViewById(R.id.tv_reject);
        avatar = (ImageView) itemView.findViewById(R.id.iv_userHead);
        card = (RelativeLayout) itemView.findViewById(R.id.cardview);
        score = (TextView) itemView.findViewById(R.id.tv_score);
        // From here on, each container is fetched together with its label TextView, for example
        // shortlistLayout with shortlistText.
        shortlistLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_shortlist);
        shortlistText = (TextView) itemView.findViewById(R.id.tv_applicant_shortList);
        interviewLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_interview);
        interviewText = (TextView) itemView.findViewById(R.id.tv_applicant_interview);
        scheduleInterviewLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_scheduleInterview);
        scheduleInterviewText = (TextView) itemView.findViewById(R.id.tv_applicant_scheduleInterview);
        offerLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_offer);
        offerText = (TextView) itemView.findViewById(R.id.tv_applicant_offer);
        offerNotifyLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_offernotify);
        offerNotifyText = (TextView) itemView.findViewById(R.id.tv_applicant_offernotify);
        rejectNotifyLayout = (LinearLayout) itemView.findViewById(R.id.rel_applicant_rejectNotify);
        rejectNotifyText = (TextView) itemView.findViewById(R.id.tv_applicant_rejectnotify);
        favoriteIcon = (ImageView) itemView.findViewById(R.id.iv_addfavorite);
        unscoreText = (TextView) itemView.findViewById(R.id.tv_unscore);
        formScoreText = (TextView) itemView.findViewById(R.id.tv_formscore);
        scoreLayout = (LinearLayout) itemView.findViewById(R.id.linear_pingfen);

    }
}
