/*
 * Lists applicant reports in a RecyclerView. Each row shows the report's name and price, its
 * interface names joined into an expandable text view, and an image chosen by whether it was
 * bought and by its type. Row taps go with the bound position to a listener set through
 * setClickListener; with no listener, taps do nothing.
 */
package com.branelix.ReviewPro.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.uitl.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends RecyclerView.Adapter {
    private List<ApplicantDetail.Report> reports;
    private Context context;
    /**
     * Optional; it can be set before or after binding because it is read at click time.
     */
    private ReportClickListener clickListener;


    public interface ReportClickListener {
        void onReportClick(int position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindReport((ReportViewHolder) viewHolder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createReportHolder(viewGroup, viewType);
    }

    public ReportAdapter(List<ApplicantDetail.Report> reports, String applicantId, Context context) {
        this.reports = reports;
        this.context = context;
    }

    public ReportViewHolder createReportHolder(ViewGroup viewGroup, int viewType) {

        View reportView = LayoutInflater.from(context).inflate(R.layout.item_reportlist, viewGroup, false);
        return new ReportViewHolder(reportView);
    }

    public void setClickListener(ReportClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * interFaceName must be non-null and an ArrayList at runtime, since size() and the cast for
     * joinNames run on it; an empty list hides the divider and the expandable text.
     */
    public void bindReport(ReportViewHolder reportViewHolder, final int position) {
        reportViewHolder.nameText.setText(reports.get(position).name);
        reportViewHolder.numText.setText(reports.get(position).price);
        List<String> interFaceName = reports.get(position).interFaceName;
        if (interFaceName.size() > 0) {
            reportViewHolder.dividerView.setVisibility(View.VISIBLE);
            reportViewHolder.expandableView.setVisibility(View.VISIBLE);
            String name = joinNames((ArrayList<String>) interFaceName);
            reportViewHolder.expandableView.setText(name);
        } else {
            reportViewHolder.dividerView.setVisibility(View.GONE);
            reportViewHolder.expandableView.setVisibility(View.GONE);
        }


        // Picks one of four images: bought or not, crossed with type 0 or any other type.
        if (reports.get(position).isBuy) {
            //已经购买
            if (reports.get(position).type == 0) {
                //个人报告
                reportViewHolder.reportImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gerenbaogao_yigoumai));
            } else {
                reportViewHolder.reportImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gsbaogao_yigoumai));
            }
        } else {
            if (reports.get(position).type == 0) {
                reportViewHolder.reportImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gerenbaogao_pic));

            } else {
                reportViewHolder.reportImage.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gsbaogao_pic));
            }
        }
        reportViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the position captured when the row was bound.
                    clickListener.onReportClick(position);
                }

            }
        });
    }

    /**
     * Joins names with the 、 separator: A, B and C give A、B、C, a single name comes back alone, an
     * empty list gives an empty string and null gives null.
     */
    public String joinNames(ArrayList<String> names) {
        if (names == null)
            return null;
        StringBuilder builder = new StringBuilder();
        boolean afterFirst = false;
        for (String name : names) {
            if (afterFirst) {
                builder.append("、");
            } else {
                afterFirst = true;
            }
            builder.append(name);
        }

        return builder.toString();
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

}
