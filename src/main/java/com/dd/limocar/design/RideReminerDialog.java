/*
 * Untitled reminder dialog whose single OK button calls activity.proceedFurther and then
 * dismisses.
 */
package com.dd.limocar.design;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;

public class RideReminerDialog extends Dialog implements android.view.View.OnClickListener {
	Button allow;
	MainActivity activity;

	public RideReminerDialog(final MainActivity activity) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ridereminder_dialog);
		this.activity = activity;
		allow = (Button) findViewById(R.id.ok);
		allow.setOnClickListener(this);
		// Back closes it without calling proceedFurther; touches outside are ignored.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ok:
			activity.proceedFurther();
			dismiss();
			break;

		}
	}
}
