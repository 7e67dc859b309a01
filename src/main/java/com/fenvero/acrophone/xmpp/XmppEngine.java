/*
 * Lazily created singleton that owns the five XMPP managers and a 40-thread scheduled pool shared
 * through getThreadPool. The constructor only builds the managers, and start() must be called to
 * start them. start() and stop() switch the started flag that isStarted() reports. reset() resets
 * every manager and leaves that flag unchanged.
 */
package com.fenvero.acrophone.xmpp;

import com.fenvero.acrophone.util.LogUtil;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.log4j.Logger;

public class XmppEngine {
	private static XmppEngine sInstance;
	private IStatusManager mStatusManger;
	private IContactManager mContactManager;
	private IGroupManager mGroupManager;
	private IMessageManager mMessageManager;

	private IContactGroupManager mContactGroupManager;
	private boolean mStated;

	private Logger mLogger;

	private final int THREAD_POOL_SIZE = 40;
	private ScheduledExecutorService mThreadPool;

	private XmppEngine() {
		mLogger = LogUtil.getLogger(XmppEngine.class);
		mLogger.debug("XmppEngine构造函数");

		mStatusManger = new StatusManager();
		mContactManager = new ContactManager();
		mGroupManager = new GroupManager();
		// The message manager gets the engine under construction directly, because sInstance is
		// assigned only after this constructor returns.
		mMessageManager = new MessageManager(this);
		mContactGroupManager = new ContactGroupManager();

		mStated = false;

		mThreadPool = Executors
				.newScheduledThreadPool(THREAD_POOL_SIZE);
	}

	/**
	 * Not synchronized: the first caller creates the engine, and later calls return the same
	 * instance.
	 */
	public static XmppEngine getInstance() {
		if (sInstance == null) {
			LogUtil.getLogger(XmppEngine.class).debug("XmppEngine为空，创建它");
			sInstance = new XmppEngine();
		}
		return sInstance;
	}

	public ScheduledExecutorService getThreadPool() {
		return mThreadPool;
	}

	/***
	 * 启动五大管理者
	 */
	public boolean start() {
		// Starts the managers in a fixed order (status, contact, message, group, contact-group),
		// then sets the flag. Always returns true.
		getStatusManager().start();
		getContactManager().start();
		getMessageManager().start();
		getGroupManager().start();
		getContactGroupManager().start();
		mStated = true;
		return true;
	}

	public boolean reset() {
		mLogger.debug("调用xmppengine的reset函数");
		mStatusManger.reset();
		mContactManager.reset();
		mGroupManager.reset();
		mContactGroupManager.reset();
		mMessageManager.reset();
		return true;
	}

	public boolean stop() {
		// The flag is cleared before the managers stop, so isStarted() is already false while they
		// shut down.
		mStated = false;
		mStatusManger.stop();
		mContactManager.stop();
		mGroupManager.stop();
		mContactGroupManager.stop();
		mMessageManager.stop();
		return true;
	}

	public IStatusManager getStatusManager() {
		return mStatusManger;
	}

	public IContactManager getContactManager() {
		return mContactManager;
	}

	public IGroupManager getGroupManager() {
		return mGroupManager;
	}

	public IMessageManager getMessageManager() {
		return mMessageManager;
	}

	public IContactGroupManager getContactGroupManager() {
		return mContactGroupManager;
	}

	public boolean isStarted() {
		return mStated;
	}
}
