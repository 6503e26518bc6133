package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.ModelObject;
import com.sellefen.cysafen.api.XmlObject;

import javax.xml.namespace.QName;

/**
 * A named simple value held by an XmlObject: one of its attributes, or one of its elements of
 * simple type.
 */
final class AttributeModelObject implements ModelObject {

	private final XmlObject owner;
	private final QName name;
	private final Object value;

	AttributeModelObject(XmlObject owner, QName name, Object value) {
		this.owner = owner;
		this.name = name;
		this.value = value;
	}

	XmlObject getOwner() {
		return owner;
	}

	QName getName() {
		return name;
	}

	Object getValue() {
		return value;
	}

}
