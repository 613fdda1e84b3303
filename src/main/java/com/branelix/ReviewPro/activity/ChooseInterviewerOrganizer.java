/*
 * Picks interviewer organizers from a position's users, reusing the interviewer list layout with a
 * different title, and returns them together with the caller's slot index. LoadOrganizerTask
 * fetches users for the 'positionId' extra and fills the list with nothing preselected. Row taps
 * flip each AtDetails' isChoose flag. The OK button gathers the flagged users into a ';'-separated
 * name string, keeping the trailing separator, plus a JSON array of Interviewer objects. It sends
 * them back with the 'posetion' index under result code 1500.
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
import com.branelix.ReviewPro.view.MyFontTextView;

import java.util.ArrayList;
import java.util.List;

public class ChooseInterviewerOrganizer extends BaseActivity {

    public List<String> selectedNames = new ArrayList<String>();
    public List<String> selectedIds = new ArrayList<String>();
    public List<String> emails = new ArrayList<String>();
    public List<Interviewer> selectedInterviewers = new ArrayList<>();
    public LoadingHelper loadingDialog;
    private ReviewApiClient apiService;
    private ListView listView;
    private Bitmap selectedIcon;
    /**
     * Null until a successful load. It is the same list object the adapter holds, so the flags set
     * by taps are read directly by the OK button.
     */
    private List<AtDetails> candidates;
    /**
     * Slot index passed in by the caller and sent back unchanged, so the caller can tell which
     * entry the result belongs to.
     */
    private int position;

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
        // Defaults to 0 when the caller sends no 'posetion' extra.
        position=getIntent().getIntExtra("posetion",0);
        listView = (ListView) findViewById(R.id.lv_choose);
        ((MyFontTextView)findViewById(R.id.tv_interview)).setText(getString(R.string.ChooseInterviewerOrganizer));
        // Loading starts at once; candidates stays null until it completes successfully.
        new LoadOrganizerTask().execute();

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
                                                                // Example: flagged Ann and Bob produce 'Ann;Bob;'.
                                                                String names = "";
                                                                // The list is still null while loading or after a failed request
                                                                if(candidates!=null){
                                                                    // Walks candidates in list order, so the output
                                                                    // follows the list rather than the order of taps.
                                                                    for(AtDetails atDetails:candidates){
                                                                        if(atDetails.isChoose){
                                                                            names=names+atDetails.userName+";";

                                                                            // Each flagged row becomes an Interviewer carrying
                                                                            // its id, name and email for the JSON extra.
                                                                            Interviewer interviewer=new Interviewer();
                                                                            interviewer.interviewerId=atDetails.userId;
                                                                            interviewer.interviewerName=atDetails.userName;
                                                                            interviewer.email=atDetails.email;
                                                                            selectedInterviewers.add(interviewer);
                                                                        }
                                                                    }
                                                                }

                                                                // With no flagged row, or no list loaded, names
                                                                // stays empty and the user is prompted instead of a
                                                                // result being returned.
                                                                if(names==null||names.equals("")){
                                                                    Toast.makeText(ChooseInterviewerOrganizer.this, getString(R.string.select_more_intervview),
                                                                            Toast.LENGTH_SHORT).show();
                                                                }else{
                                                                    Gson gson=new Gson();
                                                                    String detailJson=gson.toJson(selectedInterviewers);

                                                                    Intent intent=new Intent();
                                                                    // Unlike ChooseInterviewer, the full string is sent
                                                                    // with its trailing ';' included, for example
                                                                    // 'Ann;Bob;'.
                                                                    intent.putExtra("interviewerStr",names);
                                                                    intent.putExtra("interviewDetailJson",detailJson);
                                                                    // Uses the same key as the incoming extra, so the
                                                                    // caller reads the slot back under 'posetion'.
                                                                    intent.putExtra("posetion",position);

                                                                    // Result code 1500, the same value ChooseInterviewer
                                                                    // uses.
                                                                    setResult(1500,intent);
                                                                    finish();
                                                                }
                                                            }
                                                        }
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ChooseInterviewAdapter2.ChooseInterviewViewHolder viewHolder = (ChooseInterviewAdapter2.ChooseInterviewViewHolder) view.getTag();

                // Toggles the row's isChoose flag and swaps the icon to match.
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

    class LoadOrganizerTask extends AsyncTask<String, Void, String>{

        /**
         * Off-main-thread request built the same way as in the other pickers: URL from two
         * resources, a fresh token and the 'positionId' extra.
         */
        protected String requestUsers(String...params){
            String url=getString(R.string.sever_url)+getString(R.string.GetPositionUsers);
            UserSession userSession=new UserSession(ChooseInterviewerOrganizer.this);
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
            // A null reply leaves candidates null, so OK keeps prompting for a choice.
            if (response != null) {
                Gson gson=new Gson();
                PositionUserJson positionUserJson=gson.fromJson(response,PositionUserJson.class);

                // No 'choosedJson' is read here, so each row starts with whatever isChoose value
                // the parsed reply holds.
                if (positionUserJson.Code == 0) {
                    candidates=positionUserJson.Data;
                    listView.setAdapter(new ChooseInterviewAdapter2(ChooseInterviewerOrganizer.this,candidates));
                }else{
                    // A nonzero Code shows the server's Error text and leaves candidates null.
                    ToastUtils.showLong(ChooseInterviewerOrganizer.this,positionUserJson.Error);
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
