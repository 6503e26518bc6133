package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectAttribute;

import javax.xml.namespace.QName;

/**
 * An attribute node; built afresh on each call, so two of them are equal when they name the same
 * attribute of the same element.
 */
final class XmlObjectAttributeImpl extends AbstractXmlObjectNodeImpl implements XmlObjectAttribute {

	private final AttributeModelObject modelObject;

	/**
	 * The context is the owner element's.
	 */
	XmlObjectAttributeImpl(XmlContext xmlContext, AttributeModelObject modelObject) {
		this.modelObject = modelObject;
	}

	@Override
	QName getQName() {
		return modelObject.getName();
	}

	@Override
	String getStringValue() {
		return String.valueOf(modelObject.getValue());
	}

	@Override
	public XmlObject getXmlObjectParent() {
		return modelObject.getOwner();
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof XmlObjectAttributeImpl && ((XmlObjectAttributeImpl) obj).getXmlObjectParent() == getXmlObjectParent()
				&& ((XmlObjectAttributeImpl) obj).getQName().equals(getQName());
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(getXmlObjectParent()) ^ getQName().hashCode();
	}

	@Override
	public String toString() {
		return String.format("%s=\"%s\"", getQName().getLocalPart(), getStringValue());
	}

}
