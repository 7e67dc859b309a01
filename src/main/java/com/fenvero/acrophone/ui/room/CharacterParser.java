package com.fenvero.acrophone.ui.room;

import com.bw.acrophone.PinYin4j;

/**
 * Turns a name into its lower-case pinyin, so the member search can match typed pinyin such as
 * "zhang" against "张三". The conversion itself is PinYin4j's.
 */
public class CharacterParser {

    private static CharacterParser sInstance;

    private CharacterParser() {
    }

    public static CharacterParser getInstance() {
        if (sInstance == null) {
            sInstance = new CharacterParser();
        }
        return sInstance;
    }

    /**
     * Returns the pinyin of every character in lower case, joined without separators; characters
     * that have no pinyin are kept as they are.
     */
    public String getPinyin(String chs) {
        return PinYin4j.getPinYin(chs).toLowerCase();
    }
}
