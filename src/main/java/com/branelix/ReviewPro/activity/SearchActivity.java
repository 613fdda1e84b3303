/*
 * Searches a position's applicants by keyword and lists the hits. The position id arrives in the
 * intent. The search button trims the field, rejects an empty keyword and starts a SearchTask.
 * That task sends position, keyword and token to the search endpoint off the main thread, and on
 * success puts a new SearchResultAdapter on the list. Each search replaces the whole adapter, and
 * a loading dialog covers the request.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.SearchResultAdapter;
import com.branelix.ReviewPro.bean.SearchJson;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 搜索(Search): 按姓名或邮箱搜索一个职位的申请人, 点一行打开申请人详情 (SearchResultAdapter 负责).
 */

public class SearchActivity extends BaseActivity {

    private EditText keywordView;
    private RecyclerView resultList;
    private ReviewApiClient httpHelper;
    private UserSession tokenHolder;
    private LoadingHelper loadingDialog;
    /**
     * Read once in onCreate and sent with every search. A missing extra leaves it null, and it is
     * passed on as is.
     */
    private String positionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);

        try {
            tokenHolder = new UserSession(this);
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        positionId = getIntent().getStringExtra("positionId");
        keywordView = (EditText) findViewById(R.id.et_search);
        resultList = (RecyclerView) findViewById(R.id.rv_search);
        resultList.setLayoutManager(new LinearLayoutManager(this));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimming means input of only spaces counts as empty. For example, "  ann " is
                // sent as "ann".
                String keyword = keywordView.getText().toString().trim();
                // An empty keyword is not sent; the field shows why.
                if (keyword.isEmpty()) {
                    keywordView.setError(getString(R.string.search_keyword_empty));
                    return;
                }
                // A new task runs per tap, and each carries its own keyword.
                new SearchTask(keyword).execute();
            }
        });
    }

    @SuppressLint("StaticFieldLeak")
    class SearchTask extends AsyncTask<String, Integer, String> {
        /**
         * Kept with the task, so the adapter highlights the word that was searched even if the
         * field was edited while waiting.
         */
        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String url = getString(R.string.sever_url) + getString(R.string.SearchApplicant);
            return httpHelper.searchApplicant(url, positionId, keyword, tokenHolder.getToken());
        }

        @Override
        protected void onPostExecute(String response) {
            loadingDialog.dismiss();
            // Null means the request failed. The previous results stay on screen.
            if (response == null) {
                ToastUtils.showShort(SearchActivity.this, getString(R.string.internet_error));
                return;
            }
            SearchJson searchJson = new Gson().fromJson(response, SearchJson.class);
            if (searchJson.Code == 0) {
                // The adapter highlights the keyword and opens the applicant on a row tap.
                resultList.setAdapter(new SearchResultAdapter(SearchActivity.this, keyword, searchJson.Data));
                // The adapter was replaced before this check, so an empty reply also clears the
                // earlier results before the toast appears.
                if (searchJson.Data.isEmpty()) {
                    ToastUtils.showShort(SearchActivity.this, getString(R.string.search_no_result));
                }
            } else {
                // A non-zero Code leaves the old list in place and shows the server's Error text.
                ToastUtils.showShort(SearchActivity.this, searchJson.Error);
            }
        }
    }
}
