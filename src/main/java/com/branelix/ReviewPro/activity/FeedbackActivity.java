/*
 * Collects feedback text, rejects it on the device if blank, and otherwise sends it with the
 * session token through FeedbackTask. The task shows a loading dialog while the request runs. On
 * success a toast shows the server's Data and the screen closes; an error Code shows the server's
 * Error, and a null response shows a network error.
 */
package com.branelix.ReviewPro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.Feedback;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 意见反馈: 把输入的内容发给服务器, 成功后显示服务器的回复并关闭.
 */
public class FeedbackActivity extends BaseActivity {

    private EditText feedbackEdit;
    private ReviewApiClient apiClient;
    /**
     * Supplies the token sent with each feedback request.
     */
    private UserSession userSession;
    private LoadingHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);
        try {
            userSession = new UserSession(this);
            apiClient = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        feedbackEdit = (EditText) findViewById(R.id.et_feedback);
        Button sendButton = (Button) findViewById(R.id.btn_feedback_send);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 只有空格也算空, 不发请求
                String content = feedbackEdit.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    // The error appears on the field itself and focus moves there, so the user can
                    // type straight away.
                    feedbackEdit.setError(getString(R.string.error_field_required));
                    feedbackEdit.requestFocus();
                } else {
                    // The trimmed text is sent, and the token is read on the UI thread before the
                    // task starts; params[0] is the content and params[1] the token.
                    new FeedbackTask().execute(content, userSession.getToken());
                }
            }
        });
    }

    //发送反馈
    class FeedbackTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.AddFeedback);
            // Runs off the UI thread; the full URL is the server base plus the feedback path, both
            // from string resources.
            return apiClient.postFeedback(url, params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissed before any branch so the dialog closes on every outcome.
            loadingDialog.dismiss();
            if (result != null) {
                Feedback feedback = new Gson().fromJson(result, Feedback.class);
                // Code 0: 显示服务器的回复并关闭; 其他: 显示 Error, 内容留着可以再发
                if (feedback.Code == 0) {
                    ToastUtils.showShort(FeedbackActivity.this, feedback.Data);
                    finish();
                } else {
                    ToastUtils.showLong(FeedbackActivity.this, feedback.Error);
                }
            } else {
                // A null result is treated as a failed connection.
                ToastUtils.showShort(FeedbackActivity.this, getString(R.string.error_network_required));
            }
        }
    }
}
