/*
 * Stand-in for the SIP engine's contact service (not served): loads the device's address book
 * (ContactsContract phone numbers) when the engine starts and finds the contact of a SIP or tel
 * URI by its phone number.
 */
package org.doubango.ngn.services.impl;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import org.doubango.ngn.NgnApplication;
import org.doubango.ngn.model.NgnContact;
import org.doubango.ngn.services.INgnContactService;
import org.doubango.ngn.utils.NgnObservableList;
import org.doubango.ngn.utils.NgnUriUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * start() reads every phone row sorted by display name, groups the rows by contact id into
 * contacts in first-seen order, and replaces the observable list in one clear-and-add; without
 * permission to read the address book it returns false and leaves the list unchanged.
 */
public class NgnContactService extends NgnBaseService implements INgnContactService {
	private static final String TAG = NgnContactService.class.getCanonicalName();

	private final NgnObservableList<NgnContact> mContacts = new NgnObservableList<NgnContact>();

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

	private boolean load() {
		final Map<Long, NgnContact> contacts = new LinkedHashMap<Long, NgnContact>();
		Cursor cursor = null;
		try {
			cursor = NgnApplication.getContext().getContentResolver().query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.NUMBER },
					null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
			while (cursor != null && cursor.moveToNext()) {
				final long id = cursor.getLong(0);
				NgnContact contact = contacts.get(id);
				if (contact == null) {
					contact = new NgnContact(cursor.getString(1));
					contacts.put(id, contact);
				}
				contact.addPhoneNumber(cursor.getString(2));
			}
		} catch (SecurityException e) {
			Log.e(TAG, "No permission to read the address book", e);
			return false;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		final List<NgnContact> list = new ArrayList<NgnContact>(contacts.values());
		synchronized (mContacts) {
			mContacts.clear();
			mContacts.add(list);
		}
		return true;
	}

	@Override
	public NgnObservableList<NgnContact> getObservableContacts() {
		return mContacts;
	}

	/**
	 * The first contact with a phone number equal to the URI's, ignoring visual separators.
	 */
	@Override
	public NgnContact getContactByUri(String uri) {
		final String number = NgnUriUtils.getValidPhoneNumber(uri);
		if (number == null) {
			return null;
		}
		for (NgnContact contact : mContacts.getList()) {
			for (String phone : contact.getPhoneNumbers()) {
				if (number.equals(NgnUriUtils.getValidPhoneNumber("tel:" + phone))) {
					return contact;
				}
			}
		}
		return null;
	}
}
