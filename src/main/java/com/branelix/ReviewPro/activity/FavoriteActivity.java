/*
 * Shows the user's favorites in a grid with pull-to-refresh and paged loading. FavoriteTask posts
 * the URL, token, a page size of 10, a cursor and a mode. Mode "add" appends the reply to
 * favorites; any other mode replaces the list and its adapter. The scroll listener uses
 * loadEnabled and lastItemCount to call loadMore once each time the list grows and the user nears
 * its end. The grid has 2 columns in portrait and 3 otherwise, and onConfigurationChanged rebuilds
 * it.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.FavoriteAdapter;
import com.branelix.ReviewPro.bean.FavoriteResult;
import com.branelix.ReviewPro.bean.FavoriterDetails;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.ArrayList;
import java.util.List;

public class FavoriteActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private String url;
    private UserSession tokenManager;
    /**
     * Replaced on each full load and appended on "add". Every FavoriteAdapter built here is given
     * this list.
     */
    private List<FavoriterDetails> favorites = new ArrayList<FavoriterDetails>();
    private FavoriteAdapter adapter;
    public LoadingHelper loadingDialog;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout emptyView;
    /**
     * Turns false when the item count grows past lastItemCount. It turns true again when a load
     * fires or the count shrinks.
     */
    private boolean loadEnabled = true;
    /**
     * The highest item count seen. onRefresh resets it to 0.
     */
    private int lastItemCount = 0;
    /**
     * Column count: 2 in portrait, 3 in landscape.
     */
    public int spanCount = 2;


    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        ExitApplication.getInstance().addActivity(this);
        url = getString(R.string.sever_url) + getString(R.string.GetFavorite);
        tokenManager = new UserSession(this);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        recyclerView = (RecyclerView) findViewById(R.id.lv_favorite_list);
        emptyView = (RelativeLayout) findViewById(R.id.rl_nofavorite);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        Configuration mConfiguration = this.getResources().getConfiguration();
        int ori = mConfiguration.orientation;

        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        } else {
            spanCount = 3;
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
        }

        refreshLayout.setOnRefreshListener(this);
        RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The cast works because GridLayoutManager extends LinearLayoutManager.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int itemCount = linearLayoutManager.getItemCount();
                int firstItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int childCount = recyclerView.getChildCount();

                // With three items or fewer, the listener never tracks growth or loads more.
                if (itemCount <= 3) {
                    return;
                }
                if (loadEnabled) {
                    // Example: the first page brings 10 items with lastItemCount 0, so loading
                    // pauses and lastItemCount becomes 10. After an append to 20, it pauses again
                    // at 20.
                    if (itemCount > lastItemCount) {
                        loadEnabled = false;
                        lastItemCount = itemCount;
                    } else if (itemCount < lastItemCount) {
                        lastItemCount = itemCount;
                        loadEnabled = true;
                    }
                }

                // For example, 12 items, 6 children and firstItemPosition 6 give 12 - 6 = 6 <= 6,
                // so the next page loads once.
                if (!loadEnabled && (itemCount - childCount) <= firstItemPosition) {
                    loadEnabled = true;
                    loadMore();
                }
            }
        };
        recyclerView.addOnScrollListener(onScrollListener);
        // An empty cursor and mode make this a full load that replaces the list.
        new FavoriteTask().execute(new String[]{url, tokenManager.getToken(), "10", "", ""});
    }


    /**
     * 监听屏幕的方向是否改变
     *
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Configuration configuration = this.getResources().getConfiguration();
        int ori = configuration.orientation;
        if (ori == Configuration.ORIENTATION_PORTRAIT) {
            spanCount = 2;
            // Both branches build a new adapter over the current favorites so the grid redraws
            // with the new span.
            adapter = new FavoriteAdapter(this, favorites, this);
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            recyclerView.setAdapter(adapter);
        } else {
            spanCount = 3;
            adapter = new FavoriteAdapter(this, favorites, this);
            recyclerView.setLayoutManager(new GridLayoutManager(this, spanCount));
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onRefresh() {
        // Reset so the next page loaded after refresh counts as growth again.
        lastItemCount = 0;
        refreshLayout.setRefreshing(true);
        new FavoriteTask().execute(new String[]{url, tokenManager.getToken(), "10", "", ""});
    }

    public void loadMore() {
        // The last item's _id is the cursor for the next page, so favorites must not be empty. The
        // scroll listener calls this only once more than three items are present.
        new FavoriteTask().execute(new String[]{url, tokenManager.getToken(), "10", favorites.get(favorites.size() - 1)._id, "add"});
    }

    /**
     * 收藏使用接口多个asyncTask
     */
    public class FavoriteTask extends AsyncTask {
        /**
         * Set in doInBackground from params[4] and read later in showFavoritList.
         */
        String actionType;

        @Override
        protected Object doInBackground(Object[] params) {
            return getFavoriteList((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showFavoritList((String) o);
        }

        protected String getFavoriteList(String... params) {

            actionType = params[4];
            // 获取页面信息
            return ReviewApiClient.fetchWithLimit(params[0], params[1], params[2], params[3]);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        protected void showFavoritList(String json) {
            super.onPostExecute(json);
            refreshLayout.setRefreshing(false);
            loadingDialog.dismiss();
            if (json != null) {
                FavoriteResult favoriterBases = new Gson().fromJson(json, FavoriteResult.class);
                if (favoriterBases.Code == 0) {
                    int length = favoriterBases.Data.size();
                    // An empty page on a full load shows the empty view. On "add", it only shows a
                    // no-more-data toast.
                    if (length != 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        if (actionType.equals("add")) {
                            favorites.addAll(favorites.size(), favoriterBases.Data);
                            // Notifies the adapter that an earlier full load set up.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Replaces the list reference, so a new adapter is built over it.
                            favorites = favoriterBases.Data;
                            adapter = new FavoriteAdapter(FavoriteActivity.this, favorites, FavoriteActivity.this);
                            recyclerView.setAdapter(adapter);
                        }
                    } else {

                        if (!actionType.equals("add")) {
                            emptyView.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        } else {
                            showToast(getString(R.string.There_is_no_more_data));
                        }
                    }
                } else {
                    ToastUtils.showLong(FavoriteActivity.this, favoriterBases.Error);
                }
            }
        }
    }


    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
