package com.bw.acrophone;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Pinyin of Chinese text (pinyin4j). Characters that are not Chinese are kept as they are; a
 * character with several readings gives its first one.
 */
public class PinYin4j {

    private static HanyuPinyinOutputFormat format(HanyuPinyinToneType toneType) {
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(toneType);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        return format;
    }

    /**
     * Pinyin of one character, or null when it is not a Chinese character.
     */
    private static String syllable(char c, HanyuPinyinOutputFormat format) {
        if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
            try {
                String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
                if (readings != null && readings.length > 0) {
                    return readings[0];
                }
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private static String join(String src, HanyuPinyinToneType toneType, String separator, boolean groupOthers) {
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = format(toneType);
        StringBuilder sb = new StringBuilder();
        boolean lastWasOther = false;
        for (char c : src.toCharArray()) {
            String s = syllable(c, format);
            if (s != null) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(s);
                lastWasOther = false;
            } else if (!Character.isWhitespace(c)) {
                if (sb.length() > 0 && !(groupOthers && lastWasOther)) {
                    sb.append(separator);
                }
                sb.append(c);
                lastWasOther = true;
            } else {
                lastWasOther = false;
            }
        }
        return sb.toString();
    }

    /**
     * Toneless pinyin without separators, e.g. 张三 -> zhangsan.
     */
    public static String getPinYin(String src) {
        return join(src, HanyuPinyinToneType.WITHOUT_TONE, "", true);
    }

    /**
     * Pinyin with tone numbers without separators, e.g. 张三 -> zhang1san1.
     */
    public static String getPinYinWithTone(String src) {
        return join(src, HanyuPinyinToneType.WITH_TONE_NUMBER, "", true);
    }

    /**
     * Toneless pinyin with a space between characters, e.g. 张三a1 -> zhang san a 1.
     */
    public static String getPinYinWithSpace(String src) {
        return join(src, HanyuPinyinToneType.WITHOUT_TONE, " ", false);
    }

    /**
     * Toneless pinyin with a space between syllables, where a run of other characters counts as
     * one syllable, e.g. 张三ab -> zhang san ab.
     */
    public static String getPinYinNew(String src) {
        return join(src, HanyuPinyinToneType.WITHOUT_TONE, " ", true);
    }

    /**
     * First letter of each syllable, e.g. 张三 -> zs; other characters are kept.
     */
    public static String getPinYinHeadChar(String src) {
        if (src == null) {
            return "";
        }
        HanyuPinyinOutputFormat format = format(HanyuPinyinToneType.WITHOUT_TONE);
        StringBuilder sb = new StringBuilder();
        for (char c : src.toCharArray()) {
            String s = syllable(c, format);
            if (s != null) {
                sb.append(s.charAt(0));
            } else if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
