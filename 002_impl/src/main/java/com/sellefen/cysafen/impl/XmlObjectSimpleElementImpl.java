/*
 * Presents a simple-typed value held by an owner XmlObject as an element node. Its name and parent
 * come from the AttributeModelObject and its context from the owner. The value's text becomes a
 * single text child, made once when the node is constructed.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;

import java.util.Collections;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An element of simple type: no attributes, its value as its one text node.
 */
final class XmlObjectSimpleElementImpl extends AbstractXmlObjectNodeImpl implements XmlObject {

	private final AttributeModelObject modelObject;
	private final XmlObjectNode[] children;

	XmlObjectSimpleElementImpl(AttributeModelObject modelObject) {
		this.modelObject = modelObject;
		// String.valueOf turns a null value into the text "null". An empty string gives no
		// children, so the element is empty.
		final String text = String.valueOf(modelObject.getValue());
		this.children = text.isEmpty() ? NO_NODES : new XmlObjectNode[] { new XmlObjectTextImpl(this, text) };
	}

	@Override
	QName getQName() {
		return modelObject.getName();
	}

	@Override
	public XmlContext getXmlContext() {
		return modelObject.getOwner().getXmlContext();
	}

	@Override
	public Map<QName, Object> getXmlObjectAttributes() {
		return Collections.emptyMap();
	}

	@Override
	public XmlObject getXmlObjectParent() {
		return modelObject.getOwner();
	}

	@Override
	public XmlObjectNode[] getXmlObjectChildren() {
		return children;
	}

}
