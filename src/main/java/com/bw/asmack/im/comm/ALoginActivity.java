/*
 * Base screen for logging in. doLogin authenticates on a background thread through AsyncTask,
 * skips the login call when the shared connection is already authenticated, and loads the user's
 * vCard once logged in. Back on the UI thread, success starts XmppService, sets the user name as
 * nickname when the vCard has none, stores the vCard in ConnectionUtils.vCard and calls the
 * subclass's doLoginSuccess; failure shows a toast.
 */
package com.bw.asmack.im.comm;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.bw.asmack.im.comm.base.BaseActivity;
import com.fenvero.acrophone.xmpp.XmppService;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.packet.VCard;

public abstract class ALoginActivity extends BaseActivity {

	protected void doLogin(final String username, final String password) {
		new AsyncTask<Void, Void, Boolean>() {

			// Written in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
			// on the UI thread.
			private VCard vCard;

			@Override
			protected Boolean doInBackground(Void... params) {
				boolean isLogin = false;
				if (ConnectionUtils.getConnection().isAuthenticated()) {
					isLogin = true;
				} else {
					try {
						ConnectionUtils.getConnection().login(username,
								password);
						isLogin = ConnectionUtils.getConnection()
								.isAuthenticated();
					} catch (XMPPException e) {
						// A rejected login becomes false instead of an exception, so onPostExecute
						// shows the failure toast.
						isLogin = false;
					}
				}
				if (isLogin) {
					vCard = new VCard();
					try {
						vCard.load(ConnectionUtils.getConnection());
					} catch (XMPPException e1) {
						e1.printStackTrace();
					}
				}
				return isLogin;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if (result) {
					// Starts the XMPP service and uses the vCard loaded in the background. A load
					// failure is only printed and login still succeeds.
					initServer();
					if ("".equals(vCard.getNickName())
							|| vCard.getNickName() == null) {
						System.out.println("昵称是空的");
						// 设置昵称为登录用户名
						vCard.setNickName(username);
					}
					ConnectionUtils.vCard = vCard;
					doLoginSuccess(username, password);
				} else {
					Toast.makeText(MContext, "login failed", Toast.LENGTH_SHORT)
							.show();
				}
				super.onPostExecute(result);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

		}.execute();
	}
	/**
	 * Starts XmppService from this screen's context; it runs only after a successful login.
	 */
	private void initServer() {
        Intent intent = new Intent(MContext, XmppService.class);
        startService(intent);
    }
	protected abstract void doLoginSuccess(String username, String password);
}
