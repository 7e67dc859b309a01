/*
 * Stand-in for the SOAP library's HTTP transport (ksoap2-android, not served): POSTs the envelope
 * (UTF-8, text/xml, with its SOAPAction header) over HttpURLConnection and parses the reply into
 * the envelope. A fault in the reply, also with an HTTP error status, becomes the envelope's
 * bodyIn; any other HTTP error throws an IOException. With debug, the request and the reply are
 * kept in requestDump and responseDump.
 */
package org.ksoap2.transport;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.kxml2.io.KXmlParser;
import org.kxml2.io.KXmlSerializer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {
	private static final int DEFAULT_TIMEOUT = 20000;

	private final String mUrl;
	private final int mTimeout;

	public boolean debug;
	public String requestDump;
	public String responseDump;

	public HttpTransportSE(String url) {
		this(url, DEFAULT_TIMEOUT);
	}

	/**
	 * timeout: connect and read timeout in milliseconds.
	 */
	public HttpTransportSE(String url, int timeout) {
		mUrl = url;
		mTimeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
		final ByteArrayOutputStream body = new ByteArrayOutputStream();
		final KXmlSerializer serializer = new KXmlSerializer();
		serializer.setOutput(body, "UTF-8");
		envelope.write(serializer);
		serializer.flush();
		final byte[] request = body.toByteArray();
		requestDump = debug ? new String(request, "UTF-8") : null;
		responseDump = null;

		final HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			connection.setConnectTimeout(mTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setUseCaches(false);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			final OutputStream out = connection.getOutputStream();
			try {
				out.write(request);
			} finally {
				out.close();
			}

			final int status = connection.getResponseCode();
			final byte[] reply = readAll(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
			if (debug) {
				responseDump = new String(reply, "UTF-8");
			}
			if (reply.length > 0) {
				final XmlPullParser parser = new KXmlParser();
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				parser.setInput(new ByteArrayInputStream(reply), null);
				try {
					envelope.parse(parser);
				} catch (XmlPullParserException e) {
					if (status < 400) {
						throw e;
					}
				}
			}
			if (status >= 400 && !(envelope.bodyIn instanceof SoapFault)) {
				throw new IOException("HTTP request failed, HTTP status: " + status);
			}
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (in == null) {
			return out.toByteArray();
		}
		try {
			final byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
