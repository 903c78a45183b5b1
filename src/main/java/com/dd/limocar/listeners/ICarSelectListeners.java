/*
 * Callback for selecting a car item, given its view and list position.
 */
package com.dd.limocar.listeners;

import android.view.View;

public interface ICarSelectListeners {
    void onCarItemClick(View view, int position);
}
