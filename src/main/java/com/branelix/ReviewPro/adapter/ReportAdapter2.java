/*
 * Feeds a list of report entries to a ListView-style widget, showing each report's name, a price
 * text and an icon. getView inflates a row only when no recycled view is offered and stores the
 * row's child views in a ReportViewHolder kept as the view's tag. It then fills those views from
 * the report at that position. The icon depends on two fields of the report: whether it was
 * bought, and whether its type is 0.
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
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.uitl.BitmapUtils;

import java.util.List;

public class ReportAdapter2 extends BaseAdapter {
    Context context;
    List<ApplicantDetail.Report> reports;


    /**
     * The list is kept by reference, not copied, so changes made to it appear only after the owner
     * calls notifyDataSetChanged.
     */
    public ReportAdapter2(List<ApplicantDetail.Report> reports, Context context) {
        this.reports = reports;
        this.context = context;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public Object getItem(int position) {
        return reports.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so an id follows the slot in the list, not the report in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder reportViewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_report, null);
            reportViewHolder = new ReportViewHolder();
            reportViewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_reportIcon);
            reportViewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_reportName);
            reportViewHolder.priceView = (TextView) convertView.findViewById(R.id.tv_reportPrice);
            convertView.setTag(reportViewHolder);
        } else {
            reportViewHolder = (ReportViewHolder) convertView.getTag();
        }

        reportViewHolder.nameView.setText(reports.get(position).name);
        // The price is concatenated with the localized copies string, so a price of 5 shows as 5
        // followed directly by that string.
        reportViewHolder.priceView.setText(reports.get(position).price + context.getString(R.string.copies));
        if (reports.get(position).isBuy) {
            // Type 0 selects the first image pair. Any other type value falls to the else branch
            // and gets the second pair, for bought and unbought reports alike.
            if (reports.get(position).type == 0) {
                reportViewHolder.iconView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gerenbaogao_yigoumai));
            } else {
                reportViewHolder.iconView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gsbaogao_yigoumai));
            }

        } else {
            if (reports.get(position).type == 0) {
                reportViewHolder.iconView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gerenbaogao_pic));
            } else {
                reportViewHolder.iconView.setImageBitmap(BitmapUtils.readBitmap(context, R.drawable.gsbaogao_pic));
            }

        }

        return convertView;
    }

    class ReportViewHolder {
        ImageView iconView;
        TextView nameView;
        TextView priceView;
    }
}
