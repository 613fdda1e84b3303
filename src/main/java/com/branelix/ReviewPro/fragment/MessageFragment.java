/*
 * Shows the logged-in user's message list with pull-to-refresh and scroll-triggered paging, plus a
 * system-message badge. Each start or refresh launches two AsyncTasks. MessageListTask fetches a
 * page of comments with the session token, then rebuilds or extends the adapter. PopMessageTask
 * posts the stored start date and switches the badge icon by the unread count. The background
 * halves read networkHelper, prefs and userSession, so onCreateView must have run before any task
 * starts. Every launched task is kept in tasks and cancelled when the view is destroyed.
 */
package com.branelix.ReviewPro.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.activity.SystemMsgActivity;
import com.branelix.ReviewPro.adapter.MessageAdapter;
import com.branelix.ReviewPro.bean.MessageDetails;
import com.branelix.ReviewPro.bean.MessageJson;
import com.branelix.ReviewPro.bean.SystemPopMessage;
import com.branelix.ReviewPro.uitl.AppPrefs;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.LoadMoreListener;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;
import com.branelix.ReviewPro.view.MyFontTextView;

import java.util.ArrayList;
import java.util.List;

public class MessageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener.OnLoadMoreListener {

    private AppPrefs prefs;
    private ImageView sysMsgIcon;
    private MyFontTextView sysMsgTitle;
    private UserSession userSession;                  //登录用户会话信息
    private ReviewApiClient networkHelper;                      //网络访问类
    private List<MessageDetails> messages;
    private MessageAdapter messageAdapter;                      //消息列表的适配器类
    /**
     * Being static, this reference belongs to the class rather than to one fragment, and each
     * onCreateView overwrites it with the newly inflated list.
     */
    public static RecyclerView recyclerView;                //消息列表的容器类
    /**
     * onLoadMore uses this count to find the oldest loaded comment id, and showMessages uses it as
     * the index where an appended page is inserted.
     */
    private int loadedCount = 0;                          //装载的已有消息数量
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout noMessageLayout;
    /**
     * Entries are only removed in bulk in onDestroyView, so the list gains one or two entries per
     * start, refresh or loaded page.
     */
    private List<AsyncTask> tasks = new ArrayList<>();     //已启动的任务，视图销毁时取消

    //Android生命周期方法开始

