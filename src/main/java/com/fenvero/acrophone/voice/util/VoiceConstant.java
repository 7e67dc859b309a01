/*
 * Holds the root directory on external storage where voice recordings are saved.
 */
package com.fenvero.acrophone.voice.util;

import android.os.Environment;

/**
 * 处理以voice 界面相关的常量工具
 *
 */
public class VoiceConstant {

    public static final String AUDIO_DIR = Environment.getExternalStorageDirectory()
            + "/Acrophone/voice";
}
