/*
 * Stand-in for the SIP engine's observable list (not served): the list behind the history and
 * contact services; every change notifies the observers (the screens' adapters).
 */
package org.doubango.ngn.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;

public class NgnObservableList<T> extends Observable {
	private final List<T> mList = new ArrayList<T>();

	/**
	 * A copy of the items, in insertion order.
	 */
	public synchronized List<T> getList() {
		return new ArrayList<T>(mList);
	}

	/**
	 * A new, modifiable list of the items that the predicate accepts.
	 */
	public synchronized List<T> filter(NgnPredicate<T> predicate) {
		final List<T> result = new ArrayList<T>();
		for (T item : mList) {
			if (predicate.apply(item)) {
				result.add(item);
			}
		}
		return result;
	}

	/**
	 * The observers get the item added.
	 */
	public boolean add(T item) {
		synchronized (this) {
			mList.add(item);
		}
		setChanged();
		notifyObservers(item);
		return true;
	}

	public boolean add(Collection<T> items) {
		synchronized (this) {
			mList.addAll(items);
		}
		changed();
		return true;
	}

	public boolean remove(T item) {
		final boolean removed;
		synchronized (this) {
			removed = mList.remove(item);
		}
		if (removed) {
			changed();
		}
		return removed;
	}

	/**
	 * Removes every item the predicate accepts and tells whether any was removed.
	 */
	public boolean remove(NgnPredicate<T> predicate) {
		boolean removed = false;
		synchronized (this) {
			final Iterator<T> it = mList.iterator();
			while (it.hasNext()) {
				if (predicate.apply(it.next())) {
					it.remove();
					removed = true;
				}
			}
		}
		if (removed) {
			changed();
		}
		return removed;
	}

	public void clear() {
		synchronized (this) {
			mList.clear();
		}
		changed();
	}

	/**
	 * Tells the observers that an item changed in place.
	 */
	public void changed() {
		setChanged();
		notifyObservers();
	}
}
