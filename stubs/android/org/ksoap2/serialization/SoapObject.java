/*
 * Stand-in for the SOAP library's structured value (ksoap2-android, not served): an element of a
 * SOAP message with its properties (child elements) in order. Request classes either add
 * properties or override getPropertyCount/getProperty/getPropertyInfo; a parsed reply is a
 * SoapObject whose properties are Strings (text elements), SoapObjects (elements with children)
 * or null (nil elements).
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class SoapObject implements AttributeContainer {
	protected String namespace;
	protected String name;

	private final List<PropertyInfo> mInfos = new ArrayList<PropertyInfo>();
	private final List<Object> mValues = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds a property in the namespace the envelope gives it.
	 */
	public SoapObject addProperty(String name, Object value) {
		return addProperty(null, name, value);
	}

	SoapObject addProperty(String namespace, String name, Object value) {
		final PropertyInfo info = new PropertyInfo();
		info.name = name;
		info.namespace = namespace;
		info.type = value == null ? String.class : value.getClass();
		mInfos.add(info);
		mValues.add(value);
		return this;
	}

	@Override
	public int getPropertyCount() {
		return mValues.size();
	}

	@Override
	public Object getProperty(int index) {
		return mValues.get(index);
	}

	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		final PropertyInfo own = mInfos.get(index);
		info.name = own.name;
		info.namespace = own.namespace;
		info.type = own.type;
	}

	public void setProperty(int index, Object value) {
		mValues.set(index, value);
	}

	private int indexOf(String name) {
		final PropertyInfo info = new PropertyInfo();
		final Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		for (int i = 0; i < getPropertyCount(); i++) {
			info.name = null;
			getPropertyInfo(i, properties, info);
			if (name.equals(info.name)) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object getProperty(String name) {
		final int index = indexOf(name);
		return index < 0 ? null : getProperty(index);
	}

	@Override
	public boolean hasProperty(String name) {
		return indexOf(name) >= 0;
	}

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder(String.valueOf(name)).append('{');
		final PropertyInfo info = new PropertyInfo();
		final Hashtable<Object, Object> properties = new Hashtable<Object, Object>();
		for (int i = 0; i < getPropertyCount(); i++) {
			getPropertyInfo(i, properties, info);
			sb.append(info.name).append('=').append(getProperty(i)).append("; ");
		}
		return sb.append('}').toString();
	}
}
