package com.sellefen.cysafen.api;

/**
 * A node of an XmlObject tree. Ancestors, preceding nodes and preceding siblings come in document
 * order, nearest last; the preceding-or-ancestor nodes come nearest first.
 */
public interface XmlObjectNode {

	XmlObject getXmlObjectParent();

	XmlObjectNode[] getXmlObjectAncestors();

	XmlObjectNode[] getXmlObjectChildren();

	XmlObjectNode[] getXmlObjectDescendants();

	XmlObjectNode[] getXmlObjectFollowing();

	XmlObjectNode[] getXmlObjectFollowingSiblings();

	XmlObjectNode[] getXmlObjectPreceding();

	XmlObjectNode[] getXmlObjectPrecedingSiblings();

	XmlObjectNode[] getXmlObjectPrecedingOrAncestor();

}
