package com.bw.acrophone.Screens;

import android.content.Intent;
import android.os.Bundle;

/**
 * The server's chat history with one person: the history query screen for the jid in extra
 * "jid", titled with the chat partner's name from extra "chatname".
 */
public class ScreenQueryWebChat extends ScreenQueryGroupChat {
	private static final String TAG = ScreenQueryWebChat.class.getCanonicalName();

	public ScreenQueryWebChat() {
		super(SCREEN_TYPE.CHAT_T, TAG);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Intent intent = getIntent();
		if (intent.getStringExtra("roomname") == null) {
			intent.putExtra("roomname", intent.getStringExtra("chatname"));
		}
		super.onCreate(savedInstanceState);
	}
}
