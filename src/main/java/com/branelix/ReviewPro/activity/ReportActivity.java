/*
 * Shows one report in a WebView. onCreate reads the application id, report id and report type from
 * the intent, sets the title, and starts LoadReportTask, which fetches the report with the session
 * token. A Code of 0 loads Data as HTML; otherwise the server's Error is shown, and a null
 * response gives a network toast. Any type other than "1", including none, gets the person-report
 * title.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.DataWrapperString;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 报告(Report): 显示服务器上一份报告的内容. 服务器只给已购买的报告 (IsEnoughReportPoints 购买).
 */

public class ReportActivity extends BaseActivity {

    private WebView reportView;
    private ReviewApiClient httpHelper;
    /**
     * Supplies the token sent with the report request.
     */
    private UserSession tokenHolder;
    private LoadingHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        // Created before the task starts so onPreExecute can show it.
        loadingDialog = new LoadingHelper(this);

        try {
            tokenHolder = new UserSession(this);
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        String applicationId = intent.getStringExtra("applicationId");
        String reportId = intent.getStringExtra("reportId");
        // "0" is a person report, "1" a company report.
        ((TextView) findViewById(R.id.tv_title)).setText("1".equals(intent.getStringExtra("type"))
                ? R.string.lbl_company_report : R.string.lbl_person_report);
        reportView = (WebView) findViewById(R.id.wv_report);

        // However the screen is left, CustomizeReportActivity reads 1010 and asks the detail to
        // reload its reports.
        setResult(1010, new Intent());

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // applicationId and reportId go to the task in that order, as params[0] and params[1].
        new LoadReportTask().execute(applicationId, reportId);
    }

    @SuppressLint("StaticFieldLeak")
    class LoadReportTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.GetReport);
            // Runs off the UI thread; the token is read here, when the request is made.
            return httpHelper.requestReport(url, params[0], params[1], tokenHolder.getToken());
        }

        @Override
        protected void onPostExecute(String response) {
            // Dismissed first so the dialog closes on every outcome.
            loadingDialog.dismiss();
            if (response == null) {
                ToastUtils.showShort(ReportActivity.this, getString(R.string.internet_error));
                return;
            }
            DataWrapperString report = new Gson().fromJson(response, DataWrapperString.class);
            // Data is the report as an HTML page; a report not bought is refused with an Error.
            if (report.Code == 0) {
                // No base URL and no history URL are given; the page is decoded as UTF-8 and
                // replaces whatever the WebView showed before.
                reportView.loadDataWithBaseURL(null, report.Data, "text/html", "UTF-8", null);
            } else {
                // The WebView stays blank, and the 1010 result set in onCreate still goes back
                // when the user leaves.
                ToastUtils.showShort(ReportActivity.this, report.Error);
            }
        }
    }
}
