/*
 * Stand-in for the SIP engine's history service (not served): the call history, loaded when the
 * engine starts from "history.xml" in the app's files directory and written back (simple-xml)
 * after every change.
 */
package org.doubango.ngn.services.impl;

import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.services.INgnHistoryService;
import org.doubango.ngn.utils.NgnObservableList;
import org.doubango.ngn.utils.NgnPredicate;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.core.Persister;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * start() loads the file once: stored events go ahead of any added earlier, and a failed load
 * returns false and leaves mLoaded unset so the next start() tries again. Every later change
 * rewrites the whole file on the caller's thread, and a write failure is only logged.
 */
public class NgnHistoryService extends NgnBaseService implements INgnHistoryService {
	private static final String TAG = NgnHistoryService.class.getCanonicalName();
	private static final String HISTORY_FILE = "history.xml";

	private final NgnObservableList<NgnHistoryEvent> mEvents = new NgnObservableList<NgnHistoryEvent>();
	private final Persister mSerializer = new Persister();
	private volatile boolean mLoading;
	private boolean mLoaded;

	@Root(name = "history")
	static class HistoryContainer {
		@ElementList(name = "events", entry = "event", required = false)
		List<NgnHistoryEvent> events = new ArrayList<NgnHistoryEvent>();
	}

	private File getFile() {
		return new File(NgnApplication.getContext().getFilesDir(), HISTORY_FILE);
	}

	@Override
	public boolean start() {
		Log.d(TAG, "starting...");
		return load();
	}

	@Override
	public boolean stop() {
		Log.d(TAG, "stopping...");
		return true;
	}

	/**
	 * Puts the stored events in front of any added before the engine started.
	 */
	private synchronized boolean load() {
		if (mLoaded) {
			return true;
		}
		mLoading = true;
		try {
			final File file = getFile();
			if (file.exists()) {
				final HistoryContainer container = mSerializer.read(HistoryContainer.class, file);
				final List<NgnHistoryEvent> events = new ArrayList<NgnHistoryEvent>(container.events);
				events.addAll(mEvents.getList());
				mEvents.clear();
				mEvents.add(events);
			}
			mLoaded = true;
			return true;
		} catch (Exception e) {
			Log.e(TAG, "Failed to load the history", e);
			return false;
		} finally {
			mLoading = false;
		}
	}

	private synchronized void save() {
		final HistoryContainer container = new HistoryContainer();
		container.events.addAll(mEvents.getList());
		try {
			mSerializer.write(container, getFile());
		} catch (Exception e) {
			Log.e(TAG, "Failed to save the history", e);
		}
	}

	@Override
	public boolean isLoading() {
		return mLoading;
	}

	@Override
	public void addEvent(NgnHistoryEvent event) {
		mEvents.add(event);
		save();
	}

	@Override
	public void addEvent(List<NgnHistoryEvent> events) {
		mEvents.add(events);
		save();
	}

	/**
	 * The event is one of the list's, changed in place.
	 */
	@Override
	public void updateEvent(NgnHistoryEvent event) {
		mEvents.changed();
		save();
	}

	@Override
	public void deleteEvent(NgnHistoryEvent event) {
		mEvents.remove(event);
		save();
	}

	@Override
	public void deleteEvents(NgnPredicate<NgnHistoryEvent> predicate) {
		mEvents.remove(predicate);
		save();
	}

	@Override
	public void clear() {
		mEvents.clear();
		save();
	}

	@Override
	public NgnObservableList<NgnHistoryEvent> getObservableEvents() {
		return mEvents;
	}
}
