package com.torviza.view;

import android.widget.Toast;

import com.torviza.app.TorviZaApplication;

/**
 * Short toasts shown without a Context (the application's is used).
 */
public class TaostShow {

	public static void showCustomToast(String text) {
		Toast.makeText(TorviZaApplication.getContext(), text, Toast.LENGTH_SHORT).show();
	}
}
