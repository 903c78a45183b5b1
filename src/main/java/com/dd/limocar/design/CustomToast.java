/*
 * Shows short messages in a custom toast. The constructor builds a bordered LinearLayout holding a
 * white, centered, 16sp TextView and a single Toast. Both showToast overloads funnel into
 * makeToast, which capitalizes the first letter and then either updates the existing toast's text
 * or attaches the layout and shows it.
 */
package com.dd.limocar.design;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.limocar.R;

public class CustomToast {
	LinearLayout layout;
	Toast toast;
	TextView tv;
	Context context;
	public CustomToast(Context context) {
		this.context=context;
		layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.border_toast);
		tv = new TextView(context);
		tv.setTextColor(context.getResources().getColor(R.color.white));
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		layout.addView(tv);
		toast = new Toast(context);
	}

	public void showToast(final String msg) {
		makeToast(msg);
	}

	public void showToast(final int msgId) {
		makeToast(context.getResources().getString(msgId));
	}
	private void makeToast(String msg) {
		// Skips empty text, where substring(0, 1) would throw; e.g. "please sign in" becomes
		// "Please sign in".
		if (msg.length() > 0) {
			msg = msg.substring(0, 1).toUpperCase() + msg.substring(1);
		}
		try {
			// Throws while the toast has no usable view yet; the catch then builds and shows it
			toast.getView().isShown();
			toast.setText(msg);
		} catch (Exception e) {
			// Only this branch calls show; it places the toast at the bottom with a 100 pixel
			// vertical offset.
			toast.setView(layout);
			toast.setGravity(Gravity.BOTTOM, 0, 100);
			toast.setDuration(Toast.LENGTH_SHORT);
			tv.setText(msg);
			toast.show();
		}
	}

}
