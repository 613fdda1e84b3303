/*
 * Fetches the user's companies when the screen opens and lists them. The adapter performs the
 * switch and calls back returnCompanyName, which hands the chosen name to the caller and closes. A
 * null response shows a network error toast; a non-zero Code shows the server's Error and leaves
 * the list empty.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.CompanyAdapter;
import com.branelix.ReviewPro.bean.CompanyJson;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 切换公司: 列出用户所属的公司, 点一个由 CompanyAdapter 向服务器切换, 成功后回到这里的
 * returnCompanyName.
 */
public class ChangeCompanyActivity extends BaseActivity {

    private RecyclerView companyList;
    private ReviewApiClient apiClient;
    private UserSession userSession;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changecompany);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        try {
            userSession = new UserSession(this);
            apiClient = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        companyList = (RecyclerView) findViewById(R.id.rlview_company);
        companyList.setLayoutManager(new LinearLayoutManager(this));
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The token is read here on the UI thread and handed to the task, which posts an empty
        // body to the company-list URL.
        new CompanyListTask().execute(userSession.getToken());
    }

    /**
     * 切换成功后由 CompanyAdapter 调用: 把新公司的名称交给 MineFragment (请求码 10000).
     */
    public void returnCompanyName(String name) {
        Intent intent = new Intent();
        intent.putExtra("name", name);
        // The result is set before finish() so the caller receives the name when this screen
        // closes.
        setResult(1003, intent);
        finish();
    }

    //获取公司列表
    class CompanyListTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; onPostExecute treats a null return as a network failure.
            return apiClient.postEmptyBody(getString(R.string.sever_url) + getString(R.string.getCompanyList), params[0]);
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                CompanyJson data = new Gson().fromJson(response, CompanyJson.class);
                if (data.Code == 0) {
                    // The adapter receives the list and this activity, whose returnCompanyName it
                    // calls after a successful switch.
                    companyList.setAdapter(new CompanyAdapter(data.Data, ChangeCompanyActivity.this, ChangeCompanyActivity.this));
                } else {
                    // On an error Code no adapter is set, so the list stays empty and the message
                    // stays on screen longer.
                    ToastUtils.showLong(ChangeCompanyActivity.this, data.Error);
                }
            } else {
                //网络连接异常
                ToastUtils.showShort(ChangeCompanyActivity.this, getString(R.string.error_network_required));
            }
        }
    }
}
