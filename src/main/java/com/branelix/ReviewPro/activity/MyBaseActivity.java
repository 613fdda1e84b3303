package com.branelix.ReviewPro.activity;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class MyBaseActivity extends FragmentActivity {

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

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
}
