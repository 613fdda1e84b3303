/*
 * Loads the users tied to one position, identified by the "positionId" intent extra, and lists
 * them with InterviewAdapter. onCreate starts a LoadInterviewersTask and wires the back button.
 * The task sends the URL, the session token and the position id off the main thread, then parses
 * the reply with Gson. On code 0 it keeps the list in positionUsers and fills the ListView; other
 * codes show the server's Error text. onDestroy clears the list view, and the task checks for
 * that, so a reply arriving after the screen closes is dropped.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.InterviewAdapter;
import com.branelix.ReviewPro.bean.AtDetails;
import com.branelix.ReviewPro.bean.Interviewer;
import com.branelix.ReviewPro.bean.PositionUserJson;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.ArrayList;
import java.util.List;

public class AllInterviewerActivity extends BaseActivity {

    private ListView interviewerList;
    private LoadingHelper loadingDialog;
    /**
     * Holds the last successful reply's list so the adapter and this field share it; released in
     * onDestroy.
     */
    private List<AtDetails> positionUsers;
    private ReviewApiClient httpHelper;
    public List<String> names = new ArrayList<>();
    public List<String> ids = new ArrayList<>();
    public List<String> phones = new ArrayList<>();

    public List<Interviewer> interviewers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_allinterview);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);

        ExitApplication.getInstance().addActivity(this);

        try {
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        interviewerList = (ListView) findViewById(R.id.lv_choose);

        // The task starts before the back button is wired, but it only needs httpHelper and the
        // intent, both ready by now.
        new LoadInterviewersTask().execute(new String[0]);

        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        positionUsers = null;
        // A null list view is the signal showInterviewers uses to skip a result that arrives after
        // the screen is gone.
        interviewerList = null;
    }


    class LoadInterviewersTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchInterviewers((String[]) params);
        }

        protected String fetchInterviewers(String... params) {

            String url = getString(R.string.sever_url) + getString(R.string.GetPositionUsers);

            // A fresh session is read on the background thread for each request.
            UserSession tokenHolder = new UserSession(AllInterviewerActivity.this);

            Intent intent = getIntent();
            // If the extra is absent this is null and is passed on unchanged.
            String positionId = intent.getStringExtra("positionId");

            return httpHelper.fetchPositionDetail(url, tokenHolder.getToken(), positionId);
        }

        @Override
        protected void onPostExecute(Object o) {
            showInterviewers((String) o);
        }

        protected void showInterviewers(String response) {
            super.onPostExecute(response);
            // The screen was destroyed while loading: there is no list to fill.
            if (interviewerList == null) {
                // This returns before the loading dialog is dismissed, since the screen no longer
                // exists.
                return;
            }
            // A null response still closes the dialog, but the list stays empty and no message is
            // shown.
            loadingDialog.dismiss();
            if (response != null) {
                Gson gson = new Gson();
                PositionUserJson positionUserJson = gson.fromJson(response, PositionUserJson.class);

                if (positionUserJson.Code == 0) {
                    positionUsers = positionUserJson.Data;

                    InterviewAdapter adapter = new InterviewAdapter(AllInterviewerActivity.this, positionUsers);
                    interviewerList.setAdapter(adapter);
                } else {
                    ToastUtils.showLong(AllInterviewerActivity.this,positionUserJson.Error);
                }
            }
        }
    }
}
