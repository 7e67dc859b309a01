/*
 * Stand-in for the SOAP library's fault (ksoap2-android, not served): a SOAP 1.1 Fault element of a
 * reply, as an IOException. The envelope fills the fields when it parses a fault body.
 */
package org.ksoap2;

import org.kxml2.kdom.Element;

import java.io.IOException;

public class SoapFault extends IOException {
	private static final long serialVersionUID = 1L;

	public String faultcode;
	public String faultstring;
	public String faultactor;
	/** The fault's detail element, or null when it has none. */
	public Element detail;

	@Override
	public String getMessage() {
		return faultstring;
	}

	@Override
	public String toString() {
		return "SoapFault - faultcode: '" + faultcode + "' faultstring: '" + faultstring
				+ "' faultactor: '" + faultactor + "'";
	}
}
