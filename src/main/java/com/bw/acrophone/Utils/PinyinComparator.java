package com.bw.acrophone.Utils;

import com.bw.acrophone.PinYin4j;

import java.util.Comparator;

/**
 * Orders contacts by index letter, "#" (names not starting with a letter) last, then by the
 * pinyin of their names.
 */
public class PinyinComparator implements Comparator<SortModel> {

	@Override
	public int compare(SortModel o1, SortModel o2) {
		String l1 = o1.getSortLetters() == null ? "#" : o1.getSortLetters();
		String l2 = o2.getSortLetters() == null ? "#" : o2.getSortLetters();
		if (!l1.equals(l2)) {
			if ("#".equals(l1)) {
				return 1;
			}
			if ("#".equals(l2)) {
				return -1;
			}
			return l1.compareTo(l2);
		}
		String p1 = o1.getName() == null ? "" : PinYin4j.getPinYin(o1.getName());
		String p2 = o2.getName() == null ? "" : PinYin4j.getPinYin(o2.getName());
		return p1.compareToIgnoreCase(p2);
	}
}
