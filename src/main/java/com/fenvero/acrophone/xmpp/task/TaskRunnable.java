/*
 * Base for pool tasks. run() delegates to doInBackground(), and subclasses reach the owning
 * MessageAsyncTask through a weak reference to remove their key when done. messageTaskCallback may
 * be null.
 */
package com.fenvero.acrophone.xmpp.task;

import java.lang.ref.WeakReference;

/**
 * 对象下载的抽象Runnable
 */
public abstract class TaskRunnable implements Runnable {

	// 任务池
	WeakReference<MessageAsyncTask> taskWeakReference;

	// 用于给调用者返回处理数据的回调方法
	MessageAsyncTask.MessageTaskCallback messageTaskCallback;

	public TaskRunnable(MessageAsyncTask messageAsyncTask,
			MessageAsyncTask.MessageTaskCallback messageTaskCallback) {
		this.taskWeakReference = new WeakReference<MessageAsyncTask>(
				messageAsyncTask);
		this.messageTaskCallback = messageTaskCallback;
	}

	@Override
	public void run() {
		doInBackground();
	}

	protected abstract void doInBackground();
}
