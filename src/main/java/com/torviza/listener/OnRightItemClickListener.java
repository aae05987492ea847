package com.torviza.listener;

import android.view.View;

/**
 * A tap on the area a list row shows when slid open (e.g. its delete button).
 */
public interface OnRightItemClickListener {
	void onRightItemClick(View v, int position);
}
