/*
 * Callback reporting which country row was picked, by view and position.
 */
package com.dd.limocar.listeners;

import android.view.View;

public interface ICountryListener {
    void onCountrySelected(View view, int position);
}
