/*
 * Stand-in for the SOAP library's envelope (ksoap2-android, not served): writes a SOAP 1.1
 * envelope (versions 100 and 110) with the headerOut elements and the bodyOut SoapObject, and
 * parses a reply into bodyIn: a SoapObject for the body's element or a SoapFault.
 * With dotNet, the body is document/literal: every element is qualified with its property's
 * namespace or its parent's. Without it, the body is RPC/encoded: properties without a namespace
 * are unqualified and simple values carry their xsi:type.
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapFault;
import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.util.Hashtable;

public class SoapSerializationEnvelope {
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
	private static final String XSD = "http://www.w3.org/2001/XMLSchema";
	private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

	public final int version;
	public Object bodyOut;
	/** The body of the reply: a SoapObject, a SoapFault, or null for an empty body. */
	public Object bodyIn;
	public Element[] headerOut;
	public boolean dotNet;

	private MarshalBase64 mBase64;

	public SoapSerializationEnvelope(int version) {
		// The version is only stored here. write always uses the SOAP 1.1 envelope and encoding
		// namespaces, while ksoap2 switches to the SOAP 1.2 namespaces for version 120.
		this.version = version;
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	void setBase64Marshal(MarshalBase64 marshal) {
		mBase64 = marshal;
	}

	/**
	 * The result of the call: the first property of the reply's body element, e.g. the text of
	 * its single result element.
	 */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		if (bodyIn instanceof SoapObject) {
			final SoapObject body = (SoapObject) bodyIn;
			// This stub gives only the first property, even when the body has several. ksoap2
			// gives the single value when there is one property and a Vector of all the values
			// when there are more.
			return body.getPropertyCount() == 0 ? null : body.getProperty(0);
		}
		return bodyIn;
	}

	public void write(XmlSerializer writer) throws IOException {
		writer.setPrefix("xsi", XSI);
		writer.setPrefix("xsd", XSD);
		writer.setPrefix("soapenc", ENC);
		writer.setPrefix("soap", ENV);
		writer.startTag(ENV, "Envelope");
		if (headerOut != null) {
			writer.startTag(ENV, "Header");
			for (Element header : headerOut) {
				header.write(writer);
			}
			writer.endTag(ENV, "Header");
		}
		writer.startTag(ENV, "Body");
		if (bodyOut instanceof SoapObject) {
			final SoapObject body = (SoapObject) bodyOut;
			final String namespace = body.getNamespace() == null ? "" : body.getNamespace();
			if (dotNet) {
				writer.setPrefix("", namespace);
			}
			writer.startTag(namespace, body.getName());
			if (!dotNet) {
				writer.attribute(ENV, "encodingStyle", ENC);
			}
			writeProperties(writer, body);
			writer.endTag(namespace, body.getName());
		} else if (bodyOut != null) {
			throw new IOException("Cannot serialize a body of " + bodyOut.getClass());
		}
		writer.endTag(ENV, "Body");
		writer.endTag(ENV, "Envelope");
	}

	private void writeProperties(XmlSerializer writer, SoapObject object) throws IOException {
		final Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		for (int i = 0; i < object.getPropertyCount(); i++) {
			final PropertyInfo info = new PropertyInfo();
			object.getPropertyInfo(i, properties, info);
			String namespace = info.namespace;
			if (namespace == null) {
				namespace = dotNet && object.getNamespace() != null ? object.getNamespace() : "";
			}
			writer.startTag(namespace, info.name);
			writeValue(writer, object.getProperty(i));
			writer.endTag(namespace, info.name);
		}
	}

	private void writeValue(XmlSerializer writer, Object value) throws IOException {
		if (value == null) {
			writer.attribute(XSI, "nil", "true");
		} else if (value instanceof SoapObject) {
			writeProperties(writer, (SoapObject) value);
		} else if (mBase64 != null && mBase64.canWrite(value)) {
			if (!dotNet) {
				writer.attribute(XSI, "type", "xsd:base64Binary");
			}
			writer.text(mBase64.write(value));
		} else if (value instanceof String || value instanceof Number || value instanceof Boolean
				|| value instanceof Character || value instanceof Enum) {
			if (!dotNet) {
				writer.attribute(XSI, "type", "xsd:" + xsdType(value));
			}
			writer.text(value.toString());
		} else {
			throw new IOException("Cannot serialize a value of " + value.getClass());
		}
	}

	private static String xsdType(Object value) {
		if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
			return "int";
		}
		if (value instanceof Long) {
			return "long";
		}
		if (value instanceof Boolean) {
			return "boolean";
		}
		if (value instanceof Double) {
			return "double";
		}
		if (value instanceof Float) {
			return "float";
		}
		if (value instanceof Number) {
			return "decimal";
		}
		return "string";
	}

	/**
	 * Reads a reply envelope; the parser must process namespaces.
	 */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		bodyIn = null;
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "Envelope");
		final String env = parser.getNamespace();
		parser.nextTag();
		if (parser.getEventType() == XmlPullParser.START_TAG && "Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, env, "Body");
		if (parser.nextTag() == XmlPullParser.START_TAG) {
			if ("Fault".equals(parser.getName()) && env.equals(parser.getNamespace())) {
				bodyIn = readFault(parser);
			} else {
				final SoapObject body = new SoapObject(parser.getNamespace(), parser.getName());
				final Object value = readElement(parser, body);
				bodyIn = value instanceof SoapObject ? value : body;
			}
		}
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		int depth = 1;
		while (depth > 0) {
			switch (parser.next()) {
				case XmlPullParser.START_TAG:
					depth++;
					break;
				case XmlPullParser.END_TAG:
					depth--;
					break;
				case XmlPullParser.END_DOCUMENT:
					throw new XmlPullParserException("Unexpected end of document", parser, null);
				default:
					break;
			}
		}
	}

	/**
	 * Reads the element the parser is on, up to its end tag: its children into a SoapObject
	 * (the given one, if any), or else its text; null for a nil element.
	 */
	private Object readElement(XmlPullParser parser, SoapObject object) throws IOException, XmlPullParserException {
		final String namespace = parser.getNamespace();
		final String name = parser.getName();
		final String nil = parser.getAttributeValue(XSI, "nil");
		final String type = parser.getAttributeValue(XSI, "type");
		final StringBuilder text = new StringBuilder();
		while (true) {
			final int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				if (object == null) {
					object = new SoapObject(namespace, name);
				}
				final String childNamespace = parser.getNamespace();
				final String childName = parser.getName();
				object.addProperty(childNamespace, childName, readElement(parser, null));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				break;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
		if (object != null) {
			return object;
		}
		if ("true".equals(nil) || "1".equals(nil)) {
			return null;
		}
		if (type != null && type.endsWith("base64Binary") && mBase64 != null) {
			return mBase64.read(text.toString());
		}
		// A leaf element comes back here as a plain String. ksoap2 wraps such text in a
		// SoapPrimitive, so code that casts getResponse() to SoapPrimitive gets a
		// ClassCastException with this stub.
		return text.toString();
	}

	private static SoapFault readFault(XmlPullParser parser) throws IOException, XmlPullParserException {
		final SoapFault fault = new SoapFault();
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			final String name = parser.getName();
			if ("faultcode".equals(name)) {
				fault.faultcode = parser.nextText();
			} else if ("faultstring".equals(name)) {
				fault.faultstring = parser.nextText();
			} else if ("faultactor".equals(name)) {
				fault.faultactor = parser.nextText();
			} else if ("detail".equals(name)) {
				fault.detail = readDom(parser);
			} else {
				skip(parser);
			}
		}
		return fault;
	}

	private static Element readDom(XmlPullParser parser) throws IOException, XmlPullParserException {
		final Element element = new Element().createElement(parser.getNamespace(), parser.getName());
		for (int i = 0; i < parser.getAttributeCount(); i++) {
			element.setAttribute(parser.getAttributeNamespace(i), parser.getAttributeName(i), parser.getAttributeValue(i));
		}
		while (true) {
			final int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				element.addChild(Node.ELEMENT, readDom(parser));
			} else if (event == XmlPullParser.TEXT) {
				element.addChild(Node.TEXT, parser.getText());
			} else if (event == XmlPullParser.END_TAG) {
				return element;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				throw new XmlPullParserException("Unexpected end of document", parser, null);
			}
		}
	}
}
