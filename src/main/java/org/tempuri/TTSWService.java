/*
 * Client for five operations of one SOAP service, each sent to the url held by the inherited base.
 * Every method follows the same path: it builds an envelope and puts the request object in its
 * body. It then posts it with a fresh HTTP transport under the operation's SOAPAction, and turns a
 * returned fault into an exception. Otherwise it copies the reply body into a new response object.
 * Transport and parse errors are logged against the transport before they are rethrown.
 */
package org.tempuri;

import java.io.IOException;

import org.ksoap2.SoapFault;
import org.ksoap2.serialization.AttributeContainer;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.binding.BindingStubBase;
import org.ksoap2.deserialization.KSoap2Utils;
import org.xmlpull.v1.XmlPullParserException;

public class TTSWService extends BindingStubBase implements BasicHttpBinding_ITTSWService {
	public TTSWService(final String url, final int soapVersion, final boolean debug) {
		super(url, "http://tempuri.org/", soapVersion, debug);
	}

	@Override
	public GetTTSConditionalResponse getTTSConditional(final GetTTSConditional params) throws IOException, XmlPullParserException {
		// SOAPAction sent with the request; it names the operation this method invokes.
		final String action = "http://tempuri.org/ITTSWService/GetTTSConditional";
		final SoapSerializationEnvelope env = createSoapSerializationEnvelope();
		env.bodyOut = params;

		// A new transport per call, so nothing set on it carries over between calls or threads.
		final HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try {
			transport.call(action, env);

			// In ksoap2 a SoapFault is an IOException, so this throw is caught by the IOException
			// handler below and logged there.
			if (env.bodyIn instanceof SoapFault)
				throw ((SoapFault)env.bodyIn);

			// bodyIn must be an AttributeContainer here; anything else ends in a
			// ClassCastException that neither handler catches.
			final GetTTSConditionalResponse obj = (GetTTSConditionalResponse)KSoap2Utils.getObject(new GetTTSConditionalResponse(), (AttributeContainer)env.bodyIn);
			logInfo("GetTTSConditional", obj);
			return obj;
		} catch (final IOException e) {
			logError(transport);
			// If parseSoapFault yields an exception it replaces e; if it returns null the original
			// exception is rethrown.
			final IOException cause = parseSoapFault(transport, env);
			throw (cause == null) ? e : cause;
		} catch (final XmlPullParserException e) {
			logError(transport);
			// Malformed reply XML is logged and rethrown unchanged, with no fault parsing.
			throw e;
		}
	}

	@Override
	public GetTTSByIDResponse getTTSByID(final GetTTSByID params) throws IOException, XmlPullParserException {
		// Same flow as getTTSConditional, with its own SOAPAction and a GetTTSByIDResponse as the
		// target.
		final String action = "http://tempuri.org/ITTSWService/GetTTSByID";
		final SoapSerializationEnvelope env = createSoapSerializationEnvelope();
		env.bodyOut = params;

		final HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try {
			transport.call(action, env);

			if (env.bodyIn instanceof SoapFault)
				throw ((SoapFault)env.bodyIn);

			final GetTTSByIDResponse obj = (GetTTSByIDResponse)KSoap2Utils.getObject(new GetTTSByIDResponse(), (AttributeContainer)env.bodyIn);
			logInfo("GetTTSByID", obj);
			return obj;
		} catch (final IOException e) {
			logError(transport);
			final IOException cause = parseSoapFault(transport, env);
			throw (cause == null) ? e : cause;
		} catch (final XmlPullParserException e) {
			logError(transport);
			throw e;
		}
	}

	@Override
	public SendTTSResponse sendTTS(final SendTTS params) throws IOException, XmlPullParserException {
		// Same flow again; only the action, the log name and the SendTTSResponse target differ.
		final String action = "http://tempuri.org/ITTSWService/SendTTS";
		final SoapSerializationEnvelope env = createSoapSerializationEnvelope();
		env.bodyOut = params;

		final HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try {
			transport.call(action, env);

			if (env.bodyIn instanceof SoapFault)
				throw ((SoapFault)env.bodyIn);

			// The response is built fresh for each call and logged under the operation name before
			// it is returned.
			final SendTTSResponse obj = (SendTTSResponse)KSoap2Utils.getObject(new SendTTSResponse(), (AttributeContainer)env.bodyIn);
			logInfo("SendTTS", obj);
			return obj;
		} catch (final IOException e) {
			logError(transport);
			final IOException cause = parseSoapFault(transport, env);
			throw (cause == null) ? e : cause;
		} catch (final XmlPullParserException e) {
			logError(transport);
			throw e;
		}
	}

	@Override
	public DeleteTTSByIDResponse deleteTTSByID(final DeleteTTSByID params) throws IOException, XmlPullParserException {
		// Action for DeleteTTSByID; the rest mirrors the other operations.
		final String action = "http://tempuri.org/ITTSWService/DeleteTTSByID";
		final SoapSerializationEnvelope env = createSoapSerializationEnvelope();
		env.bodyOut = params;

		final HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try {
			transport.call(action, env);

			if (env.bodyIn instanceof SoapFault)
				throw ((SoapFault)env.bodyIn);

			final DeleteTTSByIDResponse obj = (DeleteTTSByIDResponse)KSoap2Utils.getObject(new DeleteTTSByIDResponse(), (AttributeContainer)env.bodyIn);
			logInfo("DeleteTTSByID", obj);
			return obj;
		} catch (final IOException e) {
			logError(transport);
			final IOException cause = parseSoapFault(transport, env);
			throw (cause == null) ? e : cause;
		} catch (final XmlPullParserException e) {
			logError(transport);
			throw e;
		}
	}

	@Override
	public DeleteTTSConditionalResponse deleteTTSConditional(final DeleteTTSConditional params) throws IOException, XmlPullParserException {
		// Action for DeleteTTSConditional; errors follow the same log, parse and rethrow path.
		final String action = "http://tempuri.org/ITTSWService/DeleteTTSConditional";
		final SoapSerializationEnvelope env = createSoapSerializationEnvelope();
		env.bodyOut = params;

		final HttpTransportSE transport = new HttpTransportSE(url);
		transport.debug = debug;
		try {
			transport.call(action, env);

			if (env.bodyIn instanceof SoapFault)
				throw ((SoapFault)env.bodyIn);

			final DeleteTTSConditionalResponse obj = (DeleteTTSConditionalResponse)KSoap2Utils.getObject(new DeleteTTSConditionalResponse(), (AttributeContainer)env.bodyIn);
			logInfo("DeleteTTSConditional", obj);
			return obj;
		} catch (final IOException e) {
			logError(transport);
			final IOException cause = parseSoapFault(transport, env);
			throw (cause == null) ? e : cause;
		} catch (final XmlPullParserException e) {
			logError(transport);
			throw e;
		}
	}
}
