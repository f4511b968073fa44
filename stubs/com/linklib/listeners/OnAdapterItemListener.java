/*
 * Stand-in for the vendor SDK's (com.linklib, not served) list item listener, which the presenters
 * call for their items' focus, click, long click and key events.
 */
package com.linklib.listeners;

import android.view.KeyEvent;
import android.view.View;

public interface OnAdapterItemListener {

    void onItemSelected(View view, int position);

    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);

    void onItemKeyCode(View view, int keyCode, KeyEvent event, int position);
}
