package com.torviza.uitl;

import com.torviza.bean.Medicine;

import java.util.Comparator;

/**
 * Orders medicines as the index shows them: "#" first, then A to Z by their index letter, and by
 * pinyin within a letter.
 */
public class PinyinComparator implements Comparator<Medicine> {

	private static final String ORDER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

	@Override
	public int compare(Medicine m1, Medicine m2) {
		int s = ORDER.indexOf(PinYin.getAlpha(m1.getPinyin())) - ORDER.indexOf(PinYin.getAlpha(m2.getPinyin()));
		if (s != 0) {
			return s;
		}
		String p1 = m1.getPinyin() == null ? "" : m1.getPinyin().toLowerCase();
		String p2 = m2.getPinyin() == null ? "" : m2.getPinyin().toLowerCase();
		return p1.compareTo(p2);
	}
}
