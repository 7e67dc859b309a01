package org.ksoap2.deserialization;

import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapObject;

/**
 * Reads the values of a SOAP reply into the response classes.
 */
public class KSoap2Utils {

	/**
	 * Fills the object from the container and returns it.
	 */
	public static Object getObject(Deserializable object, AttributeContainer container) {
		if (container != null) {
			object.fromSoapResponse(container);
		}
		return object;
	}

	/**
	 * The text of the named value, or null when it is absent or nil.
	 */
	public static String getString(AttributeContainer container, String name) {
		if (container == null || !container.hasProperty(name)) {
			return null;
		}
		Object value = container.getProperty(name);
		return value == null ? null : value.toString();
	}

	/**
	 * The named value as a number, 0 when it is absent or not a number.
	 */
	public static int getInteger(AttributeContainer container, String name) {
		String value = getString(container, name);
		if (value == null) {
			return 0;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * The named value as it was read (text, nested object, ...), or null.
	 */
	public static Object getProperty(SoapObject object, String name) {
		if (object == null || !object.hasProperty(name)) {
			return null;
		}
		return object.getProperty(name);
	}
}
