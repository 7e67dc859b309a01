package com.bw.asmack.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import com.bw.acrophone.R;
import com.fenvero.acrophone.message.util.BitmapCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Emoticons and links in chat text. An emoticon travels in the text as "/~#>[UC]em001.jpeg<B%~"
 * (the key em000 to em109 names the drawable, see BitmapCache.getEmoBitmap) and is shown as its
 * picture; the text itself stays, so copying or sending it keeps the emoticon.
 */
public class ExpressionUtil {

	/**
	 * Keys of the emoticons.
	 */
	public static final String EMO_KEY_PATTERN = "em0[0-9]{2}|em10[0-9]";

	private static final String EMO_PRE = "/~#>[UC]";
	private static final String EMO_SUF = ".jpeg<B%~";
	private static final Pattern EMO_TOKEN = Pattern.compile(Pattern.quote(EMO_PRE) + "("
			+ EMO_KEY_PATTERN + ")" + Pattern.quote(EMO_SUF));

	/**
	 * The text standing for the emoticon with the key inside a message.
	 */
	public static String getEmoText(String key) {
		return EMO_PRE + key + EMO_SUF;
	}

	/**
	 * Keys (em000 to em109) that have a drawable, in order.
	 */
	public static List<String> getEmoKeys() {
		List<String> keys = new ArrayList<String>();
		for (int i = 0; i <= 109; i++) {
			String key = String.format(Locale.US, "em%03d", i);
			try {
				R.drawable.class.getDeclaredField(key);
				keys.add(key);
			} catch (NoSuchFieldException e) {
				// no picture for this key
			}
		}
		return keys;
	}

	/**
	 * str with every match of zhengze (an emoticon key) shown as that emoticon's picture.
	 */
	public static SpannableString getExpressionString(Context context, String str, String zhengze) {
		SpannableString spannable = new SpannableString(str);
		Matcher matcher = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE).matcher(spannable);
		while (matcher.find()) {
			Bitmap bitmap = BitmapCache.getEmoBitmap(matcher.group(), context);
			if (bitmap != null) {
				spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return spannable;
	}

	/**
	 * str with its web addresses as links.
	 */
	public static SpannableString getURLSpannableString(String str) {
		SpannableString spannable = new SpannableString(str);
		addUrlSpans(spannable, new ArrayList<int[]>());
		return spannable;
	}

	/**
	 * The text with its emoticons as pictures and its web addresses as links.
	 */
	public static SpannableString getEmoAndURLSpannableString(String str, Context context) {
		return getEmoAndURLSpannableString(new SpannableString(str), context);
	}

	/**
	 * A copy of the text (its own spans kept) with its emoticons as pictures and its web addresses
	 * as links.
	 */
	public static SpannableString getEmoAndURLSpannableString(SpannableString ss, Context context) {
		SpannableString spannable = new SpannableString(ss);
		List<int[]> emoRanges = new ArrayList<int[]>();
		Matcher matcher = EMO_TOKEN.matcher(spannable);
		while (matcher.find()) {
			Bitmap bitmap = BitmapCache.getEmoBitmap(matcher.group(1), context);
			if (bitmap != null) {
				spannable.setSpan(new ImageSpan(context, bitmap), matcher.start(), matcher.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			emoRanges.add(new int[] { matcher.start(), matcher.end() });
		}
		addUrlSpans(spannable, emoRanges);
		return spannable;
	}

	/**
	 * Links every web address that does not lie within one of the emoticon ranges.
	 */
	private static void addUrlSpans(SpannableString spannable, List<int[]> emoRanges) {
		Matcher matcher = Patterns.WEB_URL.matcher(spannable);
		while (matcher.find()) {
			int start = matcher.start();
			int end = matcher.end();
			boolean inEmo = false;
			for (int[] range : emoRanges) {
				if (start < range[1] && end > range[0]) {
					inEmo = true;
					break;
				}
			}
			if (inEmo) {
				continue;
			}
			String url = matcher.group();
			if (!url.contains("://")) {
				url = "http://" + url;
			}
			spannable.setSpan(new URLSpan(url), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
}
