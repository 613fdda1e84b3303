/*
 * Presents the settings screen, whose rows open the language, about and change-password screens,
 * and runs logout. A tap on the logout row builds a confirmation dialog. Its confirm button starts
 * LogoutTask with the session token and the channelId read from preferences in onCreate. The task
 * posts both to the server on a background thread and parses the reply on the UI thread. Only a
 * reply with Code 0 reaches logout(), which clears the session and stored preferences, closes
 * tracked activities and opens LoginActivity.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.Changepassword;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.MyDialogForDelect;

public class SettingsActivity extends BaseActivity implements View.OnClickListener {


    private UserSession userSession;
    private AppPrefs prefs;
    private ReviewApiClient apiClient;
    private LogoutTask logoutTask;
    /**
     * Read once in onCreate from the "channelId" preference and sent with the logout request, so a
     * later change to the preference is not seen by this instance.
     */
    private String channelId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        ExitApplication.getInstance().addActivity(this);

        if(userSession==null)
        {
            userSession=new UserSession(getApplicationContext());
        }


        // If the client constructor throws, the exception is only printed and apiClient stays
        // null, and the logout request later calls through it.
        if(apiClient==null)
        {
            try
            {
                apiClient=new ReviewApiClient(getApplicationContext());
            }
            catch ( Exception e)
            {
                e.printStackTrace();
            }
        }

        if(prefs==null)
        {
            prefs=new AppPrefs(getApplicationContext());
        }

        // Needs prefs to be set, which the block above makes sure of.
        channelId=prefs.getString("channelId");
        initViews();

    }

    private void initViews() {

        RelativeLayout rchangepass= (RelativeLayout) findViewById(R.id.rel_setting_changepassword);
        RelativeLayout rLanguage=(RelativeLayout)findViewById(R.id.rel_setting_langage);
        RelativeLayout rAbous=(RelativeLayout)findViewById(R.id.rel_setting_about);
        RelativeLayout rlogOut=(RelativeLayout)findViewById(R.id.rel_setting_logout);

        ImageView imageBack=(ImageView)findViewById(R.id.iv_settings_back);

        rchangepass.setOnClickListener(this);
        rLanguage.setOnClickListener(this);
        rAbous.setOnClickListener(this);
        rlogOut.setOnClickListener(this);
        imageBack.setOnClickListener(this);

    }

    /**
     * Only wires the dialog's buttons here: confirm starts a new LogoutTask and dismisses, cancel
     * just dismisses. A new task is created on each confirm because an AsyncTask instance can be
     * executed only once.
     */
    public void showLogoutDialog() {
        final MyDialogForDelect dialog = new MyDialogForDelect(this);
        dialog.setDialogInfo(getResources().getString(R.string.Are_you_sure_to_Logout));
        dialog.dialogSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutTask = new LogoutTask();
                logoutTask.execute(userSession.getToken(),channelId);
                dialog.dismiss();
            }
        });
        dialog.dialogCancleListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Runs the logout request off the UI thread and handles the reply back on it; execute expects
     * the token at index 0 and the channel id at index 1.
     */
    public class LogoutTask extends AsyncTask<String,Integer,String>
    {

        @Override
        protected String doInBackground(String... strings) {

            return requestLogout(strings);
        }

        @Override
        protected void onPostExecute(String s) {
            handleLogoutResult(s);
        }

        /**
         * The endpoint is the server base URL string joined with the logout path string.
         */
        protected String requestLogout(String... strings) {
            String url=getString(R.string.sever_url)+getString(R.string.LogOut_url);

            String token=strings[0];
            String channelId=strings[1];

            return apiClient.sendDeviceId(url,token,channelId);
        }

        protected void handleLogoutResult(String result)
        {
            // A null result gets no feedback: nothing is shown and the user stays signed in.
            if(result!=null)
            {
                Gson gson=new Gson();
                Changepassword changepassword=gson.fromJson(result,Changepassword.class);

                // Code 0 means the server accepted the logout; any other code shows the server's
                // Error text as a short toast.
                if(changepassword.Code==0)
                {
                    logout();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),changepassword.Error,Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * The stored preferences are cleared and tracked activities closed only when the session clear
     * reports success, but the login screen is started in either case.
     */
    private void logout()
    {
        if(userSession.clear(getApplicationContext()))
        {

            prefs.clearAll();
            ExitApplication.getInstance().removeActivity(this);
            ExitApplication.getInstance().finishAll(this);
        }

        Intent i = new Intent(this, LoginActivity.class);
        // clear the activities above the login screen
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.rel_setting_langage:
                startActivity(new Intent(SettingsActivity.this,ChangeLanguage.class));
                break;

            case R.id.rel_setting_about:
                startActivity(new Intent(SettingsActivity.this,AboutUsActivity.class));
                break;
            case R.id.rel_setting_changepassword:
                startActivity(new Intent(SettingsActivity.this,ChangepasswordActivity.class));
                break;
            case R.id.rel_setting_logout:
                showLogoutDialog();
                break;
            case R.id.iv_settings_back:
                finish();
                break;
        }
    }
}
