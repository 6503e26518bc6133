/*
 * Supplies the document node Saxon expects above a root XmlObject. It wraps the root element
 * itself, reports the DOCUMENT kind, and has no name, parent, attributes, IDs or unparsed
 * entities. It answers the child and descendant axes from the root element, and includes itself on
 * the self axes when the node test matches. In document order it comes before every node of its
 * own document.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

import javax.xml.namespace.QName;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Axis;
import net.sf.saxon.om.AxisIterator;
import net.sf.saxon.om.DocumentInfo;
import net.sf.saxon.om.FastStringBuffer;
import net.sf.saxon.om.NodeArrayIterator;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.type.Type;

/**
 * The document node above a root element.
 */
final class XmlObjectDocumentNodeInfo extends XmlObjectNodeNodeInfo implements DocumentInfo {

	XmlObjectDocumentNodeInfo(XmlObject rootXmlObject, Configuration configuration) {
		super(rootXmlObject, configuration);
	}

	@Override
	public int getNodeKind() {
		return Type.DOCUMENT;
	}

	@Override
	QName getQName() {
		return null;
	}

	@Override
	public int compareOrder(NodeInfo other) {
		// A different node with the same document number belongs to this document and so comes
		// after it, giving -1. Nodes from other documents are ordered by the identity hash of
		// their root.
		return isSameNodeInfo(other) ? 0 : getDocumentNumber() == other.getDocumentNumber() ? -1
				: Integer.compare(getDocumentNumber(), other.getDocumentNumber());
	}

	@Override
	public NodeInfo getParent() {
		return null;
	}

	@Override
	public boolean hasChildNodes() {
		return true;
	}

	@Override
	public void generateId(FastStringBuffer buffer) {
		// Gives "d" plus the document number, the same prefix that element ids extend with ".step"
		// parts.
		buffer.append("d" + getDocumentNumber());
	}

	/**
	 * The root element is the one child; the self and descendant axes follow from it.
	 */
	@Override
	public AxisIterator iterateAxis(byte axisNumber, NodeTest nodeTest) {
		// CHILD gives only the root element, and DESCENDANT adds its descendants after it. The
		// self variants also put this node first. For example, DESCENDANT_OR_SELF with node()
		// yields document, root, then descendants. Parent, sibling and attribute axes are empty,
		// and ANCESTOR_OR_SELF yields at most this node.
		final List<XmlObjectNode> nodes = new ArrayList<XmlObjectNode>();
		if (axisNumber == Axis.CHILD || axisNumber == Axis.DESCENDANT || axisNumber == Axis.DESCENDANT_OR_SELF)
			nodes.add(getXmlObjectNode());
		if (axisNumber == Axis.DESCENDANT || axisNumber == Axis.DESCENDANT_OR_SELF)
			nodes.addAll(Arrays.asList(getXmlObjectNode().getXmlObjectDescendants()));
		// The wrapped element nodes are passed the node test here. The document itself is not an
		// XmlObjectNode, so it is tested on its own below.
		final Deque<NodeInfo> nodeInfos = NodeInfoHelper.wrapXmlObjectsAsNodeInfos(nodes.toArray(AbstractXmlObjectNodeImpl.NO_NODES),
				nodeTest, getConfiguration());
		if ((axisNumber == Axis.SELF || axisNumber == Axis.ANCESTOR_OR_SELF || axisNumber == Axis.DESCENDANT_OR_SELF)
				&& nodeTest.matches(this))
			nodeInfos.addFirst(this);
		return new NodeArrayIterator(nodeInfos.toArray(new NodeInfo[nodeInfos.size()]));
	}

	@Override
	public String getAttributeValue(int fingerprint) {
		// A document node has no attributes.
		return null;
	}

	@Override
	public NodeInfo selectID(String id) {
		return null;
	}

	@Override
	public Iterator<?> getUnparsedEntityNames() {
		return Collections.emptyIterator();
	}

	@Override
	public String[] getUnparsedEntity(String name) {
		return null;
	}

}
