/*
 * Builds the pages of an emoticon picker. 84 drawables are looked up by name at construction and
 * split into pages of 20, with each page shown as a GridView. Tapping a cell inserts the matching
 * text from R.array.emotion_array at the EditText cursor, with an ImageSpan of the scaled picture
 * over it. Tapping the cell whose id equals the page's cell count deletes backward, removing a
 * whole emotion string when the text before the cursor ends with one. imageIds, emotionList and
 * emotionStrings share indices, so the string array must follow the drawable order.
 */
package com.torviza.ui.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import com.zalrelix.doctor.R;
import com.torviza.view.page.IconPagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 会话面板表情Adapter
 * 
 */
public class EmotionViewPagerAdapter extends PagerAdapter implements
		IconPagerAdapter {
	/**
	 * With pages of 20, this gives ceil(84 / 20) = 5 pages, and the last page holds 4.
	 */
	private static final int EMOTION_COUNT = 84;
	private Context context;
	private EditText editText;
	private List<Map<String, Object>> emotionList;
	private int[] imageIds;
	private int pagerItemCount;
	/**
	 * Starts at 20 for the page count; instantiateItem then overwrites it with the size of each
	 * page it builds.
	 */
	private int gridItemCount = 20;
	private String[] emotionStrings;

	public EmotionViewPagerAdapter(Context context, EditText editText) {

		this.context = context;
		this.editText = editText;

		this.emotionList = new ArrayList<Map<String, Object>>();
		this.imageIds = new int[EMOTION_COUNT];
		emotionStrings = context.getResources().getStringArray(
				R.array.emotion_array);

		initEmotionList();

		// For example, 84 / 20 = 4.2, which rounds up to 5 pages.
		this.pagerItemCount = (int) Math.ceil((double) emotionList.size()
				/ gridItemCount);
	}

	private void initEmotionList() {
		for (int i = 0; i < EMOTION_COUNT; i++) {
			try {
				// Names are zero-padded to three digits, so 5 becomes face005 and 42 becomes
				// face042.
				if (i < 10) {
					// The id is read by reflection from the generated R.drawable class. On any
					// failure the exception is printed and the id stays 0, but the entry is still
					// added so positions stay aligned.
					int resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField("face00" + i).get(null)
							.toString());
					imageIds[i] = resourceId;
				} else if (i < 100) {
					int resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField(
							"face0" + i).get(null).toString());
					imageIds[i] = resourceId;
				} else {
					int resourceId = Integer.parseInt(R.drawable.class
							.getDeclaredField("face" + i).get(null).toString());
					imageIds[i] = resourceId;
				}
			} catch (NumberFormatException e) {

				e.printStackTrace();
			} catch (SecurityException e) {

				e.printStackTrace();
			} catch (IllegalArgumentException e) {

				e.printStackTrace();
			} catch (NoSuchFieldException e) {

				e.printStackTrace();
			} catch (IllegalAccessException e) {

				e.printStackTrace();
			}
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", imageIds[i]);
			emotionList.add(listItem);
		}
	}

	@Override
	public int getCount() {

		return pagerItemCount;
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {

		return arg0 == (View) arg1;
	}

	@Override
	public Object instantiateItem(View container, final int position) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		System.out.println("-----------position:" + position);
		// The last page is shorter: for position 4, (4 + 1) * 20 = 100 > 84, so 84 - 80 = 4 cells.
		if ((position + 1) * 20 > EMOTION_COUNT) {
			gridItemCount = EMOTION_COUNT - position * 20;
		} else {
			gridItemCount = 20;
		}
		for (int i = 0; i < gridItemCount; i++) {
			list.add(emotionList.get(position * 20 + i));
		}
		// The listener captures this page's count, because later pages overwrite the shared field.
		final int cellCount = gridItemCount;

		View convertView = LayoutInflater.from(context).inflate(
				R.layout.item_emotion_viewpager, null);

		GridView gridview = (GridView) convertView.findViewById(R.id.gvEmotion);
		EmotionGridViewAdapter adapter = new EmotionGridViewAdapter(context,
				list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int itemPosition, long id) {
				// A click whose id equals the page's cell count means delete; any other id inserts
				// an emoticon.
				if (id == cellCount) {
					String str = editText.getText().toString();
					if (str != null && str.length() > 0) {
						int index = editText.getSelectionStart();
						// nothing to delete before the cursor
						if (index > 0) {
							// Removes either the length of the matched emotion string or a single
							// character.
							int length = getLastSubstringLength(str, index);
							Editable et = editText.getText();

							et.delete(index - length, index);

							editText.invalidate();
						}
					}

				} else {
					// Converts to the global index, so cell 3 on page 2 gives 3 + 40 = 43.
					int indx = itemPosition + position * 20;

					Bitmap bitmap = BitmapFactory.decodeResource(
							context.getResources(), imageIds[indx]);

					Matrix matrix = new Matrix();
					// The picture is shrunk to two thirds of its decoded size before it is wrapped
					// in the span.
					matrix.postScale(0.67f, 0.67f);

					Bitmap bm = Bitmap.createBitmap(bitmap, 0, 0,
							bitmap.getWidth(), bitmap.getHeight(), matrix, true);

					ImageSpan imageSpan = new ImageSpan(context, bm);

					SpannableString spannableString = new SpannableString(
							emotionStrings[indx]);
					// The span covers the whole emotion text, so the text is kept in the editor
					// while the picture is displayed.
					spannableString.setSpan(imageSpan, 0,
							spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					if (editText != null) {
						int index = editText.getSelectionStart();

						Editable editable = editText.getText();
						editable.insert(index, spannableString);
					}

				}

			}
		});

		((ViewPager) container).addView(convertView, 0);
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

	/**
	 * Checks the text before index against each emotion string in array order. It returns the
	 * length of the first one the text ends with, otherwise 1. It returns 0 for an empty string
	 * and -1 for null. For example, text ending in a four-character emotion string gives 4.
	 */
	private int getLastSubstringLength(String str, int index) {
		if (str == null) {
			return -1;
		}
		if (!str.equals("")) {

			for (String s : emotionStrings) {
				if (str.substring(0, index).endsWith(s)) {
					return s.length();
				}
			}
			return 1;
		}
		return 0;
	}

}
