/*
 * Hosts the scoring page for one application in a WebView. onCreate reads the rule id, application
 * id and title from the intent, the token from the session and the language from preferences, then
 * loads the scoring page from the server. When the page finishes loading, its JavaScript loadPage
 * is called with those four values escaped. The page reports a submitted score through the
 * jsInterface bridge, which switches the header to a confirmation state, sets commentSubmitted and
 * sends a broadcast. Before that, back and the back arrow ask for confirmation; afterwards, back
 * and the OK button return result code 1007 to the caller.
 */
package com.branelix.ReviewPro.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.LanguagePrefs;
import com.branelix.ReviewPro.uitl.LoadingHelper;
import com.branelix.ReviewPro.uitl.ReviewApiClient;
import com.branelix.ReviewPro.uitl.StatusBarUtil;
import com.branelix.ReviewPro.uitl.UserSession;

public class RateDetailActivity extends BaseActivity {
	// 写页面
	private WebView webView;
	private ImageView backButton;
	private TextView titleView, okButton;
	// 服务器地址和回应地址
	private String ruleId, title;
	private String applicationId;
	private LoadingHelper loadingDialog;
	private UserSession sessionManager;
	private ReviewApiClient httpUtil;
	// AlertDialog变量
	private AlertDialog dialog;
	private String token;
	private LanguagePrefs languagePrefs;
	/**
	 * Set only by the bridge after the page reports success; decides whether back finishes with a
	 * result or asks for confirmation first.
	 */
	private boolean commentSubmitted =false;
	private String language;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingDialog = new LoadingHelper(RateDetailActivity.this);
		// Shown before the layout is set and dismissed in onPageFinished, so it covers the page
		// load.
		loadingDialog.show();
		setContentView(R.layout.activity_ratedetail);
		StatusBarUtil.setStatusBar(RateDetailActivity.this,null);
		StatusBarUtil.setLightMode(RateDetailActivity.this);
		ExitApplication. getInstance().addActivity(this);
		if (sessionManager == null) {// 用户登录信息缓存类为空就进行实例化
			sessionManager = new UserSession(RateDetailActivity.this);
		}
		if (httpUtil == null) {
			try {
				httpUtil = new ReviewApiClient(RateDetailActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(languagePrefs==null){
			//多语言测试
			languagePrefs = new LanguagePrefs(this);
		}
		language = languagePrefs.getString("language");
		// Falls back to "zh-Hans" when no language has been saved.
		if(language==null){
			language="zh-Hans";
		}
		// 获取到的评分页面的url需要加token的
		token = sessionManager.getToken();
		Intent intent = getIntent();
		ruleId = intent.getStringExtra("ruleId");
		applicationId = intent.getStringExtra("applicationId");
		title = intent.getStringExtra("title");
		initViews();
		webView = (WebView) findViewById(R.id.iv_statement);
		WebSettings webSettings = webView.getSettings();
		 webSettings.setJavaScriptEnabled(true);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(false);
		webSettings.setDomStorageEnabled(true);
		//可以使宽屏览
		webSettings.setUseWideViewPort(true);
		//适应屏幕大小,优先度没足够的大图片进行缩小
		webSettings.setLoadWithOverviewMode(true);
		//设置缓存策略 ：不使用缓存
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		//设置好webView相关属性
		webView.removeJavascriptInterface("jsInterface");
		webView.loadUrl(getString(R.string.sever_url)+ "assets/Gradescore/gradescore.html");
		webView.setWebViewClient(new RateDetailPageClient());
		webView.setWebChromeClient(new WebChromeClient());
		//跟我写那个js互相调用
		webView.addJavascriptInterface(new RateDetailJsBridge(), "jsInterface");
	}

	class RateDetailPageClient extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String urls) {
			super.onPageFinished(view, urls);
			Log.i("json","走了此方法了");
			// 它只是负责加载页面的，所以就需要在页面加载完后把值赋过去,它加载页面是需要时间的
			webView.loadUrl("javascript:loadPage('" + jsEscape(token) + "','"+jsEscape(applicationId)+"','"+jsEscape(ruleId)+"','"+jsEscape(language)+"')");
			Log.i("Rate","appid:--"+applicationId+"===ruleId:--"+ruleId+"la_:"+language);
			loadingDialog.dismiss();
		}
	}

