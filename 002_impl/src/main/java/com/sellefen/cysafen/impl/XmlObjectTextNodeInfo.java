/*
 * Gives Saxon an XmlObjectText as a text node; everything except the node kind comes from
 * XmlObjectNodeNodeInfo.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObjectText;

import net.sf.saxon.Configuration;
import net.sf.saxon.type.Type;

/**
 * A text node for Saxon.
 */
final class XmlObjectTextNodeInfo extends XmlObjectNodeNodeInfo {

	XmlObjectTextNodeInfo(XmlObjectText xmlObjectNode, Configuration configuration) {
		super(xmlObjectNode, configuration);
	}

	@Override
	public int getNodeKind() {
		return Type.TEXT;
	}

}
