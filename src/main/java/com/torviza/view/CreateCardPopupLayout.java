package com.torviza.view;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 会话扩展菜单的弹出布局; the host hears which of its views was triggered.
 */
public class CreateCardPopupLayout extends LinearLayout {

	private OnViewTriggerEventListener listener;

	public CreateCardPopupLayout(Context context) {
		super(context);
	}

	public void setOnViewTriggerEventListener(OnViewTriggerEventListener listener) {
		this.listener = listener;
	}

	public interface OnViewTriggerEventListener {
		void onViewTriggerEvent(View v);
	}
}
