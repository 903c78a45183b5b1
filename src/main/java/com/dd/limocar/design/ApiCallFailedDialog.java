/*
 * Untitled dialog bound to a MainActivity with two buttons: api_allow dismisses it and calls
 * activity.getStatus, and api_deny dismisses it and starts the home screen.
 */
package com.dd.limocar.design;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;

public class ApiCallFailedDialog extends Dialog implements android.view.View.OnClickListener {
	Button allow, deny;
	MainActivity activity;

	public ApiCallFailedDialog(final MainActivity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.api_call_fail);
		this.activity = activity;
		allow = (Button) findViewById(R.id.api_allow);
		allow.setOnClickListener(this);
		deny = (Button) findViewById(R.id.api_deny);
		deny.setOnClickListener(this);
		// Back closes it without running either action; touches outside the dialog are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.api_allow:
			// In both cases it dismisses before the activity call, so the dialog is gone before
			// the next step runs.
			dismiss();
			activity.getStatus();
			break;

		case R.id.api_deny:
			dismiss();
			activity.startHomeScreen();
			break;
		}
	}
}
