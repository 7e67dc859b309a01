/*
 * Stand-in for the SOAP servers the app calls (the UUM web service and the SMS/TTS/fax
 * notification services), used by the tests and the start command on 127.0.0.1: an enterprise
 * contact of the UUM store, found by its id or its UC (XMPP) id. Tests seed it through
 * SoapStubServer.addEnterpriseContact and read it back after the app's updates.
 */
package stubserver.soap;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class EnterpriseContact {

	/** The fields getEnterpriseContactsById answers and updateEnterpriseContacts takes, id aside. */
	public static final List<String> FIELDS = Collections.unmodifiableList(Arrays.asList(
			"name", "UCId", "organizationId", "officetel", "mobile1", "mobile2", "email", "fax"));

	private final String mId;
	private final Map<String, String> mFields = new LinkedHashMap<String, String>();

	EnterpriseContact(String id) {
		mId = id;
	}

	public synchronized String getId() {
		return mId;
	}

	/** Sets a field (one of {@link #FIELDS}); null removes it. */
	public synchronized EnterpriseContact set(String field, String value) {
		if (!FIELDS.contains(field)) {
			throw new IllegalArgumentException("No enterprise contact field " + field);
		}
		if (value == null) {
			mFields.remove(field);
		} else {
			mFields.put(field, value);
		}
		return this;
	}

	public synchronized String get(String field) {
		return mFields.get(field);
	}

	synchronized Map<String, String> fields() {
		return new LinkedHashMap<String, String>(mFields);
	}
}
