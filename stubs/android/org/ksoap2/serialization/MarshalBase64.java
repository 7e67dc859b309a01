/*
 * Stand-in for the SOAP library's base64 marshal (ksoap2-android, not served): registered with an
 * envelope, it writes binary values (byte[], or the content of a javax.activation.DataHandler) as
 * xsd:base64Binary text and reads base64Binary elements back as byte[].
 */
package org.ksoap2.serialization;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.activation.DataHandler;

public class MarshalBase64 {

	public void register(SoapSerializationEnvelope envelope) {
		envelope.setBase64Marshal(this);
	}

	boolean canWrite(Object value) {
		return value instanceof byte[] || value instanceof DataHandler;
	}

	String write(Object value) throws IOException {
		final byte[] bytes;
		if (value instanceof DataHandler) {
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			((DataHandler) value).writeTo(out);
			bytes = out.toByteArray();
		} else {
			bytes = (byte[]) value;
		}
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	byte[] read(String text) {
		return Base64.decode(text, Base64.DEFAULT);
	}
}
