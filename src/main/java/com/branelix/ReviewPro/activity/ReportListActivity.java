/*
 * Shows one application's person or company reports and opens them in ReportActivity, buying
 * unbought ones first. onCreate reads the application id and report type from the intent, then
 * LoadReportsTask fetches the application detail and keeps the list that matches the type. A row
 * tap goes to openReport, which opens a bought report at once and otherwise asks for confirmation
 * and runs CheckPointsTask. On success that task marks the shared Report object bought, refreshes
 * the adapter and opens the report, so the list and the adapter must hold the same objects. Both
 * tasks keep the loading dialog up until their reply arrives.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.ReportAdapter;
import com.branelix.ReviewPro.bean.ApplicantDetail;
import com.branelix.ReviewPro.bean.ReportBuy;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.List;

/**
 * 报告列表(ReportList): 一个申请的全部个人报告或公司报告. 未购买的报告先用点数购买
 * (IsEnoughReportPoints), 和申请人详情里一样.
 */

public class ReportListActivity extends BaseActivity {

    private RecyclerView reportList;
    private ReportAdapter adapter;
    /**
     * The same list instance the adapter holds. CheckPointsTask flips isBuy on one of its
     * elements, which is why notifyDataSetChanged alone redraws the row.
     */
    private List<ApplicantDetail.Report> reports;
    private ReviewApiClient httpHelper;
    private UserSession tokenHolder;
    private LoadingHelper loadingDialog;
    private String applicationId, reportType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reportlist);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);

        // A failure here is only printed and leaves the field null.
        try {
            tokenHolder = new UserSession(this);
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        // The caller spells the key "applcantionId"; reportType "0" is person, "1" company.
        applicationId = intent.getStringExtra("applcantionId");
        reportType = intent.getStringExtra("reportType");
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("isPersonReport"));
        reportList = (RecyclerView) findViewById(R.id.rv_reportlist);
        reportList.setLayoutManager(new LinearLayoutManager(this));

        // ApplicantDetailActivity reloads its report section on 1012, so a purchase made here
        // shows there too.
        setResult(1012, new Intent());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // The list is loaded once per creation. After a purchase, CheckPointsTask updates the row
        // in place instead of reloading.
        new LoadReportsTask().execute();
    }

    /**
     * A bought report opens at once; any other is bought with points after the user agrees.
     */
    private void openReport(final int position) {
        // position indexes the list that LoadReportsTask gave the adapter, so it matches the
        // tapped row.
        final ApplicantDetail.Report report = reports.get(position);
        if (report.isBuy) {
            startReport(report);
            return;
        }
        // Yes starts CheckPointsTask for this very report object. No only closes the dialog and
        // leaves the report unbought.
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.alertbaogao))
                .setPositiveButton(R.string.btn_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        new CheckPointsTask(report).execute();
                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(R.string.btn_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                }).show();
        // The buttons exist only once the dialog has been shown, so the colours can be set only
        // after show().
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.colorbackgroud));
    }

    /**
     * Every report opens as a fresh view (isUpdate false). The type is passed on as it was
     * received, "0" or "1".
     */
    private void startReport(ApplicantDetail.Report report) {
        Intent intent = new Intent(this, ReportActivity.class);
        intent.putExtra("applicationId", applicationId);
        intent.putExtra("reportId", report._id);
        intent.putExtra("type", reportType);
        intent.putExtra("isUpdate", false);
        startActivity(intent);
    }

    //获取申请的报告
    @SuppressLint("StaticFieldLeak")
    class LoadReportsTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // The whole application detail is fetched, and the reports are read out of it.
            String url = getString(R.string.sever_url) + getString(R.string.GetApplictionDetail_url);
            return httpHelper.requestDetail(url, applicationId, tokenHolder.getToken());
        }

        @Override
        protected void onPostExecute(String response) {
            loadingDialog.dismiss();
            // A null reply means the request itself failed. The dialog was dismissed first, so it
            // never stays up in this case.
            if (response == null) {
                ToastUtils.showShort(ReportListActivity.this, getString(R.string.internet_error));
                return;
            }
            ApplicantDetail detail = new Gson().fromJson(response, ApplicantDetail.class);
            if (detail.Code == 0) {
                // Any reportType other than "1", null included, selects the person list. For
                // example, reportType "0" gives detail.Data.reportV2.person.
                reports = "1".equals(reportType) ? detail.Data.reportV2.company : detail.Data.reportV2.person;
                // A new adapter is built on every successful load, with the click listener
                // attached before it is set on the view.
                adapter = new ReportAdapter(reports, applicationId, ReportListActivity.this);
                adapter.setClickListener(new ReportAdapter.ReportClickListener() {
                    @Override
                    public void onReportClick(int position) {
                        openReport(position);
                    }
                });
                reportList.setAdapter(adapter);
            } else {
                ToastUtils.showShort(ReportListActivity.this, detail.Error);
            }
        }
    }

    //检查点数并购买报告
    @SuppressLint("StaticFieldLeak")
    class CheckPointsTask extends AsyncTask<String, Integer, String> {
        /**
         * This is the exact object from reports, not a copy, so setting isBuy changes the row's
         * own data.
         */
        private final ApplicantDetail.Report report;

        CheckPointsTask(ApplicantDetail.Report report) {
            this.report = report;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.IsEnoughReportPoints);
            return httpHelper.checkReportPoints(url, report._id, tokenHolder.getToken());
        }

        @Override
        protected void onPostExecute(String response) {
            loadingDialog.dismiss();
            if (response == null) {
                ToastUtils.showShort(ReportListActivity.this, getString(R.string.internet_error));
                return;
            }
            ReportBuy reportBuy = new Gson().fromJson(response, ReportBuy.class);
            // Code 0: bought (or already bought); otherwise Error says why, e.g. too few points.
            if (reportBuy.Code == 0) {
                // The report is marked locally, so a later tap on this row skips the dialog
                // without a reload.
                report.isBuy = true;
                adapter.notifyDataSetChanged();
                startReport(report);
            } else {
                ToastUtils.showShort(ReportListActivity.this, reportBuy.Error);
            }
        }
    }
}
