/*
 * Lets a signed-in user change their password. onCreate loads the session token, the stored email
 * and a network flag, then initViews wires up the back and submit buttons. A submit click reads
 * and trims the three fields and validates them in order. Only then does it start
 * ChangePasswordTask with the original and new passwords. The task shows the loading dialog and
 * posts the change through ReviewApiClient off the main thread; back on the main thread it parses
 * the JSON reply, closing the screen on code 0 and otherwise showing the server's error text.
 */
package com.branelix.ReviewPro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.Changepassword;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.NetworkUtils;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.UserSession;

public class ChangepasswordActivity extends BaseActivity {

    /**
     * Refilled from the edit boxes on every submit click, already trimmed, so values from an
     * earlier click are overwritten before validation runs.
     */
    private String originalPassword,newPassword,confirmNewPassword;
    private AppPrefs appPrefs;
    public LoadingHelper loadingDialog;
    private UserSession userInfo;
    private EditText originalPasswordEdit,newPasswordEdit,confirmPasswordEdit;
    private String token,email;
    /**
     * Sampled once in onCreate; each later click uses this stored value rather than checking the
     * connection again.
     */
    private boolean isNetworkConnected;
    private ReviewApiClient apiService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepassword);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        ExitApplication.getInstance().addActivity(this);

        // The null checks create the session and prefs helpers once per instance, each built on
        // the application context rather than the activity.
        if (userInfo == null) userInfo = new UserSession(getApplicationContext());
        if (appPrefs == null) appPrefs = new AppPrefs(getApplicationContext());

        // If the client constructor throws, the exception is only printed and apiService stays
        // null.
        if (apiService == null) {
            try {
                apiService = new ReviewApiClient(getApplicationContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        isNetworkConnected = NetworkUtils.isNetworkAvailable(getApplicationContext());

        // Token and email are read once here and reused by every ChangePasswordTask started from
        // this screen.
        token = userInfo.getToken();
        email = appPrefs.getString("Email");

        initViews();

    }

    private void initViews() {

        originalPasswordEdit = (EditText) findViewById(R.id.et_Original_Password);
        newPasswordEdit = (EditText) findViewById(R.id.et_New_Password);
        confirmPasswordEdit = (EditText) findViewById(R.id.et_Confirm_New_Password);

        Button changePasswordBtn = (Button) findViewById(R.id.btn_changepsw_submit);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        changePasswordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                newPassword = newPasswordEdit.getText().toString().trim();
                confirmNewPassword = confirmPasswordEdit.getText().toString().trim();
                originalPassword = originalPasswordEdit.getText().toString().trim();

                // Checks run in a fixed order and stop at the first failure: empty new password,
                // new equal to original, confirmation mismatch, then no network. For example,
                // original 'abc' and new ' abc ' both trim to 'abc' and fail the second check.
                if (newPassword.isEmpty()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.Password_cannot_be_empty), Toast.LENGTH_SHORT).show();
                } else if (newPassword.equals(originalPassword)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.cannot_be_the_same), Toast.LENGTH_SHORT).show();
                } else {
                    if (newPassword.equals(confirmNewPassword)) {
                        if (isNetworkConnected) {
                            // Arguments are positional: passwords[0] is the original and
                            // passwords[1] the new one, which is the order requestChange reads
                            // them in.
                            new ChangePasswordTask().execute(originalPassword,newPassword);
                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.Please_connect_to_the_Internet_before_submission), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.Two_different_passwords), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ExitApplication.getInstance().removeActivity(this);
        Log.i("AuthenticationActivity", "onDestroy");
    }

    /**
     * doInBackground calls requestChange, and onPostExecute hands the reply to handleResult on the
     * main thread; onPreExecute shows the dialog that handleResult later dismisses.
     */
    public class ChangePasswordTask extends AsyncTask<String, Void, String> {
        protected String requestChange(String... passwords) {
            // Endpoint is the server base URL resource with the change-password path resource
            // appended to it.
            String url = getString(R.string.sever_url) + getString(R.string.ChangePassword_url);
            return apiService.changePassword(url, email, passwords[0], passwords[1], token);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        protected void handleResult(String resultStr) {
            super.onPostExecute(resultStr);
            loadingDialog.dismiss();
            // A null reply only dismisses the dialog: no toast is shown and the screen stays open.
            if (resultStr != null) {
                Gson gson = new Gson();
                Changepassword changepassword = gson.fromJson(resultStr, Changepassword.class);
                // Code 0 marks success; any other code shows the reply's Error text as the toast.
                if (changepassword.Code == 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.success), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(getApplicationContext(), changepassword.Error, Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected String doInBackground(String... passwords) {
            return requestChange(passwords);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }
}
