/*
 * Checks the talkback number passed in the launching intent's extras. When the number is all
 * digits, every extra is forwarded unchanged to PocMainActivity. This screen finishes itself in
 * both outcomes.
 */
package com.fenvero.acrophone.poc.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.fenvero.acrophone.R;

/**
 * 对讲入口：带着号码pocNum、host、baseUrl进入对讲主界面PocMainActivity，
 * 由它启动PocRunningService注册登录
 */
public class PocStartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		// Missing extras and a missing key both give null, which the check below rejects just like
		// a non-digit number.
		String pocNum = bundle == null ? null : bundle.getString("pocNum");
		// 对讲号码必须是数字
		if (pocNum == null || !pocNum.matches("\\d{1,}")) {
			Toast.makeText(this, R.string.poc_number_invalid, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}

		Intent intent = new Intent(this, PocMainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}
}
