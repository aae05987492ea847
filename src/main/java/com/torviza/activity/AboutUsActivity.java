/*
 * Shows this app's version name, read from the package manager, under the about layout. Only the
 * back view gets a click listener, so onClick closes the screen.
 */
package com.torviza.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrelix.doctor.R;

/**
 * 关于我们: the app's name, version and what it is for.
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		findViewById(R.id.back).setOnClickListener(this);
		TextView version = (TextView) findViewById(R.id.version);
		try {
			// The lookup is for this app's own package. If it throws, the exception is only
			// printed and the text keeps what the layout gave it.
			version.setText("版本 " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
