/*
 * Lazily creates one instance that holds a ten-thread scheduled pool and a concurrent map from a
 * task key (a uri) to the Future of the task submitted for it. send() queues an auto-receipt task
 * only while PrivilegeUtils.Enable_AutoReceipt is set, and downloadVoice() queues a voice
 * download. A key already in the map blocks a new submission. If its Future is done, that call
 * removes the entry and the next call submits again. Runnables clear their own key through
 * removeTask when they finish, and cancleTask cancels one task and removes its key.
 */
package com.fenvero.acrophone.xmpp.task;

import com.bw.acrophone.PrivilegeUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

/**
 * 消息的异步处理，线程池队列
 */
public class MessageAsyncTask<T> {

	/**
	 * volatile lets the double-checked lock in getInstance hand other threads a fully built
	 * instance.
	 */
	private volatile static MessageAsyncTask instance = null;
	// 任务线程池
	private ScheduledExecutorService mTaskExecutor;

	private final int THREAD_POOL_SIZE = 10;
	// 任务列表
	private ConcurrentHashMap<T, Object> mTaskQueue;

	private MessageAsyncTask() {
		mTaskExecutor = Executors.newScheduledThreadPool(THREAD_POOL_SIZE);
		mTaskQueue = new ConcurrentHashMap<>();
	}

	public static MessageAsyncTask getInstance() {

		if (instance == null) {
			synchronized (MessageAsyncTask.class) {
				if (instance == null) {
					instance = new MessageAsyncTask();
				}
			}
		}

		return instance;
	}

	// 主要处理自动接收回执
	private void submitAsyncTask(T flag, Runnable runnableTask) {
		if (flag == null) {
			return;
		}

		// Example: key "u1" holds a finished Future, so the first call only removes it and
		// returns, and a second call with "u1" submits a new task.
		Future existing = (Future) mTaskQueue.get(flag);
		if (existing != null) {
			if (existing.isDone()) {
				mTaskQueue.remove(flag);
			}

		} else {

			synchronized (mTaskQueue) {
				if (mTaskQueue.containsKey(flag)) {
					return;
				}
				Future f = mTaskExecutor.submit(runnableTask);
				// The key is checked under the lock before submitting. If it is stored anyway, this
				// submission is cancelled and the stored Future is kept.
				if (mTaskQueue.containsKey(flag)) {
					f.cancel(true);
				} else {
					mTaskQueue.put(flag, f);
				}
			}

		}
	}
	
	// 主要处理语音下载
		private void submitAsyncTaskWithLock(T flag, Runnable runnableTask) {
			if (flag == null) {
				return;
			}
			if (mTaskQueue.containsKey(flag)) {
				LogUtils.e("start3333----" + flag);
				// The value may still be the placeholder Object stored below, which is not a
				// Future, so the type check comes before the cast.
				if (mTaskQueue.get(flag) instanceof Future) {
					if (((Future) mTaskQueue.get(flag)).isDone()) {
						mTaskQueue.remove(flag);
					}
				}
			} else {
				LogUtils.e("start111----" + flag);
				synchronized (mTaskQueue) {
					LogUtils.e("start222----" + flag);
					if (!mTaskQueue.containsKey(flag)) {
						// 先占位，再提交任务
						mTaskQueue.put(flag, new Object());
						LogUtils.e("start44444----" + flag);
						Future f = mTaskExecutor.submit(runnableTask);
						mTaskQueue.put(flag,f);
					}
				}
			}

		}

	public void send(String to, T uri, MessageTaskCallback messageTaskCallback) {
		if (to == null) {
			return;
		}
		if (PrivilegeUtils.Enable_AutoReceipt) {
			AutoReceiptTaskRunnable autoReceiptTaskRunnable = new AutoReceiptTaskRunnable(
					this, messageTaskCallback, to, (String) uri);
			submitAsyncTask(uri, autoReceiptTaskRunnable);
		}
		
	}

	public void downloadVoice(T uri, String fileName) {
		if (uri != null) {
			VoiceTaskRunnable voiceTaskRunnable = new VoiceTaskRunnable(this,
					null, (String) uri, fileName);
			submitAsyncTaskWithLock(uri, voiceTaskRunnable);
		}
	}

	public void cancleTasks() {
		if (!mTaskExecutor.isShutdown()) {
		}

	}

	// 取消并移除尚未被取消的任务
	public void cancleTask(T flag) {

		Future task = (Future) mTaskQueue.get(flag);

		// cancel(true) interrupts the pool thread if the task is running. An already cancelled
		// task keeps its entry.
		if (task != null && !task.isCancelled()) {
			task.cancel(true);
			mTaskQueue.remove(flag);
		}

	}

	public void removeTask(T flag) {
		mTaskQueue.remove(flag);
	}

	/**
	 * 任务完成回调
	 */
	public interface MessageTaskCallback {

		public void callback();
	}

	// 判断任务是否已存在且未删除
	public boolean isTaskExist(T key) {
		// Uses the same monitor as the submit paths, so it never sees a key between the
		// containsKey check and the put.
		synchronized (mTaskQueue) {
			return mTaskQueue.containsKey(key);
		}
	}

}
