/*
 * Shows the user's saved addresses from the server in a pull-to-refresh list and returns the
 * tapped one to the caller. onCreate and every pull start a LoadAddressesTask. The task shows a
 * loading dialog, requests the address endpoint with the session token off the main thread, then
 * parses the JSON reply with Gson on the main thread. A reply with code 0 and at least one entry
 * gets a fresh AddressAdapter; tapping a row hands that entry back as the "address" extra with
 * result code 1001 and closes the screen. Other codes show the server's Error text.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.AddressAdapter;
import com.branelix.ReviewPro.bean.AddressJson;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

/**
 * 地址(Address)
 */

public class AddressActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView addressList;
    /**
     * Built in onCreate and used from the background thread of each LoadAddressesTask.
     */
    private ReviewApiClient httpHelper;
    /**
     * Supplies the token sent with every address request.
     */
    private UserSession tokenHolder;
    private LoadingHelper loadingDialog;
    private SwipeRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);

        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);

        loadingDialog = new LoadingHelper(this);

        try {
            tokenHolder = new UserSession(this);
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        addressList = (RecyclerView) findViewById(R.id.rlview_address);
        ImageView backButton = (ImageView) findViewById(R.id.iv_back);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        // The pull gesture calls this activity's onRefresh.
        refreshLayout.setOnRefreshListener(this);


        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        addressList.setLayoutManager(layoutManager);

        // The empty array is only there because execute needs an argument; fetchAddresses ignores
        // its params and builds the URL from resources.
        new LoadAddressesTask().execute(new String[0]);
    }

    @Override
    public void onRefresh() {
        // Each pull starts a separate task, so the loading dialog shows alongside the refresh
        // spinner.
        new LoadAddressesTask().execute(new String[0]);
    }

    //获取需要加载的数据
    @SuppressLint("StaticFieldLeak")
    class LoadAddressesTask extends AsyncTask {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The cast to String[] succeeds because execute receives a String[], which the varargs
            // call passes through as the params array itself.
            return fetchAddresses((String[]) params);
        }

        //获取所有地址
        protected String fetchAddresses(String... params) {

            // The full URL is the server base string resource followed by the endpoint path
            // resource.
            String url = getString(R.string.sever_url) + getString(R.string.getAddress);

            return httpHelper
                    .requestWithAuth(url, tokenHolder.getToken());
        }

        @Override
        protected void onPostExecute(Object o) {
            // Runs on the main thread, so the views can be touched here.
            showAddresses((String) o);
        }

        //把所有地址都显示到界面上去
        protected void showAddresses(String response) {
            super.onPostExecute(response);
            // The refresh spinner and the loading dialog are stopped for every result, including
            // a null response.
            refreshLayout.setRefreshing(false);
            loadingDialog.dismiss();

            // A null response leaves the list as it is.
            if (response != null) {
                Gson gson = new Gson();
                // Declared final so the click listener below can read the entry list.
                final AddressJson addressJson = gson.fromJson(response, AddressJson.class);

                if (addressJson.Code == 0) {
                    // A successful reply with zero entries only shows the noaddress toast. Any
                    // adapter from an earlier load stays on screen.
                    if(addressJson.Data.size()>0) {
                        // Each successful load replaces the previous adapter instead of updating
                        // it.
                        AddressAdapter adapter = new AddressAdapter(addressJson.Data);
                        adapter.setOnItemClickListener(new AddressAdapter.OnItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("address", addressJson.Data.get(position));
                                // The calling screen must match on 1001, not RESULT_OK, to receive
                                // the chosen address.
                                setResult(1001,returnIntent);
                                finish();
                            }
                        });
                        addressList.setAdapter(adapter);
                    }
                    else{
                        ToastUtils.showShort(AddressActivity.this, getString(R.string.noaddress));
                    }
                } else {
                    ToastUtils.showLong(AddressActivity.this, addressJson.Error);
                }
            }
        }
    }
}
