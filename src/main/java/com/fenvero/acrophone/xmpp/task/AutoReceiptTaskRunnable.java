/*
 * Sends an automatic receipt through the XMPP engine's message manager on a pool thread, then
 * drops its uri key from MessageAsyncTask's map. On success it runs the caller's callback before
 * removing the key. On failure it only removes the key, so no callback runs.
 */
package com.fenvero.acrophone.xmpp.task;

import com.fenvero.acrophone.xmpp.SendResult;
import com.fenvero.acrophone.xmpp.XmppEngine;

public class AutoReceiptTaskRunnable extends TaskRunnable {

	private String mTo;
	private String mUri;

	public AutoReceiptTaskRunnable(MessageAsyncTask messageAsyncTask,
			MessageAsyncTask.MessageTaskCallback messageTaskCallback,
			String to, String uri) {
		super(messageAsyncTask, messageTaskCallback);
		this.mTo = to;
		this.mUri = uri;
	}

	@Override
	protected void doInBackground(){
		XmppEngine.getInstance().getMessageManager().sendAutoCallBackMessageAction(mTo, mUri,
				new SendResult() {
					
					@Override
					public void onFailed() {
						// The pool may outlive the task holder, so a cleared weak reference just
						// skips the removal.
						MessageAsyncTask messageAsyncTask = taskWeakReference.get();
						if (messageAsyncTask != null) {
							messageAsyncTask.removeTask(mUri);
						}
					}
					
					@Override
					public void onCompleted() {
						if (messageTaskCallback != null) {
							messageTaskCallback.callback();
						}
						MessageAsyncTask messageAsyncTask = taskWeakReference.get();
						if (messageAsyncTask != null) {
							messageAsyncTask.removeTask(mUri);
						}
					}
				});
	}

}
