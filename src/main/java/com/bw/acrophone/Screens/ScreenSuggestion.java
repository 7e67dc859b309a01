/*
 * Shows a suggestion form titled from a string resource and watches the text field. A short toast
 * appears whenever an edit leaves the text at 240 characters or more.
 */
package com.bw.acrophone.Screens;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bw.acrophone.R;

public class ScreenSuggestion extends BaseScreen {

	private static String TAG = ScreenSuggestion.class.getCanonicalName();
	private Button btnUpload;
	public ScreenSuggestion() {
		super(SCREEN_TYPE.ABOUTUS, TAG);
	}

	private EditText etSuggestion;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_suggestion);
		initHeaderView(getString(R.string.string_response_infor));
		etSuggestion= (EditText) findViewById(R.id.ed_suggest);
		etSuggestion.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// afterTextChanged fires after every edit, so typing a 241st character shows the
				// toast again, and it repeats while the length stays at or above 240.
				if (etSuggestion.getText().length() >= 240) {
					Toast.makeText(ScreenSuggestion.this,
							"",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
