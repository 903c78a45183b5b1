/*
 * Generic tap callback for list rows, passing the view and its position.
 */
package com.dd.limocar.listeners;

import android.view.View;

public interface IItemClickListener {
    void onClick(View view, int position);
}
