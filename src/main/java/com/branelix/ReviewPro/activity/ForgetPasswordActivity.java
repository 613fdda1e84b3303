/*
 * Asks the server to send a password-reset mail. The trimmed email is checked for emptiness on the
 * device, then ForgetPasswordTask posts it while a loading dialog shows. On success a toast
 * appears and the screen closes; otherwise the server's Error or a network error is shown and the
 * form stays open.
 */
package com.branelix.ReviewPro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ForgetPswDatabase;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;

/**
 * 找回密码: 填写注册邮箱, 服务器发出重置密码的邮件.
 */
public class ForgetPasswordActivity extends BaseActivity {

    private EditText emailEdit;
    private ReviewApiClient apiClient;
    public LoadingHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        // This request sends no token, so only the client is built, from the application context.
        apiClient = new ReviewApiClient(getApplicationContext());

        emailEdit = (EditText) findViewById(R.id.et_forget_email);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btn_forget_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the error from a previous attempt before the field is checked again.
                emailEdit.setError(null);
                String email = emailEdit.getText().toString().trim();
                if (TextUtils.isEmpty(email)) {
                    emailEdit.setError(getString(R.string.error_field_required));
                    emailEdit.requestFocus();
                } else {
                    // Only the email is passed; it arrives as strings[0].
                    new ForgetPasswordTask().execute(email);
                }
            }
        });
    }

    public class ForgetPasswordTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = getString(R.string.sever_url) + getString(R.string.ForgetPassword);
            // Runs off the UI thread; the URL is the server base plus the reset path, both from
            // string resources.
            return apiClient.forgetPassword(url, strings[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            loadingDialog.dismiss();
            if (result == null) {
                // A null result means no usable response came back; the screen stays open so the
                // user can retry.
                ToastUtils.showShort(getApplicationContext(), getString(R.string.internet_error));
                return;
            }
            ForgetPswDatabase answer = new Gson().fromJson(result, ForgetPswDatabase.class);
            // Code 0 且 Data 为 true: 邮件已发出, 回到登录界面; 否则显示服务器的 Error
            if (answer.Code == 0 && answer.Data) {
                // The toast uses the application context, so it is unaffected by finish() closing
                // this activity right after.
                ToastUtils.showShort(getApplicationContext(), getString(R.string.forget_password_sent));
                finish();
            } else {
                ToastUtils.showShort(getApplicationContext(), answer.Error);
            }
        }
    }
}
