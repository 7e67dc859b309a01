/*
 * Stand-in for the SIP engine's address book contact (not served): a contact of the device's
 * address book with its phone numbers.
 */
package org.doubango.ngn.model;

import java.util.ArrayList;
import java.util.List;

public class NgnContact {
	private final String mDisplayName;
	private final List<String> mPhoneNumbers = new ArrayList<String>();

	public NgnContact(String displayName) {
		mDisplayName = displayName;
	}

	public String getDisplayName() {
		return mDisplayName;
	}

	public List<String> getPhoneNumbers() {
		return mPhoneNumbers;
	}

	public void addPhoneNumber(String number) {
		mPhoneNumbers.add(number);
	}
}
