/*
 * Stand-in for the SIP engine's history service contract (not served): the call history as an
 * observable list that outlives the process.
 */
package org.fenvavia.ngn.services;

import org.fenvavia.ngn.model.NgnHistoryEvent;
import org.fenvavia.ngn.utils.NgnObservableList;
import org.fenvavia.ngn.utils.NgnPredicate;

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