	class RateDetailJsBridge {
		@JavascriptInterface
		public void GoBack() {
			Log.i("TAG", "???getPhoto??");
			// Bridge methods are called on a WebView background thread, so the view changes are
			// posted to the UI thread.
			webView.post(new Runnable() {
				@Override
				public void run() {
					titleView.setText("评论成功");
					backButton.setVisibility(View.GONE);
					okButton.setVisibility(View.VISIBLE);
					commentSubmitted =true;
					Intent intent =new Intent("Applicant_refersh");
					intent.putExtra("refershType","Refresh");
					sendBroadcast(intent);
				}
			});
		}

	}

	private static String jsEscape(String value) {
		String text = String.valueOf(value);
		StringBuilder builder = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.') {
				builder.append(c);
			} else {
				builder.append(String.format("\\u%04x", (int) c));
			}
		}
		return builder.toString();
	}

	public void finishRated() {
		// Result code 1007 with an empty intent is what the calling screen receives through
		// onActivityResult.
		setResult(1007,new Intent());
		finish();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				showExitDialog();
			}
		});
		titleView = (TextView) findViewById(R.id.tv_positionDesription);
		titleView.setText(title);
		okButton = (TextView) findViewById(R.id.tv_ok);
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view)
			{
				finishRated();
			}
		});
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event acts, so auto-repeat is ignored. Returning true consumes every
		// key, back included, so the system never finishes the screen on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(commentSubmitted) {
				finishRated();
			}else {
				showExitDialog();
			}
		}
		return true;
	}

	//退出确认提示框
	public void showExitDialog() {
		//创建dialog对象并实例化
		dialog = new AlertDialog.Builder(RateDetailActivity.this).create();
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(RateDetailActivity.this).inflate(R.layout.dialog_back, null);
		//获取屏幕尺寸
		int  dialogwidth = getWindowManager().getDefaultDisplay().getWidth()/6*5;
		int  dialogheight = getWindowManager().getDefaultDisplay().getWidth()/4*3;
		TextView unfollowNotification = (TextView) relativeLayout.findViewById(R.id.tv_unfollownotice);
		//设置返回提示框大小
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)unfollowNotification.getLayoutParams();
		int margin = dialogwidth/10;
		layoutParams.leftMargin=margin;
		layoutParams.rightMargin=margin;
		unfollowNotification.setLayoutParams(layoutParams);
		LinearLayout buttonLayout = (LinearLayout) relativeLayout.findViewById(R.id.layout_btn);
		RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams)buttonLayout.getLayoutParams();
		layoutParams1.bottomMargin = dialogheight/20;
		layoutParams1.height = dialogheight/10;
		buttonLayout.setLayoutParams(layoutParams1);
		//修改文本
		unfollowNotification.setText(getString(R.string.ratenofition));
		TextView textView = (TextView) relativeLayout.findViewById(R.id.tv_unfollow);
		textView.setText(getString(R.string.notice));
		//取消返回
		relativeLayout.findViewById(R.id.layout_no).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//确定返回
		relativeLayout.findViewById(R.id.layout_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishes without setting a result code, unlike finishRated.
				finish();
				dialog.dismiss();
			}
		});
		//将弹出框显示
		dialog.show();
		// The custom content and width are applied after show, once the dialog window has been
		// created.
		dialog.getWindow().setContentView(relativeLayout);
		WindowManager.LayoutParams layoutParams2 = dialog.getWindow().getAttributes();
		layoutParams2.width = dialogwidth;
		layoutParams2.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(layoutParams2);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The bridge is removed whenever the screen stops being visible.
		webView.removeJavascriptInterface("jsInterface");
	}

}
