/*
 * Shows the details of one application form as a read-only list of rows. onCreate reads the
 * application id from the launching intent and the token from the session, then starts
 * FormLoadTask. The task shows the loading dialog and fetches the form JSON off the UI thread
 * through ReviewApiClient. Back on the UI thread it parses the JSON with Gson and inflates one row
 * per form entry into contentLayout. Attachment entries become a three-column image grid, checkbox
 * entries list their chosen values one per line, and every other type shows its value as plain
 * text.
 */
package com.branelix.ReviewPro.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.adapter.AttachmentAdapter;
import com.branelix.ReviewPro.bean.Attachment;
import com.branelix.ReviewPro.bean.MoreInformationDatabases;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.UserSession;

import java.util.List;

public class MoreInformationActivity extends BaseActivity {
	// 网络请求帮助类
	private ReviewApiClient httpUtil;
	/**
	 * Vertical container that receives one inflated row per form entry, appended in the order the
	 * server returns them.
	 */
	private LinearLayout contentLayout;
	// 用户session类
	private UserSession sessionManager;
	/**
	 * Shown in onPreExecute and dismissed at the start of showForm, so it stays up for the whole
	 * network round trip.
	 */
	public LoadingHelper loadingDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moreinformation);
		StatusBarUtil.setStatusBar(MoreInformationActivity.this,null);
		StatusBarUtil.setLightMode(MoreInformationActivity.this);
		//加载进度条
		loadingDialog =new LoadingHelper(MoreInformationActivity.this);
		// 内容布局
		contentLayout = (LinearLayout) findViewById(R.id.layout_content);

		// 设置返回键
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (httpUtil == null) {
			try {
				httpUtil = new ReviewApiClient(MoreInformationActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (sessionManager == null) {// 用户登录信息缓存类为空就进行实例化
			sessionManager = new UserSession(MoreInformationActivity.this);
		}
		Intent intent = getIntent();
		// The id and the token are passed to execute in this order, and loadForm reads them back
		// by position as params[0] and params[1], so the two must not be swapped.
		String applicationId = intent.getStringExtra("applicationId");
		// 加载拉取表单数据
		MoreInformationActivity.FormLoadTask formLoadTask = new MoreInformationActivity.FormLoadTask();
		formLoadTask.execute(applicationId, sessionManager.getToken());
	}

	// 加载数据
	public class FormLoadTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {// 获取生成的信息
			// Runs on a background thread so the blocking HTTP call stays off the UI thread; the
			// returned string is handed to onPostExecute on the UI thread.
			return loadForm(params);
		}

		@Override
		protected void onPostExecute(String result) {// 展示结果
			showForm(result);
		}

		protected String loadForm(String... params) {// 加载拉取表单
			// The endpoint is the server base URL resource followed by the form path resource,
			// joined with no separator.
			String url = getString(R.string.sever_url) + getString(R.string.GetApplictionForm);

			String applicationId = params[0];
			String token = params[1];
			return httpUtil.fetchApplicationForm(url, applicationId, token);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog.show();
		}

		protected void showForm(String result) {// 展示结果
			loadingDialog.dismiss();
			// A null response adds no rows, leaving only the dismissed dialog and an empty content
			// area.
			if (result != null) {
				Gson gson = new Gson();
				MoreInformationDatabases form = gson.fromJson(result, MoreInformationDatabases.class);
				// Each entry produces exactly one row, chosen by its type: "attachment",
				// "checkbox" or anything else.
				for (MoreInformationDatabases.Databases databases : form.Data) {
					if ("attachment".equals(databases.type)) {
						FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(MoreInformationActivity.this)
								.inflate(R.layout.item_attachment, null);
						// 标题
						TextView titleView = (TextView) itemLayout.findViewById(R.id.tv_attachment_title);
						TextView dotTextView = (TextView) itemLayout.findViewById(R.id.iv_dot_attachment);
						// 图片项
						RecyclerView grid = (RecyclerView) itemLayout.findViewById(R.id.recy);
						// Three columns, so for example seven attachments lay out as rows of 3, 3
						// and 1.
						GridLayoutManager mLayoutManager = new GridLayoutManager(MoreInformationActivity.this, 3);

						titleView.setText(databases.name);
						// A required value of "1" colours the marker red and "0" colours it white;
						// any other value leaves the colour set by the layout.
						if(databases.required.equals("1")){		//是必填就显示红色,用１表示
							dotTextView.setTextColor(getResources().getColor(R.color.red));
						}else if(databases.required.equals("0")){		//不是必填就设白色，用０表示
							dotTextView.setTextColor(getResources().getColor(R.color.white));
						}

						grid.setHasFixedSize(true);
						grid.setLayoutManager(mLayoutManager);

						Gson gson_sub = new Gson();
						// For attachments the value field holds a JSON array of attachment
						// objects, parsed here into the list the grid adapter displays.
						List<Attachment> attachmentList = gson_sub.fromJson(databases.value,
								new TypeToken<List<Attachment>>() {
								}.getType());
						grid.setAdapter(new AttachmentAdapter(MoreInformationActivity.this, attachmentList));
						contentLayout.addView(itemLayout);
					}else if("checkbox".equals(databases.type)){
						// 文本信息框
						FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(MoreInformationActivity.this)
								.inflate(R.layout.item_textinfo, null);
						TextView titleView = (TextView) itemLayout.findViewById(R.id.tv_title); // 标题
						TextView contentView = (TextView) itemLayout.findViewById(R.id.tv_content); // 内容
						TextView dotTextView =  (TextView) itemLayout.findViewById(R.id.iv_dotmore);
						if(databases.required.equals("1")){		//是必填就显示红色,用１表示
							dotTextView.setTextColor(getResources().getColor(R.color.red));
						}else if(databases.required.equals("0")){		//不是必填就设白色，用０表示
							dotTextView.setTextColor(getResources().getColor(R.color.white));
						}
						titleView.setText(databases.name);
						Log.i("Vulue",""+databases.value);
						// Checkbox values arrive as a JSON array of strings. A non-empty one is
						// joined with line breaks and no trailing break, so ["A","B","C"] shows as
						// three lines A, B and C.
						if (databases.value!=null&&!databases.value.isEmpty()) {
							Gson gson_sub = new Gson();
							List<String> valueList = gson_sub.fromJson(databases.value, new TypeToken<List<String>>(){}.getType());
							String checkBox ="";
							for(int i=0; i<valueList.size(); i++){
								if(i==valueList.size()-1){
									checkBox=checkBox+valueList.get(i);
								}else{
									checkBox=checkBox+valueList.get(i)+"\n";
								}
							}
							contentView.setText(checkBox);
						} else {
							// A null or empty value is set as it is instead of being parsed.
							contentView.setText(databases.value);
						}
						contentLayout.addView(itemLayout);
					}else {
						// 文本信息框
						FrameLayout itemLayout = (FrameLayout) LayoutInflater.from(MoreInformationActivity.this)
								.inflate(R.layout.item_textinfo, null);
						TextView titleView = (TextView) itemLayout.findViewById(R.id.tv_title); // 标题
						TextView contentView = (TextView) itemLayout.findViewById(R.id.tv_content); // 内容
						TextView dotTextView =  (TextView) itemLayout.findViewById(R.id.iv_dotmore);
						if(databases.required.equals("1")){		//是必填就显示红色,用１表示
							dotTextView.setTextColor(getResources().getColor(R.color.red));
						}else if(databases.required.equals("0")){		//不是必填就设白色，用０表示
							dotTextView.setTextColor(getResources().getColor(R.color.white));
						}
						titleView.setText(databases.name);
						// Other types show the raw value string without parsing.
						contentView.setText(databases.value);
						contentLayout.addView(itemLayout);
					}

				}
			}
		}
	}

}
