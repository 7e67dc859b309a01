/*
 * Login screen. A click requires both trimmed fields to be non-empty and the account to consist
 * only of digits. It then stores the account under AcroPocUtil.POC_NUMBER, commits, and starts
 * PocMainActivity. The password is only required to be non-empty. The options menu opens
 * PocSettingActivity.
 */
package com.fenvero.acrophone.poc.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fenvero.acrophone.R;
import com.fenvero.acrophone.poc.util.AcroPocUtil;
import com.fenvero.acrophone.poc.util.StoreMapDataUtil;

/**
 * POC FEC 登录界面
 */

public class PocLoginActivity extends Activity {

	private String Tag = "PocLoginActivity";
	private Button mBlogin;
	private EditText mETusername;
	private EditText mETpassword;
	private StoreMapDataUtil store;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_layout);
		mBlogin = (Button) findViewById(R.id.btn_login);
		mETusername = (EditText) findViewById(R.id.login_name);
		mETpassword = (EditText) findViewById(R.id.login_password);
		store = new StoreMapDataUtil(this);
		// 设置界面接口
		mBlogin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				String loginName = mETusername.getText().toString().trim();
				String loginPassword = mETpassword.getText().toString().trim();
				// Trimming happens first, so input of only spaces counts as empty and gets the
				// "cannot be empty" toast.
				if (!"".equals(loginName) && !"".equals(loginPassword)) {
					// With matches the whole string must be digits, and Java's \d covers only 0-9:
					// "1234" passes, "12a4" and "-12" fail.
					String regex = "\\d{1,}";
					if (loginName.matches(regex)) {
						store.putString(AcroPocUtil.POC_NUMBER, loginName);
						// The number is written and committed before the next screen starts.
						store.commit();
						Intent intent = new Intent(PocLoginActivity.this,
								PocMainActivity.class);
						// The login activity is not finished, so it stays on the back stack
						// beneath PocMainActivity.
						startActivity(intent);

					} else {
						Toast.makeText(PocLoginActivity.this, "帐号格式不符合要求！",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(PocLoginActivity.this, "帐号密码不能为空！",
							Toast.LENGTH_SHORT).show();
				}

			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu, menu);
		// The options item goes in the action bar when there is room and otherwise into the
		// overflow menu.
		MenuItemCompat.setShowAsAction(menu.findItem(R.id.options),
				MenuItem.SHOW_AS_ACTION_IF_ROOM);

		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

		case R.id.options: {
			Intent settingsActivity = new Intent(getBaseContext(),
					PocSettingActivity.class);
			// Started with request code 0.
			startActivityForResult(settingsActivity, 0);
			return true;
		}
		}

		// Any other item falls through to the default handling.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
