/*
 * Base for titled screens. onCreate replaces the action bar content with the activity_basetitle
 * layout and keeps references to its views for the setters below. Subclasses must call
 * super.onCreate before any setter, because the view fields are assigned only there. Tapping the
 * back area finishes the activity.
 */
package com.torviza.activity;

import android.app.ActionBar;
import android.app.ActionBar.LayoutParams;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrelix.doctor.R;

public class BaseTitleActivity extends Activity {

	private TextView title_name,titleText_right;
	private ImageView title_img,titleImg_right;
	private LinearLayout back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar actionbar = getActionBar();
		LayoutParams lp = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.activity_basetitle, null);
		//初始化
		title_img = (ImageView) viewTitleBar.findViewById(R.id.title_img);
		title_name = (TextView) viewTitleBar.findViewById(R.id.title_name);
		titleImg_right = (ImageView) viewTitleBar.findViewById(R.id.titleImg_right);
		titleText_right = (TextView) viewTitleBar.findViewById(R.id.titleText_right);
		back = (LinearLayout) viewTitleBar.findViewById(R.id.back);
		// Gives every subclass back navigation with no code of its own.
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		titleImg_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		});
		actionbar.setCustomView(viewTitleBar, lp);
		actionbar.setDisplayShowHomeEnabled(false);
		actionbar.setDisplayShowTitleEnabled(false);
		// setDisplayOptions with a single flag replaces all display options, so home and title
		// stay off and only the custom view shows.
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setDisplayShowCustomEnabled(true);
	}
	

	/**
	 * 设置标题左边图片
	 * @param resId
	 * @return ImageView 标题图片对象
	 */
	public ImageView setTitltImg(int resId){
		title_img.setImageResource(resId);
		return title_img;
	}
	
	/**
	 * 设置标题名称
	 * @param name
	 */
	public void setTitleName(String name){
		title_name.setText(name);
	}
	
	public void setTitleImgRight(int resId){
		titleImg_right.setImageResource(resId);
	}
	
	/**
	 * Returns the right-hand text view so the caller can keep working with it.
	 */
	public TextView settitleTextRight(String textName){
		titleText_right.setText(textName);
		return titleText_right;
	}
	
	/**
	 * The width is in pixels, as TextView.setWidth takes it, and the text is right-aligned within
	 * that width.
	 */
	public void setTitleTextWidth(int width){
		titleText_right.setWidth(width);
		titleText_right.setGravity(Gravity.RIGHT);
	}
}
