/*
 * Stand-in for the SOAP library's property description (ksoap2-android, not served): the element
 * name, namespace and type of one property of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {
	public String name;
	/** Namespace of the property's element; null means the envelope's default for it. */
	public String namespace;
	/** The Java class of the value. */
	public Object type;
}
