/*
 * Stand-in for the SIP engine's contact service contract (not served): the device's address book
 * as an observable list.
 */
package org.doubango.ngn.services;

import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.utils.NgnObservableList;

public interface INgnContactService extends INgnBaseService {
	NgnObservableList<NgnContact> getObservableContacts();
	NgnContact getContactByUri(String uri);
}
