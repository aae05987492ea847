package com.torviza.uitl;

import android.widget.SectionIndexer;

/**
 * Sections of a sorted list, given each section's name and how many items it holds, in list
 * order.
 */
public class MySectionIndexer implements SectionIndexer {

	private final String[] mSections;
	/** The position a section starts at, -1 for an empty section. */
	private final int[] mPositions;
	private final int mCount;

	public MySectionIndexer(String[] sections, int[] counts) {
		mSections = sections;
		mPositions = new int[sections.length];
		int position = 0;
		for (int i = 0; i < sections.length; i++) {
			if (counts[i] == 0) {
				mPositions[i] = -1;
			} else {
				mPositions[i] = position;
				position += counts[i];
			}
		}
		mCount = position;
	}

	@Override
	public Object[] getSections() {
		return mSections;
	}

	/** The first position of the section; -1 for an empty section or one out of range. */
	@Override
	public int getPositionForSection(int section) {
		if (section < 0 || section >= mSections.length) {
			return -1;
		}
		return mPositions[section];
	}

	/** The section the position lies in; -1 for a position out of range. */
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= mCount) {
			return -1;
		}
		for (int i = mSections.length - 1; i >= 0; i--) {
			if (mPositions[i] != -1 && mPositions[i] <= position) {
				return i;
			}
		}
		return -1;
	}
}
