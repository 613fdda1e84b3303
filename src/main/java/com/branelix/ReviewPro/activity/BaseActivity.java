/*
 * Base of the app's screens: a FragmentActivity with a toast helper callable from any thread, an
 * overridable click hook, and a shortcut to the object held in MyApplication.rtcHelper. The
 * lifecycle overrides only call through to the superclass.
 */
package com.branelix.ReviewPro.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.branelix.ReviewPro.app.MyApplication;

import io.agora.openvcall.a.c;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * This two-argument onCreate is called only for activities persisted across reboots; normal
	 * launches go through onCreate(Bundle) instead.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState,
			PersistableBundle persistentState) {
		super.onCreate(savedInstanceState, persistentState);

	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onUserInteraction(v);
		}
	};

	/**
	 * Empty hook that subclasses override; clickListener forwards each click it receives to it.
	 */
	public void onUserInteraction(View v) {}

	/**
	 * Safe from any thread: the Toast is posted to the UI thread.
	 */
	public final void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The application context keeps the toast from holding on to this activity.
				Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * The video-call settings shared by the whole app.
	 */
	protected c getAgoraConfig() {
		return MyApplication.rtcHelper;
	}
}
