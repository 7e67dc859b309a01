package org.ksoap2.binding;

import android.util.Log;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.StringReader;

/**
 * Base of the generated SOAP client stubs: the service's endpoint, namespace and SOAP version,
 * the envelopes for its calls, and logging and fault reading for them.
 */
public class BindingStubBase {
	private static final String TAG = BindingStubBase.class.getSimpleName();

	protected final String url;
	protected final String namespace;
	protected final int soapVersion;
	protected final boolean debug;

	public BindingStubBase(String url, String namespace, int soapVersion, boolean debug) {
		this.url = url;
		this.namespace = namespace;
		this.soapVersion = soapVersion;
		this.debug = debug;
	}

	/**
	 * A new envelope of the service's SOAP version, written the way .NET services read it.
	 */
	protected SoapSerializationEnvelope createSoapSerializationEnvelope() {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(soapVersion);
		envelope.dotNet = true;
		return envelope;
	}

	/**
	 * Logs the result of an operation when debugging.
	 */
	protected void logInfo(String operation, Object result) {
		if (debug) {
			Log.i(TAG, url + " " + operation + ": " + result);
		}
	}

	/**
	 * Logs the exchange of a failed call (the request and the reply are kept when debugging).
	 */
	protected void logError(HttpTransportSE transport) {
		Log.e(TAG, url + " failed; request: " + transport.requestDump + "; response: " + transport.responseDump);
	}

	/**
	 * The SOAP fault of a failed call, from the envelope or else from the reply text kept by the
	 * transport; null when there is none.
	 */
	protected IOException parseSoapFault(HttpTransportSE transport, SoapSerializationEnvelope envelope) {
		if (envelope.bodyIn instanceof SoapFault) {
			return (SoapFault) envelope.bodyIn;
		}
		if (transport.responseDump == null || transport.responseDump.length() == 0) {
			return null;
		}
		try {
			XmlPullParser parser = new KXmlParser();
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
			parser.setInput(new StringReader(transport.responseDump));
			SoapSerializationEnvelope replyEnvelope = new SoapSerializationEnvelope(soapVersion);
			replyEnvelope.parse(parser);
			if (replyEnvelope.bodyIn instanceof SoapFault) {
				return (SoapFault) replyEnvelope.bodyIn;
			}
		} catch (Exception e) {
			Log.e(TAG, "reply of " + url + " is no SOAP envelope", e);
		}
		return null;
	}
}
