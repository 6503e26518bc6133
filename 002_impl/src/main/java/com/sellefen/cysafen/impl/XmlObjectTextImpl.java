/*
 * Holds a text node's string and the element it belongs to; it has no name, and both its string
 * value and toString are the text itself.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectText;

import javax.xml.namespace.QName;

/**
 * A text node.
 */
final class XmlObjectTextImpl extends AbstractXmlObjectNodeImpl implements XmlObjectText {

	private final XmlObject parent;
	private final String text;

	XmlObjectTextImpl(XmlObject parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@Override
	QName getQName() {
		// Having no name makes the Saxon wrapper report name code -1 and an empty local part and
		// URI.
		return null;
	}

	@Override
	String getStringValue() {
		return text;
	}

	@Override
	public XmlObject getXmlObjectParent() {
		return parent;
	}

	@Override
	public String toString() {
		return text;
	}

}
