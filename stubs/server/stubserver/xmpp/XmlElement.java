/*
 * Stand-in for the app's XMPP server (used by tests and the start command on 127.0.0.1):
 * a minimal XML element tree for stanzas. An element has a name, a namespace (null means
 * "the parent's"), attributes in order, and content made of child elements and text.
 */
package stubserver.xmpp;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlElement {

    /** Default namespace of stanzas on a client stream. */
    public static final String CLIENT_NS = "jabber:client";
    public static final String STREAM_NS = "http://etherx.jabber.org/streams";

    private final String name;
    private String namespace;
    private final LinkedHashMap<String, String> attributes = new LinkedHashMap<String, String>();
    /** Namespaces of prefixed attributes (prefix to URI), other than "xml". */
    private final LinkedHashMap<String, String> attributePrefixes = new LinkedHashMap<String, String>();
    /** XmlElement or String items. */
    private final List<Object> content = new ArrayList<Object>();

    public XmlElement(String name) {
        this(name, null);
    }

    public XmlElement(String name, String namespace) {
        this.name = name;
        this.namespace = namespace;
    }

    public String getName() {
        return name;
    }

    /** The namespace given to (or parsed for) this element; null if it inherits its parent's. */
    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public boolean is(String name, String namespace) {
        return this.name.equals(name) && (namespace == null || namespace.equals(this.namespace));
    }

    public String getAttribute(String name) {
        return attributes.get(name);
    }

    /** Sets an attribute; a null value removes it. Returns this element. */
    public XmlElement setAttribute(String name, String value) {
        if (value == null) {
            attributes.remove(name);
        } else {
            attributes.put(name, value);
        }
        return this;
    }

    public Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    public List<XmlElement> getChildren() {
        List<XmlElement> list = new ArrayList<XmlElement>();
        for (Object o : content) {
            if (o instanceof XmlElement) {
                list.add((XmlElement) o);
            }
        }
        return list;
    }

    /** Children with this name and (when not null) this namespace. */
    public List<XmlElement> getChildren(String name, String namespace) {
        List<XmlElement> list = new ArrayList<XmlElement>();
        for (XmlElement child : getChildren()) {
            if (child.name.equals(name) && (namespace == null || namespace.equals(child.effectiveNamespace(this)))) {
                list.add(child);
            }
        }
        return list;
    }

    public XmlElement getChild(String name) {
        return getChild(name, null);
    }

    public XmlElement getChild(String name, String namespace) {
        List<XmlElement> list = getChildren(name, namespace);
        return list.isEmpty() ? null : list.get(0);
    }

    /** The first child element, or null. */
    public XmlElement getFirstChild() {
        for (Object o : content) {
            if (o instanceof XmlElement) {
                return (XmlElement) o;
            }
        }
        return null;
    }

    private String effectiveNamespace(XmlElement parent) {
        return namespace != null ? namespace : parent.namespace;
    }

    /** The text directly inside this element (text nodes joined); "" when there is none. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (Object o : content) {
            if (o instanceof String) {
                sb.append((String) o);
            }
        }
        return sb.toString();
    }

    /** The text of the first child with this name, or null when there is no such child. */
    public String getChildText(String name) {
        XmlElement child = getChild(name);
        return child == null ? null : child.getText();
    }

    /** Replaces the text nodes by this text (null removes them). Returns this element. */
    public XmlElement setText(String text) {
        for (int i = content.size() - 1; i >= 0; i--) {
            if (content.get(i) instanceof String) {
                content.remove(i);
            }
        }
        if (text != null) {
            content.add(text);
        }
        return this;
    }

    /** Appends a child and returns it. */
    public XmlElement addChild(XmlElement child) {
        content.add(child);
        return child;
    }

    /** Appends a new child element (inheriting this namespace) and returns it. */
    public XmlElement addChild(String name) {
        return addChild(new XmlElement(name));
    }

    /** Appends a new child element in the given namespace and returns it. */
    public XmlElement addChild(String name, String namespace) {
        return addChild(new XmlElement(name, namespace));
    }

    /** Appends a child element with only text in it; returns this element. */
    public XmlElement addTextChild(String name, String text) {
        addChild(name).setText(text);
        return this;
    }

    public boolean removeChild(XmlElement child) {
        for (int i = 0; i < content.size(); i++) {
            if (content.get(i) == child) {
                content.remove(i);
                return true;
            }
        }
        return false;
    }

    /** Removes the children with this name and (when not null) namespace. */
    public void removeChildren(String name, String namespace) {
        for (XmlElement child : getChildren(name, namespace)) {
            removeChild(child);
        }
    }

    /** A deep copy. */
    public XmlElement copy() {
        XmlElement c = new XmlElement(name, namespace);
        c.attributes.putAll(attributes);
        c.attributePrefixes.putAll(attributePrefixes);
        for (Object o : content) {
            c.content.add(o instanceof XmlElement ? ((XmlElement) o).copy() : o);
        }
        return c;
    }

    /** The element as a stanza on a client stream (jabber:client is the default namespace). */
    public String toXml() {
        StringBuilder sb = new StringBuilder();
        write(sb, CLIENT_NS);
        return sb.toString();
    }

    @Override
    public String toString() {
        return toXml();
    }

    private void write(StringBuilder sb, String parentNs) {
        String ns = namespace != null ? namespace : parentNs;
        sb.append('<').append(name);
        if (ns != null && !ns.equals(parentNs)) {
            sb.append(" xmlns=\"").append(escape(ns, true)).append('"');
        }
        for (Map.Entry<String, String> p : attributePrefixes.entrySet()) {
            sb.append(" xmlns:").append(p.getKey()).append("=\"").append(escape(p.getValue(), true)).append('"');
        }
        for (Map.Entry<String, String> a : attributes.entrySet()) {
            sb.append(' ').append(a.getKey()).append("=\"").append(escape(a.getValue(), true)).append('"');
        }
        if (content.isEmpty()) {
            sb.append("/>");
            return;
        }
        sb.append('>');
        for (Object o : content) {
            if (o instanceof XmlElement) {
                ((XmlElement) o).write(sb, ns);
            } else {
                sb.append(escape((String) o, false));
            }
        }
        sb.append("</").append(name).append('>');
    }

    public static String escape(String s, boolean attribute) {
        StringBuilder sb = new StringBuilder(s.length() + 16);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append(attribute ? "&quot;" : "\"");
                    break;
                case '\'':
                    sb.append(attribute ? "&apos;" : "'");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Parses one element (a stanza) from a string. Elements without a namespace are in
     * jabber:client, and the "stream" prefix is bound, as on a client stream.
     */
    public static XmlElement parse(String xml) {
        try {
            KXmlParser parser = new KXmlParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(new StringReader("<wrapper xmlns='" + CLIENT_NS + "' xmlns:stream='" + STREAM_NS + "'>"
                    + xml + "</wrapper>"));
            parser.nextTag();
            int event = parser.next();
            while (event != XmlPullParser.START_TAG) {
                if (event == XmlPullParser.END_TAG || event == XmlPullParser.END_DOCUMENT) {
                    throw new IllegalArgumentException("No element in: " + xml);
                }
                event = parser.next();
            }
            return read(parser);
        } catch (XmlPullParserException e) {
            throw new IllegalArgumentException("Bad XML: " + xml, e);
        } catch (IOException e) {
            throw new IllegalArgumentException("Bad XML: " + xml, e);
        }
    }

    /**
     * Reads the element the parser stands on (START_TAG, namespace processing on), up to and
     * including its END_TAG.
     */
    public static XmlElement read(XmlPullParser parser) throws XmlPullParserException, IOException {
        XmlElement element = new XmlElement(parser.getName(), parser.getNamespace());
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String prefix = parser.getAttributePrefix(i);
            String local = parser.getAttributeName(i);
            if (prefix == null || prefix.length() == 0) {
                element.attributes.put(local, parser.getAttributeValue(i));
            } else {
                element.attributes.put(prefix + ":" + local, parser.getAttributeValue(i));
                if (!"xml".equals(prefix)) {
                    element.attributePrefixes.put(prefix, parser.getAttributeNamespace(i));
                }
            }
        }
        if (parser.isEmptyElementTag()) {
            parser.next();
            return element;
        }
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG) {
                element.content.add(read(parser));
            } else if (event == XmlPullParser.TEXT) {
                String text = parser.getText();
                int last = element.content.size() - 1;
                if (last >= 0 && element.content.get(last) instanceof String) {
                    element.content.set(last, element.content.get(last) + text);
                } else {
                    element.content.add(text);
                }
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return element;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("Stream ended inside <" + element.name + ">");
            }
        }
    }
}
