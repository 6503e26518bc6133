package com.sellefen.cysafen.api;

import java.util.Map;

import javax.xml.namespace.QName;

/**
 * An element node.
 */
public interface XmlObject extends XmlObjectNode {

	XmlContext getXmlContext();

	/**
	 * The value of each set attribute, by attribute name, in declaration order.
	 */
	Map<QName, Object> getXmlObjectAttributes();

}
