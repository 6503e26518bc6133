/*
 * Gives Saxon an XmlObjectAttribute as an attribute node; everything except the node kind comes
 * from XmlObjectNodeNodeInfo.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObjectAttribute;

import net.sf.saxon.Configuration;
import net.sf.saxon.type.Type;

/**
 * An attribute node for Saxon.
 */
final class XmlObjectAttributeNodeInfo extends XmlObjectNodeNodeInfo {

	XmlObjectAttributeNodeInfo(XmlObjectAttribute xmlObjectNode, Configuration configuration) {
		super(xmlObjectNode, configuration);
	}

	@Override
	public int getNodeKind() {
		return Type.ATTRIBUTE;
	}

}
