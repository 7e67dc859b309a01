package com.bw.asmack.im.comm.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Base of the login screens of the chat module; MContext is the activity itself, for toasts and
 * intents started from background callbacks.
 */
public class BaseActivity extends Activity {

	protected Context MContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MContext = this;
	}
}
