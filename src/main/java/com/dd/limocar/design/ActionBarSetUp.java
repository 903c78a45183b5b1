/*
 * Builds and drives the navigation drawer of MainActivity. The constructor picks a logged-out or
 * logged-in menu list, setUpActionBar binds the views, adapter and drawer toggle, and
 * DrawerAdapter reports row taps back through onClick(View, int). That handler pops or replaces
 * fragments through MainActivity, marks the tapped row selected and closes the drawer. The
 * menuItems list is shared with the current DrawerAdapter, so selection and visibility changes
 * edit items in place and then notify it. setUpActionBar must run before any method that touches
 * adapter, recyclerView or drawerLayout, because those fields are only assigned there.
 */
package com.dd.limocar.design;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dd.limocar.MainActivity;
import com.dd.limocar.R;
import com.dd.limocar.adapters.DrawerAdapter;
import com.dd.limocar.essentials.AppController;
import com.dd.limocar.essentials.Constants;
import com.dd.limocar.essentials.PreferenceManager;
import com.dd.limocar.fragments.NewCreditCard;
import com.dd.limocar.helpers.GoldMemberHelper;
import com.dd.limocar.helpers.Helpers;
import com.dd.limocar.helpers.UiHelpers;
import com.dd.limocar.listeners.IItemClickListener;
import com.dd.limocar.models.MenuItem;

import java.util.ArrayList;

public class ActionBarSetUp implements View.OnClickListener, IItemClickListener {
	ActionBarDrawerToggle mDrawerToggle;
	ImageButton menuicon, callicon;
	DrawerLayout drawerLayout;
	MainActivity activity;
	DrawerAdapter adapter;
	RecyclerView recyclerView;
	LinearLayoutManager layoutManager;
	/**
	 * Passed by reference to each DrawerAdapter; refreshDrawer swaps in a new list and so must
	 * also build a new adapter over it.
	 */
	ArrayList<MenuItem> menuItems;
	/**
	 * Title that was showing when a drawer row was last tapped; each case compares it with the
	 * item's string so it does not reopen the screen already shown.
	 */
	private String currentActionBarTitle;
	CustomToast customToast;
	PreferenceManager preferenceManager;
	/**
	 * Only fills menuItems; no views are looked up yet, so adapter stays null until setUpActionBar
	 * runs.
	 */
	public ActionBarSetUp(MainActivity activity) {
		this.activity = activity;
		if (AppController.getIsUserLogin(activity)) {
			setUpMenuItemArrayForLogin();
		} else {
			setUpMenuItemsArray();
		}

	}

