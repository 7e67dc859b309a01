/*
 * Stand-in for the SOAP library's value container (ksoap2-android, not served): the named values
 * of one element of a SOAP message, which response classes copy into their fields.
 */
package org.ksoap2.serialization;

public interface AttributeContainer {
	int getPropertyCount();

	Object getProperty(int index);

	/**
	 * The value of the first property with this name, or null when there is none.
	 */
	Object getProperty(String name);

	boolean hasProperty(String name);
}
