package com.torviza.view.page;

/**
 * A pager adapter whose pages each have an icon, for an indicator under the pager.
 */
public interface IconPagerAdapter {
	/** The drawable id of the icon of page index. */
	int getIconResId(int index);

	int getCount();
}
