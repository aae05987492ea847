/*
 * Builds a popup menu whose two items report to the one click listener passed in, which tells them
 * apart by view id. The popup sizes itself to its content.
 */
package com.torviza.uitl;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalrelix.doctor.R;

/**
 * 好友详情页右上角的“更多”菜单：设置分组（set_gruops）、删除好友（ll_del），点击交给传入的监听器。
 */
public class SelectPicPopupWindow extends PopupWindow {

	/**
	 * @param friendType 好友类型
	 * @param itemsOnClick 菜单项的点击监听
	 * @param isStarap 患者是否有监护人
	 */
	public SelectPicPopupWindow(Activity context, int friendType, View.OnClickListener itemsOnClick, int isStarap) {
		super(context);
		View menu = LayoutInflater.from(context).inflate(R.layout.popup_friend_menu, null);
		menu.findViewById(R.id.set_gruops).setOnClickListener(itemsOnClick);
		menu.findViewById(R.id.ll_del).setOnClickListener(itemsOnClick);
		setContentView(menu);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// With focus and outside touch enabled, the popup closes when the user touches outside it
		// or presses back.
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0xFFFFFFFF));
	}
}