    /**
     * 实例化布局文件
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If either constructor throws, only the stack trace is printed and the field stays null,
        // and the tasks later call methods on it.
        try {
            networkHelper = new ReviewApiClient(getActivity());
            prefs = new AppPrefs(getActivity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        userSession = new UserSession(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity()); //实例化消息布局管理器

        //实例化布局文件
        View v = inflater.inflate(R.layout.fragment_message, container, false);
        noMessageLayout = (RelativeLayout) v.findViewById(R.id.rel_nomessage); //没有数据时的显示布局
        recyclerView = (RecyclerView) v.findViewById(R.id.message_recyclerView);//消息列表
        RelativeLayout sysMsgLayout = (RelativeLayout) v.findViewById(R.id.layout_sysmsg);//系统消息布局
        sysMsgIcon = (ImageView) v.findViewById(R.id.iv_sysmsgicon);//系统消息图标
        sysMsgTitle = (MyFontTextView) v.findViewById(R.id.tv_sysmsg_title2);

        //下拉刷新
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        // The fragment itself handles the swipe gesture through onRefresh.
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager); //设置适配器布局

        //设置自动加载事件
        recyclerView.addOnScrollListener(new LoadMoreListener(this));

        /***
         * 系统消息点击事件
         */
        sysMsgLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), SystemMsgActivity.class);
                startActivity(intent);
                // The badge is reset to the no-unread icon as soon as the activity opens, without
                // waiting for the next PopMessageTask result.
                Bitmap head = BitmapUtils.readBitmap(getContext(), R.drawable.no_sysmsg);
                sysMsgIcon.setImageBitmap(head);
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Both requests run on every start, so coming back to the fragment reloads the first page:
        // empty first and last ids and a mode other than add.
        PopMessageTask popTask = new PopMessageTask();
        tasks.add(popTask.execute(new String[0]));
        MessageListTask task = new MessageListTask();
        tasks.add(task.execute(new String[]{"", "", ""}));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Tasks still queued or running would reach a detached fragment.
        for (AsyncTask task : tasks) {
            // Passing false lets a running doInBackground finish. A cancelled AsyncTask calls
            // onCancelled instead of onPostExecute, so the view updates are skipped.
            task.cancel(false);
        }
        tasks.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onLoadMore() {
        MessageListTask task = new MessageListTask();
        // Sends the newest and oldest loaded comment ids with mode add, which needs a first page
        // to have set messages and a loadedCount of at least one. With 20 loaded, the ids come
        // from indexes 0 and 19.
        tasks.add(task.execute(new String[]{messages.get(0).commentId, messages.get(loadedCount - 1).commentId, "add"}));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden)
            Log.i("onHiddenChanged", "MessageFragment");
    }
    //Android生命周期方法结束

    //下拉刷新事件
    @Override
    public void onRefresh() {
        // The spinner is switched off again at the start of showMessages, whatever the response.
        refreshLayout.setRefreshing(true);
        MessageListTask task = new MessageListTask();
        tasks.add(task.execute(new String[]{"", "", ""}));
        PopMessageTask task2 = new PopMessageTask();
        tasks.add(task2.execute(new String[0]));
    }

    /**
     * Parameters arrive as first comment id, last comment id and load mode. The mode is kept in a
     * field because showMessages reads it later on the UI thread.
     */
    public class MessageListTask extends AsyncTask {
        String firstCommentId;
        String lastCommentId;
        String loadMode;

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchMessages((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showMessages((String) s);
        }

        protected String fetchMessages(String... params) {
            firstCommentId = params[0];
            lastCommentId = params[1];
            loadMode = params[2];
            // Requests pages of 20 with the session token. onStart and onRefresh pass empty ids
            // here, while onLoadMore passes real ones.
            return networkHelper.fetchCommentPage(getString(R.string.sever_url)+getString(R.string.getMessageUrl), userSession.getToken(), "20", firstCommentId, lastCommentId);
        }

        protected void showMessages(String s) {
            super.onPostExecute(s);
            refreshLayout.setRefreshing(false);
            //Json转为对象
            if (s != null) {
                MessageJson messageJson = new Gson().fromJson(s, MessageJson.class);
                if (messageJson.Code == 0) {
                    // Appending example: with 20 loaded and 20 returned, the new items go in at
                    // index 20, the list scrolls to position 20, and loadedCount becomes 40. An
                    // empty page only shows a toast.
                    if (loadMode.equals("add")) {
                        if (messageJson.Data.size() != 0) {
                            messages.addAll(loadedCount, messageJson.Data);
                            messageAdapter.notifyDataSetChanged();
                            recyclerView.smoothScrollToPosition(loadedCount);
                            loadedCount = messages.size();
                            noMessageLayout.setVisibility(View.GONE);
                            refreshLayout.setVisibility(View.VISIBLE);
                        } else {
                            Toast.makeText(getContext(), getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        noMessageLayout.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);
                        // A non-append result replaces both the list and the adapter. loadedCount
                        // changes only for a non-empty page, so an empty refresh keeps the
                        // previous count.
                        messages = messageJson.Data;
                        messageAdapter = new MessageAdapter(messages, getActivity());
                        recyclerView.setAdapter(messageAdapter);
                        if (messages.size() != 0)
                            loadedCount = messages.size();
                    }
                } else {
                    // A non-zero Code hides the list, shows the empty layout and toasts the
                    // server's Error text.
                    noMessageLayout.setVisibility(View.VISIBLE);
                    refreshLayout.setVisibility(View.GONE);
                    ToastUtils.showLong(getContext(), messageJson.Error);
                }
            } else {
                // A null response switches to the empty layout without any message.
                noMessageLayout.setVisibility(View.VISIBLE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    class PopMessageTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            return fetchPopMessage((String[]) params);
        }

        @Override
        protected void onPostExecute(Object s) {
            showPopMessage((String) s);
        }

        protected String fetchPopMessage(String... params) {
            // The start date saved by the previous successful reply is sent back here, and the new
            // reply's startDate overwrites it, so each request works from the last response.
            String date = prefs.getString("startDate");
            return networkHelper.postStartDateWithAppCode(getString(R.string.sever_url)+getString(R.string.getPopSysMsg), date, userSession.getToken());
        }

        protected void showPopMessage(String s) {
            super.onPostExecute(s);
            if (s != null) {
                SystemPopMessage popMsg = new Gson().fromJson(s, SystemPopMessage.class);
                if (popMsg.Code == 0) {
                    prefs.putString("startDate", popMsg.Data.startDate);
                    //有未读消息
                    if (!popMsg.Data.newMessageCount.equals("0")) {
                        Bitmap bitmap = BitmapUtils.readBitmap(getContext(), R.drawable.has_sysmsg);
                        sysMsgIcon.setImageBitmap(bitmap);
                        sysMsgTitle.setVisibility(View.VISIBLE);
                    } else {
                        Bitmap bitmap = BitmapUtils.readBitmap(getContext(), R.drawable.no_sysmsg);
                        sysMsgIcon.setImageBitmap(bitmap);
                        sysMsgTitle.setVisibility(View.GONE);
                    }
                } else {
                    // On a non-zero Code the stored start date and the badge are left unchanged
                    // and only the Error text is shown.
                    ToastUtils.showLong(getContext(), popMsg.Error);
                }
            }
        }
    }
}
