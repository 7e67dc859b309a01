/*
 * Matches dial-pad digits against an underscore-segmented digit pattern, returning the matched
 * segment numbers, and wraps non-space characters of a display string in red font tags.
 */
package com.bw.acrophone.Utils;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class ContactUtil {
	/**
	 * Underscores consume no dial digits, and each matched digit adds its segment number. A
	 * mismatch retries after the first underscore with startIndex plus one. For example, "2_3"
	 * with "23" gives {0, 1}.
	 */
	public static Set<Integer> matchIndexOfNum(String pName, String alpha, int startIndex) {
		Set<Integer> index = new HashSet<Integer>();
		int _idx = 0;
		for (int i = 0; i < pName.length() && alpha.length() >= i + 1 - _idx; i++) {
			if (!String.valueOf(pName.charAt(i)).equals("_")) {
				if (Integer.parseInt(String.valueOf(pName.charAt(i))) != getNumOfDialString(alpha, i
						- _idx)) {
					index.clear();
					if (pName.indexOf("_") != -1) {
						index = matchIndexOfNum(pName.substring(pName.indexOf("_") + 1, pName.length()),
								alpha, startIndex + 1);
					}
					break;
				} else {
					index.add(_idx + startIndex);
				}
			} else {
				_idx++;
			}

		}
		// Empties the result when the dial string has more digits than were counted.
		if (alpha.length() > pName.length() - _idx)
			index.clear();
		return index;
	}

	/**
	 * Starts at the smallest index and uses the set size as the length; an empty set leaves str
	 * unchanged.
	 */
	public static String highlight(String str, Set<Integer> index) {
		Object[] obj = index.toArray();
		if (obj.length >= 1) {
			int i, start = (Integer) obj[0];
			for (i = 0; i < obj.length; i++) {
				if ((Integer) obj[i] < start)
					start = (Integer) obj[i];
			}
			str = highlight(str, start, index.size());
		}
		return str;
	}

	/**
	 * For "a b c" with start 0 and len 2, 'a' and 'b' are counted, added becomes 3, and the tags
	 * wrap "a b".
	 */
	public static String highlight(String str, int start, int len) {
		int i = 0, added = 0;
		if (len > 0) {
			for (i = start; i < str.length(); i++) {
				if (str.charAt(i) == ' ')
					continue;
				else
					added++;
				if (added == len) {
					added = i + 1;
					break;
				}
			}

			try {
				str = str.substring(0, start) + "<font color='red'>" + str.substring(start, added)
						+ "</font>" + str.substring(added, str.length());
			} catch (Exception e) {
				// A failed substring is logged and the string is returned unchanged.
				Log.e(e.getMessage(), str + " " + start + " " + added + " " + len);
			}
		}
		return str;
	}

	public static int getNumOfDialString(String alpha, int idx) {
	    // '#' and '*' give -1, which no parsed pattern digit equals; other non-digits throw
	    // NumberFormatException.
	    String str = String.valueOf(alpha.charAt(idx));
	    if(str.equals("#") || str.equals("*")){
	        return -1;
	    }
		return Integer.parseInt(str);
	}
}
