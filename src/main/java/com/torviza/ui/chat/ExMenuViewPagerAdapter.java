/*
 * Builds the pages of the chat extension menu. Four icon entries are split into pages of 8, each
 * shown as a GridView. A tap is mapped by its global index to picking a photo, picking a video, or
 * opening MCamera with state 1 or 3 through startActivityForResult with request code 1. The
 * constructor also creates a CreateCardPopupLayout, with the activity set as its trigger listener.
 * isEmotionMode is only stored and returned here.
 */
package com.torviza.ui.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.zalrelix.doctor.R;
import com.torviza.activity.MCamera;
import com.torviza.uitl.FileSelector;
import com.torviza.view.CreateCardPopupLayout;
import com.torviza.view.page.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话信息拓展菜单Adapter
 */
public class ExMenuViewPagerAdapter extends PagerAdapter implements
		IconPagerAdapter {
	/**
	 * Must be a ChatActivity because it serves as the popup layout's event listener and launches
	 * activities for result.
	 */
	private ChatActivity context;
	private List<Map<String, Integer>> menuList;
	private int count;
	private int gridItemCount;
	private boolean isEmotionMode = false;
	private PopupWindow popupWindow;
	private CreateCardPopupLayout layout;
	private GridView gridview;

	public ExMenuViewPagerAdapter(ChatActivity context) {
		this.context = context;
		menuList = new ArrayList<Map<String, Integer>>();
		initMenuList();
		// Four entries / 8 rounds up to 1 page.
		this.count = (int) Math.ceil((double) menuList.size() / 8);
		layout = new CreateCardPopupLayout(context);
		layout.setOnViewTriggerEventListener(context);
	}

	public boolean isEmotionMode() {
		return isEmotionMode;
	}

	public void setEmotionMode(boolean isEmotionMode) {
		this.isEmotionMode = isEmotionMode;
	}

	/**
	 * The order in which entries are added fixes indices 0 to 3, which the switch in
	 * instantiateItem matches on. Each map holds one label-to-icon pair. Adding or reordering
	 * entries requires updating that switch.
	 */
	private void initMenuList() {
		Map<String, Integer> menu1 = new HashMap<String, Integer>();
		Map<String, Integer> menu2 = new HashMap<String, Integer>();

		Map<String, Integer> menu4 = new HashMap<String, Integer>();
		Map<String, Integer> menu5 = new HashMap<String, Integer>();

		menu1.put("图片", R.drawable.icon_picture);
		menu2.put("视频", R.drawable.icon_shipin);
		menu4.put("拍照", R.drawable.icon_paizhao);
		menu5.put("摄像", R.drawable.icon_shexiang);

		menuList.add(menu1);
		menuList.add(menu2);

		menuList.add(menu4);
		menuList.add(menu5);
	}

	@Override
	public int getCount() {
		return count;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == (View) arg1;
	}

	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		List<Map<String, Integer>> list = new ArrayList<Map<String, Integer>>();
		// For page 0, (0 + 1) * 8 = 8 > 4, so the page holds 4 - 0 = 4 cells.
		if ((position + 1) * 8 > menuList.size()) {
			gridItemCount = menuList.size() - position * 8;
		} else {
			gridItemCount = 8;
		}

		for (int i = 0; i < gridItemCount; i++) {
			list.add(menuList.get(position * 8 + i));
		}
		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_chat_menu, null);
		// The field is overwritten for each page built and so refers to the last page
		// instantiated.
		gridview = (GridView) convertView.findViewById(R.id.gvExMenu);
		ExMenuGridViewAdapter adapter = new ExMenuGridViewAdapter(context, list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int cellPosition, long id) {
				// Converts to a global index: the cell plus page * 8.
				int pos = cellPosition + position * 8;
				switch (pos) {
				case 0:
					FileSelector.selectPhoto(context);
					break;
				case 1:
					FileSelector.selectVideo(context);
					break;
				case 2:
					// Taking a photo and recording video both open MCamera with request code 1.
					// They are told apart only by the "state" extra, 1 or 3.
					Intent intent = new Intent(context, MCamera.class);
					Bundle bd = new Bundle();
					bd.putInt("state", 1);
					intent.putExtras(bd);
					context.startActivityForResult(intent, 1);
					break;
				case 3:
					Intent in = new Intent(context, MCamera.class);
					Bundle b = new Bundle();
					b.putInt("state", 3);
					in.putExtras(b);
					context.startActivityForResult(in, 1);
					break;
				default:
					break;
				}
			}
		});
		((ViewPager) container).addView(convertView);
		// The page is appended to the end of the pager's children.
		return convertView;
	}

	@Override
	public int getIconResId(int index) {
		return R.drawable.perm_group_spot;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

}
