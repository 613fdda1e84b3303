/*
 * Lets the user schedule an interview for one application and sends it to the server as a state
 * change. onCreate reads the application id, current state, position id and list position from the
 * launching intent, then wires the views. The interviewer picker and the address picker return
 * their choices through onActivityResult, and the time row opens a date-time dialog. The OK button
 * checks the inputs and starts ChangeStateTask, which posts JSON on a background thread. On
 * success the activity returns result code 1003 to its caller and closes.
 */
package com.branelix.ReviewPro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.bean.ChangeStateResult;
import com.branelix.ReviewPro.bean.Interviewer;
import com.branelix.ReviewPro.uitl.BitmapUtils;
import com.branelix.ReviewPro.uitl.DateTimeDialog;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.TimeFormatter;
import com.branelix.ReviewPro.uitl.ToastUtils;
import com.branelix.ReviewPro.uitl.UserSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class InterviewActivity extends BaseActivity implements OnClickListener {
	/**
	 * Shown in onPreExecute and dismissed in handleResult, so it stays visible for the whole
	 * request.
	 */
	public LoadingHelper loadingDialog;
    private ImageView iv_back, iv_ok, iv_selectAddress, videoSwitch;
	private EditText interviewWhoView, addressView, detailedAddressView, meetingIdView, remarkView;
	private TextView interviewerView,timeView;
	private LinearLayout meetingIdLayout;
	/**
	 * Supplies the token that is sent as the Authorization header of the request.
	 */
	private UserSession tokenManager;
	/**
	 * choosedJson holds the interviewer list JSON returned by the chooser; it stays null until the
	 * chooser returns result 1500, and submitting is blocked while it is null.
	 */
	private String interviewWho,choosedJson,positionId;
	/**
	 * Set only by the date-time dialog; submission reads the time back from timeView's text
	 * instead.
	 */
	private Long interviewTime;
	private boolean videoEnabled = false;
	private Bitmap switchBitmap;
	/**
	 * Position of the item in the caller's list, defaulting to 0, and returned unchanged in the
	 * success result.
	 */
	private int listId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_interview);
		StatusBarUtil.setStatusBar(this, null);
		loadingDialog = new LoadingHelper(this);
		StatusBarUtil.setLightMode(this);
		ExitApplication.getInstance().addActivity(this);
		Intent mIntent = this.getIntent();
		interviewWho = mIntent.getStringExtra("interviewWho");
		String interview_id = mIntent.getStringExtra("interview_id");
		String currentState = mIntent.getStringExtra("currentState");
		positionId = mIntent.getStringExtra("positionId");
		listId = mIntent.getIntExtra("listid", 0);
		iv_back = (ImageView) findViewById(R.id.iv_btn_back);
		iv_ok = (ImageView) findViewById(R.id.iv_btn_ok);
		interviewWhoView = (EditText) findViewById(R.id.tv_interview_who);
		interviewerView = (TextView) findViewById(R.id.tv_interviewer);
		addressView = (EditText) findViewById(R.id.et_first_location);
		detailedAddressView = (EditText) findViewById(R.id.et_location);
		meetingIdView = (EditText) findViewById(R.id.et_meeting_id);
		timeView = (TextView) findViewById(R.id.tv_time);
		RelativeLayout relTime = (RelativeLayout)findViewById(R.id.rel_interview_time);
		relTime.setOnClickListener(this);
		meetingIdLayout = (LinearLayout) findViewById(R.id.layout_upmeetingid);
		remarkView = (EditText) findViewById(R.id.et_remark);
		iv_selectAddress = (ImageView) findViewById(R.id.iv_select_address);
		videoSwitch = (ImageView) findViewById(R.id.iv_video_interview_on_off);

		iv_selectAddress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(InterviewActivity.this,AddressActivity.class);
				InterviewActivity.this.startActivityForResult(intent,1001);
			}
		});

		// Toggles between the two drawables and the videoEnabled flag; the flag later decides
		// interviewType and the one-interviewer rule.
		videoSwitch.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(videoEnabled) {
					switchBitmap = BitmapUtils.readBitmap(getApplicationContext(),R.drawable.notify_no);
					videoSwitch.setImageBitmap(switchBitmap);
					videoEnabled = false;
				}
				else {
					switchBitmap=BitmapUtils.readBitmap(getApplicationContext(),R.drawable.notify_yes);
					videoSwitch.setImageBitmap(switchBitmap);
					videoEnabled = true;
				}
			}
		});
		// Prefills the time with the current moment, so an unchanged time is already in the past
		// by the time OK is pressed.
		String time = TimeFormatter.formatDateTime(System.currentTimeMillis());
		timeView.setText(time);
		interviewerView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current selection back to the chooser so it can start from the
				// interviewers already picked.
				Intent intent = new Intent(InterviewActivity.this, ChooseInterviewer.class);
		    	intent.putExtra("positionId", positionId);
		    	intent.putExtra("choosedJson", choosedJson);
		    	InterviewActivity.this.startActivityForResult(intent, 1000);
			}
		});
		interviewWhoView.setHint(getString(R.string.interview) + " " + interviewWho);
		tokenManager = new UserSession(this);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InterviewActivity.this.finish();
			}
		});

		// Checks run in order and each failure shows a toast and returns: past time, then no
		// interviewer selection, then the video rule.
		iv_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String time = timeView.getText().toString();
				// The converted value is the interviewTime sent to the server, while the
				// millisecond value parsed below is used only for the past-time check.
				String normalTime = TimeFormatter.toUnixSeconds(time);

				long select =  TimeFormatter.parseDateTimeMillis(time);
				long current = System.currentTimeMillis();
				if(select<current) {
					Toast.makeText(InterviewActivity.this,getString(R.string.timeerror),Toast.LENGTH_SHORT).show();
					return;
				}
				String address = addressView.getText().toString();
				String detailedAddress = detailedAddressView.getText().toString();
				String meetingId = meetingIdView.getText().toString();
				String interviewer = interviewerView.getText().toString();
				String interviewTitle = interviewWhoView.getText().toString();
				if(interviewer == null || interviewer.equals("")) {
					normalTime = "[]";
				}
				if(choosedJson==null)
				{
					Toast.makeText(InterviewActivity.this,getString(R.string.select_more_intervview),Toast.LENGTH_SHORT).show();
					return;
				}
				// Parsed only to count the interviewers; the raw JSON string is what gets sent.
				List<Interviewer> interviewers = new Gson().fromJson(choosedJson,
						new TypeToken<List<Interviewer>>() {
						}.getType());
				// a video interview allows exactly one interviewer
				if(videoEnabled&&interviewers.size()!=1)
				{
					Toast.makeText(InterviewActivity.this,getString(R.string.only_can_one_interviewer),Toast.LENGTH_SHORT).show();
					return;
				}
				// The argument order must match the params indexes read in requestChangeState: id,
				// time, state "1", current state, address, detailed address, interviewers JSON,
				// title, remark.
				new ChangeStateTask().execute(interview_id, normalTime, "1", currentState, address, detailedAddress,
						choosedJson, interviewTitle, remarkView.getText().toString());
			}
		});
	}

	class ChangeStateTask extends AsyncTask<String,Integer, String> {
		/**
		 * Built when the task is created, on the UI thread, from two string resources joined
		 * together.
		 */
		String url = getString(R.string.sever_url) + getString(R.string.ChangeState_url);

		protected String doInBackground(String... params) {
			return requestChangeState(params);
		}

		@Override
		protected void onPostExecute(String result) {
			handleResult( result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		/**
		 * Returns the response body only for HTTP 200; any other status or any caught exception
		 * leaves content null, which handleResult reports as a network error.
		 */
		protected String requestChangeState(String... params) {

			String content = null;
			String token = tokenManager.getToken();
			StringBuffer sb = null;
			InputStreamReader isr = null;
			BufferedReader reader;
			try {
				JSONObject requestJson = new JSONObject();
				requestJson.put("applicationId", params[0]);
				requestJson.put("interviewTime", params[1]);
				requestJson.put("state", params[2]);
				requestJson.put("currentState", params[3]);
				requestJson.put("interviewAddress", params[4]);
				requestJson.put("detailedAddress", params[5]);
				requestJson.put("interviewer", params[6]);

				// An empty title field falls back to the same "interview + name" text shown as the
				// field's hint.
				if (params[7].equals("")) {
					requestJson.put("title", getString(R.string.interview) + " " + interviewWho);
				} else {
					requestJson.put("title", params[7]);
				}
				requestJson.put("remark", params[8]);
				requestJson.put("scheduleState", "2");
				// Read on the background thread, so it uses whatever the switch held when the
				// request was built.
				if(videoEnabled)
					requestJson.put("interviewType","1");
				else
					requestJson.put("interviewType","0");

				URL urlRequest;
				urlRequest = new URL(url);
				// The cast requires an https URL in the resources.
				HttpsURLConnection connection = (HttpsURLConnection) urlRequest.openConnection();
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setUseCaches(false);
				connection.setRequestMethod("POST");// 设置请求属性
				connection.setRequestProperty("Authorization", token);
				connection.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
				connection.setRequestProperty("Accept", "application/json");
				// A 15 s connect timeout and a 10 s read timeout bound how long the loading dialog
				// can stay up.
				connection.setReadTimeout(10000);
				connection.setConnectTimeout(15000);
				connection.connect();
				// The body must be written and closed before getResponseCode is called, because
				// that call completes the request.
				OutputStreamWriter write = new OutputStreamWriter(connection.getOutputStream(),
						StandardCharsets.UTF_8);
				write.append(requestJson.toString());
				write.flush();
				write.close(); // 得到响应码
				int responseCode = connection.getResponseCode();
				if (HttpURLConnection.HTTP_OK == responseCode) {// 连接成功
					// 当正确响应时处理数据
					sb = new StringBuffer();
					String readLine;
					reader = new BufferedReader(isr = new InputStreamReader(connection.getInputStream(),
							StandardCharsets.UTF_8));
					while ((readLine = reader.readLine()) != null) {// 循环读取流
						// Lines are rejoined with "\n", so the body keeps its line breaks and ends
						// with an extra one.
						sb.append(readLine).append("\n");// 保存数据
					}
					reader.close();
					content = sb.toString();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (ProtocolException e) {
				e.printStackTrace();
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (isr != null) {
					try {
						isr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return content;

		}

		/**
		 * Runs on the UI thread from onPostExecute. A server Code of 0 counts as success; any
		 * other code shows the server's Error text.
		 */
		protected void handleResult(String content) {
			super.onPostExecute(content);
			loadingDialog.dismiss();
			if (null != content) {
				ChangeStateResult changeStateResult = new Gson().fromJson(content, ChangeStateResult.class);
				if (changeStateResult.Code == 0) {
					Intent data = new Intent();
					// The raw response travels back as "s" together with listid, so the caller can
					// update the matching list item.
					data.putExtra("s", content);
					data.putExtra("listid", listId);
					InterviewActivity.this.setResult(1003, data);
					InterviewActivity.this.finish();

				} else {
					ToastUtils.showShort(InterviewActivity.this, changeStateResult.Error);
				}
			} else {
				showShortToast(getResources().getString(R.string.internet_error));
			}
		}
	}


	public void chooseTime() {
		// Seeds the dialog with the time currently displayed, so reopening it starts from the last
		// choice.
		DateTimeDialog dialog = new DateTimeDialog(this, TimeFormatter.parseDateTimeMillis(timeView.getText().toString()));
		dialog.setListener(new DateTimeDialog.OnDateTimeSetListener() {
			@Override
			public void onDateTimeSet(AlertDialog dialog, long millis) {
				interviewTime = millis;
				timeView.setText(formatTime(interviewTime));
			}
		});
		dialog.show();
	}

	/**
	 * Uses a 24-hour clock to the minute, dropping seconds, in the device's default time zone.
	 */
	public static String formatTime(Long millisecond) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(millisecond);
	}

	@Override
	public void onClick(View v) {
		// Only the time row is registered with this listener; the other buttons have their own
		// listeners.
		switch (v.getId()) {
		case R.id.rel_interview_time:
			chooseTime();
			break;

		default:
			break;
		}
	}

	public void showShortToast(String message) {
		Toast.makeText(InterviewActivity.this, message, Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==1500){
			choosedJson =data.getStringExtra("interviewDetailJson");
			// The displayed names are replaced only when the chooser returns non-empty text, yet
			// choosedJson is always overwritten.
			if(!"".equals(data.getStringExtra("interviewerStr"))&&data.getStringExtra("interviewerStr")!=null){
				interviewerView.setText("");
				interviewerView.setText(data.getStringExtra("interviewerStr"));
			}
		}else if(resultCode==1001){
			// An empty or missing address leaves the existing text in place.
			if(data.getStringExtra("address")!=null&&!"".equals(data.getStringExtra("address"))){
				addressView.setText(data.getStringExtra("address"));
			}
		}

    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the last bitmap assigned by the video switch is held here, and it is recycled when
		// the activity is destroyed.
		if(switchBitmap!=null) {
			switchBitmap.recycle();
		}
	}
}
