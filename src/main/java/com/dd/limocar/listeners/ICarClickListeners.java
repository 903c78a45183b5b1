/*
 * Callback for a tap on a car item, given its view and position.
 */
package com.dd.limocar.listeners;

import android.view.View;

public interface ICarClickListeners {
    void onCarClick(View view, int position);
}
