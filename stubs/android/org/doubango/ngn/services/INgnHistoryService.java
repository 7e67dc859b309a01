/*
 * Stand-in for the SIP engine's history service contract (not served): the call history as an
 * observable list that outlives the process.
 */
package org.doubango.ngn.services;

import org.doubango.ngn.model.NgnHistoryEvent;
import org.doubango.ngn.utils.NgnObservableList;
import org.doubango.ngn.utils.NgnPredicate;

import java.util.List;

public interface INgnHistoryService extends INgnBaseService {
	boolean isLoading();
	void addEvent(NgnHistoryEvent event);
	void addEvent(List<NgnHistoryEvent> events);
	void updateEvent(NgnHistoryEvent event);
	void deleteEvent(NgnHistoryEvent event);
	void deleteEvents(NgnPredicate<NgnHistoryEvent> predicate);
	void clear();
	NgnObservableList<NgnHistoryEvent> getObservableEvents();
}
