/*
 * Stand-in for the QR code scanner com.example.qrcode.ScannerActivity (camera). There is no camera
 * scan: the activity finishes at once with the scanned text its setting names, as the extras
 * "result_content" (the text) and "result_code_type" (the barcode type), or is cancelled when the
 * setting is empty.
 * Setting: system properties "qrcode.scan.content" (the text) and "qrcode.scan.type" (default
 * "QR_CODE").
 */
package com.example.qrcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

public class ScannerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = System.getProperty("qrcode.scan.content");
        if (TextUtils.isEmpty(content)) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra("result_content", content);
            data.putExtra("result_code_type", System.getProperty("qrcode.scan.type", "QR_CODE"));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