	/**
	 * This method initialize all menu items for user that not login;
	 */
	private void setUpMenuItemsArray() {
		// Five entries for a logged-out user, with Book a Ride at index 0, which
		// setDefaultOptionSelected relies on.
		menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.string.bookride, R.drawable.bookride_icon_ac, R.drawable.bookride_icon_ua));
		menuItems.add(new MenuItem(R.string.terms, R.drawable.termcondition_icon_ac, R.drawable.termcondition_icon_ua));
		menuItems.add(new MenuItem(R.string.social, R.drawable.social_icon_ac, R.drawable.social_icon_ua));
		menuItems.add(new MenuItem(R.string.faq, R.drawable.faq_icon_ac, R.drawable.faq_icon_ua));
		menuItems.add(new MenuItem(R.string.login, R.drawable.logout_icon_ac, R.drawable.logout_icon_ua));
	}

	/**
	 * This method initialize menu items for login user
	 */
	public void setUpMenuItemArrayForLogin() {
		// Eleven entries; Book a Ride again sits at index 0 and logout is last.
		menuItems = new ArrayList<>();
		menuItems.add(new MenuItem(R.string.bookride, R.drawable.bookride_icon_ac, R.drawable.bookride_icon_ua));
		menuItems.add(new MenuItem(R.string.myrides, R.drawable.myride_icon_ac, R.drawable.myride_icon_ua));
		// The only entry built with the four-argument constructor, passing false.
		menuItems.add(new MenuItem(R.string.see_my_driver, R.drawable.driver_ac, R.drawable.driver_uc,false));
		 menuItems.add(new MenuItem(R.string.terms, R.drawable.termcondition_icon_ac, R.drawable.termcondition_icon_ua));
		menuItems.add(new MenuItem(R.string.myprofile, R.drawable.myprofile_icon_ac, R.drawable.myprofile_icon_ua));
		menuItems.add(new MenuItem(R.string.gmembership, R.drawable.gold_icon_ac, R.drawable.gold_icon_ua));
		menuItems.add(new MenuItem(R.string.refertofirent, R.drawable.refer_icon_ac, R.drawable.refer_icon_ua));
		menuItems.add(new MenuItem(R.string.social, R.drawable.social_icon_ac, R.drawable.social_icon_ua));
		menuItems.add(new MenuItem(R.string.faq, R.drawable.faq_icon_ac, R.drawable.faq_icon_ua));
		menuItems.add(new MenuItem(R.string.paymentOption, R.drawable.credit_card_ac, R.drawable.credit_card_ua));
		menuItems.add(new MenuItem(R.string.logout, R.drawable.logout_icon_ac, R.drawable.logout_icon_ua));
	}

	/* THis method will not show naviagion menu item in menu selection */
	public void enableDisbleOptions(final int id, boolean isVisible) {
		// Changes only the first item whose name id matches. An unknown id changes nothing, but
		// the adapter is still notified, so it must already exist.
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.get(i).getNameId() == (id)) {
				menuItems.get(i).setVisible(isVisible);
				break;
			}
		}
		adapter.notifyDataSetChanged();
	}

	public void setSelctedItem(int id) {
		// The rows whose name id equals id end up selected and every other row is cleared; an id
		// not in the list leaves nothing selected.
		for (int i = 0; i < menuItems.size(); i++) {
			if (menuItems.get(i).getNameId() == (id))
				menuItems.get(i).setSelected(true);
			else
				menuItems.get(i).setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}

	private void addLogoutOption() {

		if (!checkIfContainsLogOut()) {
			MenuItem logoutOption = new MenuItem(R.string.logout, R.drawable.logout_icon_ac, R.drawable.logout_icon_ua);
			menuItems.add(logoutOption);
		}

	}

	private boolean checkIfContainsLogOut() {
		for (int i = 0; i < menuItems.size(); i++) {
			// Matches through MenuItem.equals against a probe built with zero icon ids, so the
			// result depends on what that equals compares.
			if (menuItems.get(i).equals(new MenuItem(R.string.logout, 0, 0)))
				return true;
		}
		return false;
	}

	private void removeLogoutOption() {
		if (checkIfContainsLogOut()) {
			// Drops the last entry, relying on logout being at the end, as it is in the logged-in
			// list and after addLogoutOption.
			menuItems.remove(menuItems.size() - 1);
		}
	}

	/**
	 * Rebuilds the list for the current login state and a fresh adapter over it; the old adapter
	 * would keep pointing at the replaced list. Needs recyclerView from setUpActionBar.
	 */
	public void refreshDrawer() {
		if (AppController.getIsUserLogin(activity)) {
			setUpMenuItemArrayForLogin();
		} else {
			setUpMenuItemsArray();
		}
		setAdapter();
	}

	public void setUpActionBar() {
		// initializeView must come first because it finds drawerLayout, which the toggle is
		// attached to.
		initializeView();
		setDrawerToggle();
	}

	private void initializeView() {
		recyclerView = (RecyclerView) activity.findViewById(R.id.RecyclerView);
		menuicon = (ImageButton) activity.findViewById(R.id.menuicon);
		callicon = (ImageButton) activity.findViewById(R.id.callicon);
		menuicon.setOnClickListener(this);
		callicon.setOnClickListener(this);
		// Runs after recyclerView is found, since setAdapter installs the adapter on it;
		// drawerLayout is looked up afterwards.
		setAdapter();
		drawerLayout = (DrawerLayout) activity.findViewById(R.id.activity_drawer);
		preferenceManager = new PreferenceManager(activity);
		customToast = new CustomToast(activity);
	}

	public void setAdapter() {
		adapter = new DrawerAdapter(menuItems, activity, this);
		layoutManager = new LinearLayoutManager(activity);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(adapter);
	}

	private void setDrawerToggle() {
		mDrawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, R.string.openDrawer, R.string.closeDrawer) {
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				// Hides the soft keyboard each time the drawer finishes opening.
				UiHelpers.hideKeyboard(activity.getCurrentFocus(), activity);
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				super.onDrawerClosed(drawerView);
			}

			@Override
			public boolean onOptionsItemSelected(android.view.MenuItem menuItem) {
				// On the home button this toggles the left drawer; the method always returns
				// false, so the selection is never reported as consumed.
				if (menuItem != null && menuItem.getItemId() == android.R.id.home) {
					if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
						drawerLayout.closeDrawer(Gravity.LEFT);
					} else {
						drawerLayout.openDrawer(Gravity.LEFT);
					}
				}
				return false;
			}
		};

		drawerLayout.setDrawerListener(mDrawerToggle);
		// Brings the toggle's indicator in line with the drawer's current open or closed state.
		mDrawerToggle.syncState();
	}

	@Override
	public void onClick(View v) {
		// The menu button toggles the left drawer; the call button dials Constants.PHONE_NO_HELP
		// through Helpers.phoneIntent.
		switch (v.getId()) {
		case R.id.menuicon:
			if (drawerLayout.isDrawerOpen(Gravity.LEFT))
				drawerLayout.closeDrawer(Gravity.LEFT);
			else
				drawerLayout.openDrawer(Gravity.LEFT);
			break;
		case R.id.callicon:
			Helpers.phoneIntent(activity, Constants.PHONE_NO_HELP);
			break;
		}
	}

	@Override
	public void onClick(View v, int position) {
		TextView actionbartitle = (TextView) activity.findViewById(R.id.actionbarbtitle);
		// Read before anything changes, so every case compares against the screen that was showing
		// when the row was tapped; e.g. with FAQ showing, tapping FAQ neither pops nor replaces
		// and only closes the drawer.
		currentActionBarTitle = actionbartitle.getText().toString();
		UiHelpers.hideKeyboard(activity.getCurrentFocus(), activity);
		// position indexes menuItems, the same list the adapter displays.
		int id = menuItems.get(position).getNameId();
		// Pops one entry first, so the next screen replaces the top fragment instead of stacking
		// on it; the current screen is kept.
		if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0 && !currentActionBarTitle.equals(activity.getString(id)))
			activity.getSupportFragmentManager().popBackStackImmediate();
		// A pop back to the home screen selects Book a Ride; the tapped row stays selected.
		setSelctedItem(id);

		switch (id) {
		case R.string.myrides:
			Log.i("ab", "My rides");
			// Login is checked again here; a logged-out user gets a toast instead of the screen.
			if (!currentActionBarTitle.equals(activity.getString(R.string.myrides))) {
				if (AppController.getIsUserLogin(activity))
					activity.replaceWithMyRidesFragment();
				else
					customToast.showToast("Please Sign  In To View Your Rides");
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.paymentOption:
			if (!currentActionBarTitle.equals(activity.getString(R.string.paymentOption))) {
				activity.replaceWithNewCreditCardFragment(NewCreditCard.newInstance(true));
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.myprofile:
			if (!currentActionBarTitle.equals(activity.getString(R.string.myprofile))) {
				activity.replaceWithMyProfileFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.terms:
			if (!currentActionBarTitle.equals(activity.getString(R.string.terms))) {
				activity.replaceWithTermsAndConditionsFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.string.faq:
			if (!currentActionBarTitle.equals(activity.getString(R.string.faq))) {
				activity.replaceWithFAQSFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.string.gmembership:
			if (!currentActionBarTitle.equals(activity.getString(R.string.gmembership))) {
				activity.replaceWithGoldMembershipFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.social:
			if (!currentActionBarTitle.equals(activity.getString(R.string.social))) {
				activity.replaceWithSocialFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.refertofirent:
			Log.i("ab", "Refer to friend");
			if (!currentActionBarTitle.equals(activity.getString(R.string.refertofirent))) {
				activity.replaceWithReferToFriendFragment();
			}
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;

		case R.string.bookride:
			// Resets the title to the app name and pops one more entry before starting the home
			// screen, so with a non-empty back stack two entries can go, counting the pop above.
			actionbartitle.setText(R.string.app_name);
			activity.getSupportFragmentManager().popBackStackImmediate();
			activity.startHomeScreen();
			drawerLayout.closeDrawer(Gravity.LEFT);
			break;
		case R.string.login:
			// Unlike the navigation cases, this one leaves the drawer open.
			activity.startSignInActivity(false);
			break;
		case R.string.logout:
			logoutUser();
			break;

		case R.string.see_my_driver:
			// Calls startHomeScreen with false and does not close the drawer.
			activity.startHomeScreen(false);
			break;
		}
	}

	private void toLoginScreen() {

	}

	/**
	 * Clears the stored login flag, the user object and the cached passenger before refreshDrawer,
	 * which chooses the menu list from AppController.getIsUserLogin. It then refreshes the
	 * gold-member state through GoldMemberHelper and shows the logout toast.
	 */
	private void logoutUser() {
		activity.startHomeScreen();
		preferenceManager.setIsUserLogin(false);
		preferenceManager.removeUserObject();
		AppController.setmPassenger(null);
		drawerLayout.closeDrawer(Gravity.LEFT);
		refreshDrawer();
		GoldMemberHelper.refreshGms();
		adapter.notifyDataSetChanged();
		customToast.showToast(R.string.message_logout);
	}

	public void setDefaultOptionSelected() {
		// Selects index 0, which is Book a Ride in both lists, and clears the rest; needs the
		// adapter from setUpActionBar and a non-empty list.
		MenuItem item = adapter.getItem(0);
		item.setSelected(true);
		for (int i = 1; i < adapter.getItemCount(); i++) {
			item = adapter.getItem(i);
			item.setSelected(false);
		}
		adapter.notifyDataSetChanged();
	}
}
