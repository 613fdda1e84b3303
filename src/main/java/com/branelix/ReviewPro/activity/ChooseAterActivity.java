/*
 * Lets the user pick one or more people attached to a position, named by the 'positionId' extra,
 * and returns them to the caller. LoadUsersTask fetches that position's users with the session
 * token, drops the signed-in user, and fills the list. Tapping a row toggles it in two parallel
 * lists, selectedIds and selectedNames, which are kept at matching indexes, and swaps the row's
 * icon. The OK button turns those lists into an '@'-joined name string plus a JSON array of
 * AtDetails and returns both with result code 1005.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.ChooseInterviewAdapter;
import com.branelix.ReviewPro.bean.AtDetails;
import com.branelix.ReviewPro.bean.PositionUserJson;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.ArrayList;
import java.util.List;

public class ChooseAterActivity extends BaseActivity {

    public ReviewApiClient apiService;
    public LoadingHelper loadingDialog;
    /**
     * selectedNames and selectedIds are parallel: index i in each describes the same chosen user,
     * in the order the rows were tapped.
     */
    public List<String> selectedNames = new ArrayList<String>();
    public List<String> selectedIds = new ArrayList<String>();
    /**
     * Starts empty and is replaced by the server's list once loading succeeds; onDestroy sets it
     * to null.
     */
    public List<AtDetails> candidates = new ArrayList<AtDetails>();
    /**
     * Built from the two parallel lists when OK is pressed, then serialized into the 'AtJson'
     * extra.
     */
    public List<AtDetails> selectedDetails = new ArrayList<AtDetails>();
    /**
     * Holds the most recently loaded selection icon; onDestroy recycles only this last one.
     */
    private Bitmap selectedIcon;
    private ListView listView;
    private UserSession userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseater);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        ExitApplication.getInstance().addActivity(this);
        try{
            apiService = new ReviewApiClient(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        userInfo = new UserSession(this);
        listView = (ListView) findViewById(R.id.lv_choose);

        // Loading starts before the click listeners are set; row taps can only happen once
        // handleUsers has attached the adapter.
        new LoadUsersTask().execute();

        findViewById(R.id.iv_btn_back).setOnClickListener(new View.OnClickListener() {
                                                              @Override
                                                              public void onClick(View v) {
                                                                  finish();
                                                              }
                                                          }
        );

        findViewById(R.id.iv_btn_ok).setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // Two picks build, for example, 'Ann@Bob@'; the
                                                                // trailing '@' is cut off before returning.
                                                                String names = "";
                                                                for(int i=0;i<selectedNames.size();i++){
                                                                    names=names+selectedNames.get(i)+"@";
                                                                    AtDetails atDetails=new AtDetails();

                                                                    atDetails.userId=selectedIds.get(i);
                                                                    atDetails.userName=selectedNames.get(i);

                                                                    selectedDetails.add(atDetails);
                                                                }
                                                                // With nothing selected, names stays empty, so the
                                                                // user is asked to choose and the screen stays open.
                                                                if(names==null||names.equals("")){
                                                                    Toast.makeText(ChooseAterActivity.this, getString(R.string.select_more_intervview),
                                                                            Toast.LENGTH_SHORT).show();
                                                                }else{

                                                                    Gson gson=new Gson();
                                                                    String atJson=gson.toJson(selectedDetails);

                                                                    Intent intent=new Intent();
                                                                    // Example: 'Ann@Bob@' becomes 'Ann@Bob'. The
                                                                    // substring cannot fail because names is non-empty
                                                                    // in this branch.
                                                                    intent.putExtra("AtStr",names.substring(0,names.length()-1));
                                                                    intent.putExtra("AtJson",atJson);
                                                                    // The caller tells this result apart from others by
                                                                    // code 1005.
                                                                    setResult(1005, intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }
        );


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The tapped row's tag is cast to the adapter's holder so that its icon can be
                // changed in place without rebuilding the list.
                ChooseInterviewAdapter.ChooseInterviewViewHolder viewHolder = (ChooseInterviewAdapter.ChooseInterviewViewHolder) view.getTag();

                // Membership in selectedIds decides the toggle: a chosen user is deselected and
                // any other user is selected.
                if(selectedIds.contains(candidates.get(position).userId)){
                    selectedIcon = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.ok_gray);
                    viewHolder.chooseView.setImageBitmap(selectedIcon);
                    // The name at the id's index, which another user of the same name may precede.
                    selectedNames.remove(selectedIds.indexOf(candidates.get(position).userId));
                    // This is remove(Object) on the String id. It must run after the indexOf
                    // lookup above, because once the id is gone indexOf returns -1.
                    selectedIds.remove(candidates.get(position).userId);
                }else{
                    selectedIcon = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.interview);
                    viewHolder.chooseView.setImageBitmap(selectedIcon);
                    // Adding to both lists together keeps them the same length and aligned by
                    // index.
                    selectedNames.add(candidates.get(position).userName);
                    selectedIds.add(candidates.get(position).userId);
                }

            }
        });
    }

    /**
     *  Recycles the selection icon and releases the list references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last icon assigned is recycled. candidates and listView are nulled so that a
        // late handleUsers call can detect the closed screen.
        if(selectedIcon != null) selectedIcon.recycle();
        candidates = null;
        listView = null;
    }

    class LoadUsersTask extends AsyncTask<String, Void, String>{

        /**
         * Runs off the main thread: builds the URL from two string resources, reads a fresh token
         * and the 'positionId' extra, and returns the reply string from fetchPositionDetail.
         */
        protected String requestUsers(String...params){
            String url=getString(R.string.sever_url)+getString(R.string.GetPositionUsers);
            UserSession userSession=new UserSession(ChooseAterActivity.this);
            String token=userSession.getToken();
            String positionId=getIntent().getStringExtra("positionId");
            return apiService.fetchPositionDetail(url,token,positionId);

        }

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            loadingDialog.show();
        }

        protected void handleUsers(String response){
            super.onPostExecute(response);
            // The screen was destroyed while loading: there is no list to fill.
            if (listView == null) {
                return;
            }
            // The dismiss comes after the destroyed-screen check, so a closed screen returns
            // without touching the dialog.
            loadingDialog.dismiss();
            // A null reply leaves the list empty and shows no message.
            if (response != null) {
                Gson gson=new Gson();
                PositionUserJson positionUserJson=gson.fromJson(response,PositionUserJson.class);
                if (positionUserJson.Code == 0) {
                    // candidates and positionUserJson.Data are the same list object, so removing
                    // the signed-in user here also removes them from the list passed to the
                    // adapter below.
                    candidates=positionUserJson.Data;
                    for(int i=0;i<candidates.size();i++){
                        // Compares each user's id with the signed-in user's id taken from
                        // UserSession.
                        if (candidates.get(i).userId.equals(userInfo.getUserId())){
                            candidates.remove(i);
                        }
                    }
                    listView.setAdapter(new ChooseInterviewAdapter(ChooseAterActivity.this,positionUserJson.Data));
                }else{
                    // A nonzero Code shows the server's Error text for the long toast duration.
                    ToastUtils.showLong(ChooseAterActivity.this,positionUserJson.Error);
                }
            }
        }

        @Override
        protected String doInBackground(String... params){
            return requestUsers(params);
        }

        @Override
        protected void onPostExecute(String response){
            handleUsers(response);
        }
    }
}
