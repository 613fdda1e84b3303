/*
 * Edits an already scheduled interview: onCreate fills the form from the launching intent's
 * extras; the time picker, the address screen and the interviewer chooser update fields; and
 * save() validates and sends everything to the change-interview URL. The chosen interviewers live
 * in choosedJson as a JSON list, shared by the name label, the chooser and the request.
 * videoEnabled and the switch image always change together through showVideoSwitch. On success the
 * server's response is URL-encoded and returned as result 1006 before the screen closes.
 */
package com.branelix.ReviewPro.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.InterviewResultDatabases;
import com.branelix.ReviewPro.bean.Interviewer;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.DateTimeDialog;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 修改面试: the form of InterviewActivity, filled with the scheduled interview. The saved interview
 * goes back to ApplicantDetailActivity as result 1006.
 */
public class ChangeInterviewActivity extends BaseActivity {
    private LoadingHelper loadingDialog;
    private ImageView videoSwitch;
    private EditText interviewWhoView, addressView, detailedAddressView, remarkView;
    private TextView interviewerView, timeView;
    private UserSession tokenManager;
    private ReviewApiClient httpHelper;
    /**
     * interviewId and applicationId name the interview being changed and go with the request;
     * positionId only feeds the interviewer chooser; choosedJson is the JSON list of chosen
     * interviewers.
     */
    private String interviewId, applicationId, positionId, choosedJson;
    /**
     * Whether the interview is by video; save() reads it for the one-interviewer rule and sends it
     * as "1" or "0".
     */
    private boolean videoEnabled;
    /**
     * The image currently on the switch, kept so onDestroy can recycle it.
     */
    private Bitmap switchBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interview);
        StatusBarUtil.setStatusBar(this, null);
        loadingDialog = new LoadingHelper(this);
        StatusBarUtil.setLightMode(this);
        ExitApplication.getInstance().addActivity(this);
        try {
            tokenManager = new UserSession(this);
            httpHelper = new ReviewApiClient(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The extras come from the screen that launched this one; a missing text extra leaves its
        // field empty, and a missing interviewer list gives no names.
        Intent mIntent = getIntent();
        interviewId = mIntent.getStringExtra("interview_id");
        applicationId = mIntent.getStringExtra("applicationId");
        positionId = mIntent.getStringExtra("positionId");
        choosedJson = mIntent.getStringExtra("interviewerJson");

        interviewWhoView = (EditText) findViewById(R.id.tv_interview_who);
        interviewerView = (TextView) findViewById(R.id.tv_interviewer);
        addressView = (EditText) findViewById(R.id.et_first_location);
        detailedAddressView = (EditText) findViewById(R.id.et_location);
        timeView = (TextView) findViewById(R.id.tv_time);
        remarkView = (EditText) findViewById(R.id.et_remark);
        videoSwitch = (ImageView) findViewById(R.id.iv_video_interview_on_off);

        // 填入已安排的面试
        interviewWhoView.setText(mIntent.getStringExtra("interviewWho"));
        addressView.setText(mIntent.getStringExtra("interviewAddress"));
        detailedAddressView.setText(mIntent.getStringExtra("detailedAddress"));
        remarkView.setText(mIntent.getStringExtra("remark"));
        timeView.setText(mIntent.getStringExtra("time"));
        interviewerView.setText(interviewerNames(choosedJson));
        // Only "1" means video; any other value, including none, starts with the switch off.
        showVideoSwitch("1".equals(mIntent.getStringExtra("interviewType")));

        videoSwitch.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showVideoSwitch(!videoEnabled);
            }
        });
        findViewById(R.id.rel_interview_time).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseTime();
            }
        });
        findViewById(R.id.iv_select_address).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply is picked out in onActivityResult by result code 1001, not by this
                // request code.
                startActivityForResult(new Intent(ChangeInterviewActivity.this, AddressActivity.class), 1001);
            }
        });
        interviewerView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChangeInterviewActivity.this, ChooseInterviewer.class);
                intent.putExtra("positionId", positionId);
                // The current choice goes along so the chooser can start from it; its answer comes
                // back with result code 1500.
                intent.putExtra("choosedJson", choosedJson);
                startActivityForResult(intent, 1000);
            }
        });
        findViewById(R.id.iv_btn_back).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.iv_btn_ok).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    /**
     * The names of the interviewers in the JSON list, joined by ';' as ChooseInterviewer joins
     * them.
     */
    private String interviewerNames(String json) {
        List<Interviewer> interviewers = parseInterviewers(json);
        StringBuilder names = new StringBuilder();
        for (Interviewer interviewer : interviewers) {
            // The separator goes before every name but the first, so a list of A and B gives "A;B"
            // and a single interviewer gives just the name.
            names.append(names.length() == 0 ? "" : ";").append(interviewer.interviewerName);
        }
        return names.toString();
    }

    /**
     * Never returns null: a null input, or a null result from Gson as for empty text, becomes an
     * empty list, so callers can check isEmpty() and iterate without a null check.
     */
    private List<Interviewer> parseInterviewers(String json) {
        // The anonymous TypeToken subclass keeps the generic List<Interviewer> type, so Gson
        // builds Interviewer objects rather than maps.
        List<Interviewer> interviewers = json == null ? null
                : new Gson().<List<Interviewer>>fromJson(json, new TypeToken<List<Interviewer>>() {
                }.getType());
        return interviewers == null ? new ArrayList<Interviewer>() : interviewers;
    }

    /**
     * Keeps videoEnabled and the switch image in step; every change of the flag goes through here.
     */
    private void showVideoSwitch(boolean enabled) {
        videoEnabled = enabled;
        // A new bitmap is decoded on each call and stored in switchBitmap.
        switchBitmap = BitmapUtils.readBitmap(getApplicationContext(), enabled ? R.drawable.notify_yes : R.drawable.notify_no);
        videoSwitch.setImageBitmap(switchBitmap);
    }

    private void chooseTime() {
        // The picker opens at whatever time is currently shown.
        DateTimeDialog dialog = new DateTimeDialog(this, TimeFormatter.parseDateTimeMillis(timeView.getText().toString()));
        dialog.setListener(new DateTimeDialog.OnDateTimeSetListener() {
            @Override
            public void onDateTimeSet(AlertDialog dialog, long millis) {
                // Written with InterviewActivity's formatting, so this form and InterviewActivity
                // show times the same way.
                timeView.setText(InterviewActivity.formatTime(millis));
            }
        });
        dialog.show();
    }

    /**
     * Checks run in order and the first failure shows a toast and stops: a time earlier than now,
     * no interviewers chosen, then video with more than one interviewer. With video on and two
     * interviewers the last check rejects the form; with video off any non-empty list passes.
     */
    private void save() {
        String time = timeView.getText().toString();
        if (TimeFormatter.parseDateTimeMillis(time) < System.currentTimeMillis()) {
            Toast.makeText(this, getString(R.string.timeerror), Toast.LENGTH_SHORT).show();
            return;
        }
        List<Interviewer> interviewers = parseInterviewers(choosedJson);
        if (interviewers.isEmpty()) {
            Toast.makeText(this, getString(R.string.select_more_intervview), Toast.LENGTH_SHORT).show();
            return;
        }
        // a video interview allows exactly one interviewer
        if (videoEnabled && interviewers.size() != 1) {
            Toast.makeText(this, getString(R.string.only_can_one_interviewer), Toast.LENGTH_SHORT).show();
            return;
        }
        // The seven parameters are, in order: time in Unix seconds, who is interviewed, address,
        // detailed address, interviewer JSON, remark, and "1" or "0" for video; doInBackground
        // passes them on in the same order.
        new ChangeInterviewTask().execute(TimeFormatter.toUnixSeconds(time), interviewWhoView.getText().toString(),
                addressView.getText().toString(), detailedAddressView.getText().toString(), choosedJson,
                remarkView.getText().toString(), videoEnabled ? "1" : "0");
    }

    @SuppressLint("StaticFieldLeak")
    class ChangeInterviewTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread; the token is read here and sent with the ids fixed in
            // onCreate.
            String url = getString(R.string.sever_url) + getString(R.string.ChangeInterview);
            return httpHelper.changeInterview(url, applicationId, interviewId, params[0], params[1], params[2], params[3],
                    params[4], params[5], params[6], tokenManager.getToken());
        }

        @Override
        protected void onPostExecute(String content) {
            // Dismissed first so every outcome, including failure, closes the loading dialog.
            loadingDialog.dismiss();
            // A null result is treated as a network failure.
            if (content == null) {
                ToastUtils.showShort(ChangeInterviewActivity.this, getString(R.string.internet_error));
                return;
            }
            InterviewResultDatabases result = new Gson().fromJson(content, InterviewResultDatabases.class);
            if (result.Code == 0) {
                try {
                    // ApplicantDetailActivity URL-decodes "s" before it parses the interview.
                    Intent data = new Intent();
                    // UTF-8 is always supported, so the catch exists only because the checked
                    // exception must be handled.
                    data.putExtra("s", URLEncoder.encode(content, "UTF-8"));
                    setResult(1006, data);
                    finish();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                // The form stays as it is, so the user can correct it and retry.
                ToastUtils.showShort(ChangeInterviewActivity.this, result.Error);
            }
        }
    }

    /**
     * A cancelled child returns RESULT_CANCELED, which matches neither branch, so data, possibly
     * null then, is never read.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Branches on resultCode as InterviewActivity does: 1500 from ChooseInterviewer, 1001 from
        // AddressActivity.
        if (resultCode == 1500) {
            // choosedJson always takes the returned list, while the label changes only when a
            // non-empty name string comes back.
            choosedJson = data.getStringExtra("interviewDetailJson");
            if (data.getStringExtra("interviewerStr") != null && !"".equals(data.getStringExtra("interviewerStr"))) {
                interviewerView.setText(data.getStringExtra("interviewerStr"));
            }
        } else if (resultCode == 1001) {
            // An empty or missing address leaves the text already in the field.
            if (data.getStringExtra("address") != null && !"".equals(data.getStringExtra("address"))) {
                addressView.setText(data.getStringExtra("address"));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the switch image's pixel memory once the screen is gone.
        if (switchBitmap != null) {
            switchBitmap.recycle();
        }
    }
}
