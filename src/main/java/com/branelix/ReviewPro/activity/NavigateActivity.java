/*
 * Launch screen that decides where to go first. When the session holds neither a token nor a user
 * id, it waits three seconds on a background thread and then opens the login screen; otherwise it
 * opens the main screen at once. In both cases it finishes itself so it does not stay on the back
 * stack.
 */
package com.branelix.ReviewPro.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.branelix.ReviewPro.R;
import com.branelix.ReviewPro.uitl.ExitApplication;
import com.branelix.ReviewPro.uitl.UserSession;

public class NavigateActivity extends Activity {
	private UserSession sessionManager;
	private SplashThread splashThread = new NavigateActivity.SplashThread();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_navigate);

		// Registered here and removed in onDestroy, so the shared activity list follows this
		// screen's lifetime.
		ExitApplication. getInstance().addActivity(this);
		if (sessionManager == null) {// 用户登录信息缓存类为空就进行实例化
			sessionManager = new UserSession(NavigateActivity.this);
		}

		//判断是否跳过导航页进入主页
		if(sessionManager.getToken()==null&&sessionManager.getUserId()==null){

			splashThread.start();
		}else {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			this.finish();
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ExitApplication. getInstance().removeActivity(this);
		splashThread =null;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * 启动页线程类
	 */
	private class SplashThread extends Thread {
		@Override
		public void run() {
			super.run();
			try {
				sleep(3000);// 休眠3秒

				Intent intent = new Intent(NavigateActivity.this, LoginActivity.class);
				NavigateActivity.this.startActivity(intent);
				NavigateActivity.this.finish();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

}
