package com.torviza.uitl;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The waiting dialog over the activity in front. Callers pass no Context: the live activities are
 * tracked through the Application's activity lifecycle callbacks (registered by {@link #init}); the
 * one in front is the latest created, started or resumed that isn't finishing.
 */
public class ShowDialog {

	/** Live activities, the latest created, started or resumed last. */
	private static final List<Activity> activities = new ArrayList<Activity>();
	private static Dialog dialog;

	private static final Application.ActivityLifecycleCallbacks tracker = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
			toFront(activity);
		}

		@Override
		public void onActivityStarted(Activity activity) {
			toFront(activity);
		}

		@Override
		public void onActivityResumed(Activity activity) {
			toFront(activity);
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
			activities.remove(activity);
			// The activity's windows go with it.
			if (dialog != null && dialog.getOwnerActivity() == activity) {
				dialog = null;
			}
		}
	};

	private static void toFront(Activity activity) {
		activities.remove(activity);
		activities.add(activity);
	}

	private static Activity front() {
		for (int i = activities.size() - 1; i >= 0; i--) {
			if (!activities.get(i).isFinishing()) {
				return activities.get(i);
			}
		}
		return null;
	}

	/** Starts tracking the activities; the Application calls it once it is created. */
	public static void init(Application application) {
		activities.clear();
		dialog = null;
		application.registerActivityLifecycleCallbacks(tracker);
	}

	public static void showWaitting() {
		showWaitting("加载中...");
	}

	/** Shows the dialog with the message; one already showing over the same activity takes the new message. */
	public static void showWaitting(String msg) {
		Activity current = front();
		if (current == null) {
			return;
		}
		if (dialog instanceof ProgressDialog && dialog.getOwnerActivity() == current && dialog.isShowing()) {
			((ProgressDialog) dialog).setMessage(msg);
			return;
		}
		hideWaitting();
		ProgressDialog pd = new ProgressDialog(current);
		pd.setOwnerActivity(current);
		pd.setMessage(msg);
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		dialog = pd;
	}

	/** Hides the dialog; nothing happens when none shows. */
	public static void hideWaitting() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			dialog = null;
		}
	}
}
