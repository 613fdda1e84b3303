/*
 * Lets the user pick interviewers from a position's users and returns them to the caller.
 * LoadInterviewersTask fetches the users for the 'positionId' extra. When the caller passed
 * earlier picks as JSON in 'choosedJson', it marks those users as chosen before the list is shown.
 * Selection lives in each AtDetails' isChoose flag, which row taps flip. The OK button collects
 * the flagged users in list order into a ';'-joined name string and a JSON array of Interviewer
 * objects, returned with result code 1500.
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
import com.google.gson.reflect.TypeToken;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.ChooseInterviewAdapter2;
import com.branelix.ReviewPro.bean.AtDetails;
import com.branelix.ReviewPro.bean.Interviewer;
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

public class ChooseInterviewer extends BaseActivity {

    public List<String> selectedNames = new ArrayList<String>();
    public List<String> selectedIds = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<Interviewer> selectedInterviewers = new ArrayList<>();
    public LoadingHelper loadingDialog;
    private ReviewApiClient apiService;
    private ListView listView;
    private Bitmap selectedIcon;
    /**
     * Null until a successful load. It is the same list the adapter displays, so the isChoose
     * flags flipped here are what the OK button later reads.
     */
    private List<AtDetails> candidates;
    /**
     * JSON array of Interviewer objects from the caller, used only to preselect rows after
     * loading.
     */
    private String chosenJson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chooseinterview);
        StatusBarUtil.setStatusBar(this, null);
        StatusBarUtil.setLightMode(this);
        loadingDialog = new LoadingHelper(this);
        ExitApplication.getInstance().addActivity(this);
        try{
            apiService = new ReviewApiClient(this);
        }catch(Exception e){
            e.printStackTrace();
        }
        listView = (ListView) findViewById(R.id.lv_choose);
        // Read before the task starts so that handleUsers can use it on the main thread.
        chosenJson=getIntent().getStringExtra("choosedJson");
        new LoadInterviewersTask().execute();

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
                        // Example: choosing Ann and Bob gives 'Ann;Bob;', which is returned as
                        // 'Ann;Bob'.
                        String names = "";
                        // The list is still null while loading or after a failed request
                        if(candidates!=null){
                            // Names follow list order, not the order the rows were tapped.
                            for(AtDetails atDetails:candidates){
                                if(atDetails.isChoose){
                                    names=names+atDetails.userName+";";

                                    // Each flagged AtDetails is copied into an Interviewer that
                                    // carries its id, name and email.
                                    Interviewer interviewer=new Interviewer();
                                    interviewer.interviewerId=atDetails.userId;
                                    interviewer.interviewerName=atDetails.userName;
                                    interviewer.email=atDetails.email;
                                    selectedInterviewers.add(interviewer);
                                }
                            }
                        }

                        if(names==null||names.equals("")){
                            Toast.makeText(ChooseInterviewer.this, getString(R.string.select_more_intervview),
                                    Toast.LENGTH_SHORT).show();
                        }else{
                            Gson gson=new Gson();
                            String detailJson=gson.toJson(selectedInterviewers);

                            Intent intent=new Intent();
                            // names is non-empty here, so dropping its last character removes only
                            // the trailing ';'.
                            intent.putExtra("interviewerStr",names.substring(0,names.length()-1));
                            intent.putExtra("interviewDetailJson",detailJson);

                            // Result code 1500 identifies this picker's reply to the caller.
                            setResult(1500,intent);
                            finish();
                        }
                    }
                }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChooseInterviewAdapter2.ChooseInterviewViewHolder viewHolder =
                        (ChooseInterviewAdapter2.ChooseInterviewViewHolder) view.getTag();

                // The flag on the list item is the selection state; the icon only displays it.
                if(candidates.get(position).isChoose){
                    selectedIcon = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.ok_gray);
                    viewHolder.chooseIcon.setImageBitmap(selectedIcon);
                    candidates.get(position).isChoose=false;
                }else{
                    selectedIcon = BitmapUtils.readBitmap(getApplicationContext(), R.drawable.interview);
                    viewHolder.chooseIcon.setImageBitmap(selectedIcon);
                    candidates.get(position).isChoose=true;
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
        if(selectedIcon != null) selectedIcon.recycle();
        candidates = null;
        listView = null;
    }

    class LoadInterviewersTask extends AsyncTask<String, Void, String>{

        /**
         * Off-main-thread request: URL from two string resources, a fresh token and the
         * 'positionId' extra, all passed to fetchPositionDetail.
         */
        protected String requestUsers(String...params){
            String url=getString(R.string.sever_url)+getString(R.string.GetPositionUsers);

            UserSession userSession=new UserSession(ChooseInterviewer.this);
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
            loadingDialog.dismiss();
            if (response != null) {
                Gson gson=new Gson();
                PositionUserJson positionUserJson=gson.fromJson(response,PositionUserJson.class);
                // Preselection runs only on a successful reply with a non-empty chosenJson. Each
                // earlier pick marks every loaded user whose userId matches its interviewerId.
                if (positionUserJson.Code == 0&&chosenJson!=null&&!chosenJson.equals("")){
                    // TypeToken supplies the generic List<Interviewer> type, so Gson builds
                    // Interviewer objects rather than untyped maps.
                    List<Interviewer> interviewers=gson.fromJson(chosenJson,new TypeToken<List<Interviewer>>(){}.getType());
                    // Nested scan of picks times users comparisons; an earlier pick missing from
                    // the reply marks nothing.
                    for(Interviewer interviewer:interviewers){
                        for(int i=0;i<positionUserJson.Data.size();i++){
                            if(positionUserJson.Data.get(i).userId.equals(interviewer.interviewerId)){
                                positionUserJson.Data.get(i).isChoose=true;
                            }
                        }
                    }

                }

                // The flags are set before the list reaches the adapter, so the adapter receives
                // them already marked.
                if (positionUserJson.Code == 0) {
                    candidates=positionUserJson.Data;
                    listView.setAdapter(new ChooseInterviewAdapter2(ChooseInterviewer.this,candidates));
                }else{
                    // On a nonzero Code the server's Error text is shown and candidates stays
                    // null, so OK reports that nothing is chosen.
                    ToastUtils.showLong(ChooseInterviewer.this,positionUserJson.Error);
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
