/*
 * Untitled dialog that lists the given countries in a vertical RecyclerView through
 * CountrySpinnerAdapter. It hands the caller's ICountryListener to that adapter, so this class
 * itself never calls the listener.
 */
package com.dd.limocar.design;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.R;
import com.dd.limocar.adapters.CountrySpinnerAdapter;
import com.dd.limocar.listeners.ICountryListener;
import com.dd.limocar.models.Country;

import java.util.ArrayList;

public class CountrySpinnerDialog extends Dialog {
	RecyclerView recyclerView;
	RecyclerView.LayoutManager layoutManager;
	Activity activity;
	ArrayList<Country> list;
	ICountryListener listener;

	public CountrySpinnerDialog(Activity activity, ArrayList<Country> list, ICountryListener listener) {
		super(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The content view has to be set before findViewById, or the lookup below would find no
		// recyclerView.
		setContentView(R.layout.country_spinner_dialog);
		this.activity = activity;
		layoutManager = new LinearLayoutManager(activity);
		recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		recyclerView.setLayoutManager(layoutManager);
		this.list = list;
		this.listener = listener;
		recyclerView.setAdapter(new CountrySpinnerAdapter(activity, list, listener));
		// Both back and touches outside close the dialog, and no listener call is made from this
		// class on cancel.
		setCancelable(true);
		setCanceledOnTouchOutside(true);

	}
}
