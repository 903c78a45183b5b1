package com.dd.limocar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dd.limocar.essentials.AppController;
import com.dd.limocar.fragments.EstimatedFare;
import com.dd.limocar.helpers.LogHelper;
import com.dd.limocar.helpers.UiHelpers;

/**
 * Shared behaviour of the app's screens: the no-connectivity dialog, the drawer refresh after a
 * sign-in, and the fragments shown in the R.id.container of a screen's layout.
 */
public class BaseActivity extends AppCompatActivity {

    private Dialog noConnectivityDialog;

    /**
     * Shows one dialog at a time, however many requests fail together.
     */
    public void showNoConnectivityDialog(String error) {
        LogHelper.errorLog(error);
        if (isFinishing() || (noConnectivityDialog != null && noConnectivityDialog.isShowing())) {
            return;
        }
        noConnectivityDialog = UiHelpers.showGenricDialog(this, getString(R.string.no_connectivity_title),
                getString(R.string.no_connectivity_message), getString(R.string.ok), "", null, null);
    }

    /**
     * Rebuilds the drawer of the MainActivity that is running, so it follows the login state.
     */
    public void refreshDrawerData() {
        Activity activity = AppController.getApplication(getApplicationContext()).getCurrentActivity();
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).refreshDrawer();
        }
    }

    /**
     * Returns to the home screen of MainActivity; MainActivity itself overrides this.
     */
    public void startHomeScreen() {
        Intent home = new Intent(this, MainActivity.class);
        home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(home);
        finish();
    }

    public void showEstimatedFareFragment() {
        replaceFragment(new EstimatedFare());
    }

    /**
     * Shows the fragment over the screen in R.id.container; back returns to the one before.
     */
    protected void replaceFragment(Fragment fragment) {
        if (getSupportFragmentManager().isStateSaved()) {
            return;
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
