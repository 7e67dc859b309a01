package com.fenvero.acrophone.ui.map;

import android.support.v7.app.AppCompatActivity;

/**
 * Holds no layout or logic; everything comes from AppCompatActivity.
 */
public class BaiduMapActivity extends AppCompatActivity {
}
