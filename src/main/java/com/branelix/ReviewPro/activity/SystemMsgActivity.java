/*
 * Lists system messages fetched from the server in a swipe-to-refresh list. onCreate and each
 * pull-to-refresh start a new LoadMessagesTask. The task shows a loading dialog and posts the
 * stored "startDate" and the session token on a background thread. Back on the UI thread it shows
 * the empty view, or replaces the list adapter and saves the returned startDate, or toasts the
 * server error. Each task runs on its own, and none cancels an earlier one.
 */
package com.branelix.ReviewPro.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.SystemMessageAdapter;
import com.branelix.ReviewPro.bean.SystemListJson;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

public class SystemMsgActivity  extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{


    private RecyclerView recyclerView;
    private ReviewApiClient apiClient;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    private UserSession userSession;
    private AppPrefs prefs;
    private Gson gson;
    public LoadingHelper loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_systemactivity);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog=new LoadingHelper(this);
        emptyView=(RelativeLayout)this.findViewById(R.id.system_nojob);
        recyclerView=(RecyclerView)this.findViewById(R.id.rview_systeme);
        refreshLayout=(SwipeRefreshLayout)this.findViewById(R.id.swipeRefreshLayout);

        this.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout.setOnRefreshListener(this);

        // All four objects are created in one try block, so if the ReviewApiClient constructor
        // throws, the session, prefs and gson stay null as well.
        try
        {
            apiClient=new ReviewApiClient(this);
            userSession=new UserSession(this);
            prefs=new AppPrefs(this);

            gson=new Gson();
        }
        catch ( Exception e)
        {
            e.printStackTrace();
        }

        // Loads on open; onRefresh uses the same task type, and it needs a fresh instance each
        // time because an AsyncTask runs only once.
        new LoadMessagesTask().execute();
    }

    @Override
    public void onRefresh() {

        new LoadMessagesTask().execute();
    }



    class LoadMessagesTask extends AsyncTask<String,Integer,String>
    { 
        @Override
        protected String doInBackground(String... strings) {

            return requestMessages(strings);
        }

        @Override
        protected void onPostExecute(String s) {

            showMessages(s);
        }


        protected String requestMessages(String... strings)
        {
            // The startDate saved by the last successful non-empty load is sent back; before any
            // such load this screen has saved no value.
            String startDate=prefs.getString("startDate");
            return apiClient.postStartDateWithAppCode(getString(R.string.sever_url)+getString(R.string.getSysMsgList),startDate,userSession.getToken());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        protected void showMessages(String s)
        {
            super.onPostExecute(s);
            // The refresh spinner and loading dialog are stopped before the null check, so a
            // failed request still ends both indicators but shows no message.
            refreshLayout.setRefreshing(false);
            loadingDialog.dismiss();
            if(s!=null)
            {
                SystemListJson systemListJson=gson.fromJson(s,SystemListJson.class);
                if(systemListJson.Code==0)
                {
                    // An empty list hides the list and shows the empty view without touching
                    // startDate, so the next request sends the same date again.
                    if(systemListJson.Data.messageArr.size()==0)
                    {
                        refreshLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyView.setVisibility(View.GONE);
                        prefs.putString("startDate",systemListJson.Data.startDate);
                        // A new adapter replaces the old one, so the list shows only the messages
                        // from this reply.
                        recyclerView.setAdapter(new SystemMessageAdapter(SystemMsgActivity.this,systemListJson.Data.messageArr));
                    }

                }
                else
                {
                    ToastUtils.showShort(SystemMsgActivity.this,systemListJson.Error);
                }

            }
        }
    }

}
