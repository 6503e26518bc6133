/*
 * Gives Saxon an XmlObject as an element node; everything except the node kind comes from
 * XmlObjectNodeNodeInfo.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;

import net.sf.saxon.Configuration;
import net.sf.saxon.type.Type;

/**
 * An element node for Saxon.
 */
final class XmlObjectNodeInfo extends XmlObjectNodeNodeInfo {

	XmlObjectNodeInfo(XmlObject xmlObjectNode, Configuration configuration) {
		super(xmlObjectNode, configuration);
	}

	@Override
	public int getNodeKind() {
		return Type.ELEMENT;
	}

}
