package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectAttribute;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectText;
import com.sellefen.easycommons.lang.UncheckedException;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.Axis;
import net.sf.saxon.om.AxisIterator;
import net.sf.saxon.om.EmptyIterator;
import net.sf.saxon.om.NodeArrayIterator;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.ReverseNodeArrayIterator;
import net.sf.saxon.om.SingleNodeIterator;
import net.sf.saxon.pattern.NodeTest;

/**
 * This class is the glue between the XmlObject's tree and the
 * NodeInfo-compatible interface used by the XPath engine.
 * 
 */
final class NodeInfoHelper {

	/**
	 * A shared zero-length iterator, returned for the attribute axis of nodes that cannot carry
	 * attributes.
	 */
	public static final NodeArrayIterator EMPTY_AXIS_ITERATOR = new NodeArrayIterator(
			new NodeInfo[0]);

	// //////////////////////////////
	//
	// Methods that wrap XmlObjectNodes as NodeInfo-compatible objects
	//
	// //////////////////////////////

	/**
	 * Wraps a given XmlObjectAttribute as a NodeInfo instance.
	 * 
	 * @param xmlObjectAttribute
	 *            The XmlObjectAttribute instance that is going to be wrapped.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @return An instance of NodeInfo that wrap the given XmlObjectAttribute.
	 */
	static NodeInfo wrapXmlObjectAttributeAsNodeInfo(
			XmlObjectAttributeImpl xmlObjectAttribute,
			Configuration configuration) {

		assert (xmlObjectAttribute != null);

		return new XmlObjectAttributeNodeInfo(xmlObjectAttribute, configuration);
	}

	/**
	 * Wraps a given XmlObjectAttribute as a NodeInfo-compatible interface.
	 * 
	 * @param xmlObject
	 *            The XmlObject instance that owns the wrapped
	 *            XmlObjectAttribute.
	 * @param key
	 *            The QName that'll be used as the attribute's key.
	 * @param value
	 *            The object that'll be used as the attribute's value.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @return An instance of NodeInfo that wrap the given XmlObjectAttribute.
	 */
	static NodeInfo wrapXmlObjectAttributeAsNodeInfo(XmlObject xmlObject,
			QName key, Object value, Configuration configuration) {

		assert (xmlObject != null);

		assert (key != null);
		assert (value != null);

		// A fresh attribute object is built on every call, so wrapping the same map entry twice
		// yields two distinct NodeInfo instances.
		final XmlObjectAttributeImpl xoa = new XmlObjectAttributeImpl(
				xmlObject.getXmlContext(), new AttributeModelObject(xmlObject, key,
						value));

		return NodeInfoHelper.wrapXmlObjectAttributeAsNodeInfo(xoa,
				configuration);
	}

	/**
	 * Wraps a given instance of XmlObjectNode as a NodeInfo instance.
	 * 
	 * @param xmlObjectNode
	 *            The XmlObjectNode instance that is going to be wrapped.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @return An XmlObjectNodeNodeInfo instance that wraps the given XmlObject.
	 */
	static XmlObjectNodeNodeInfo wrapXmlObjectAsNodeInfo(
			XmlObjectNode xmlObjectNode, Configuration configuration) {

		assert (xmlObjectNode != null);

		// XmlObject is tested first. A node that is none of the three kinds is rejected with an
		// UncheckedException.
		if (xmlObjectNode instanceof XmlObject) {
			return new XmlObjectNodeInfo((XmlObject) xmlObjectNode, configuration);
		} else if (xmlObjectNode instanceof XmlObjectAttribute) {
			return new XmlObjectAttributeNodeInfo((XmlObjectAttribute) xmlObjectNode, configuration);
		} else if (xmlObjectNode instanceof XmlObjectText) {
			return new XmlObjectTextNodeInfo((XmlObjectText) xmlObjectNode,
					configuration);
		} else {
			throw new UncheckedException("Unknown XmlObjectNode kind.");
		}
	}

	/**
	 * Wraps an array of XmlObjectNodes as NodeInfo instances.
	 * Returns only nodes that are selected by the given nodeTest.
	 * 
	 * @param xmlObjectNodes
	 *            The XmlObjectNode instances that are going to be wrapped.
	 * @param nodeTest
	 *            The nodeTest that will be used to select nodes.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @return A deque of NodeInfo instances that wrap each selected XmlObjectNode.
	 */
	static Deque<NodeInfo> wrapXmlObjectsAsNodeInfos(
			XmlObjectNode[] xmlObjectNodes, NodeTest nodeTest,
			Configuration configuration) {

		// The result keeps the input order with unmatched nodes dropped; the axis builders below
		// rely on that order when choosing forward or back-to-front iteration.
		final Deque<NodeInfo> nodeInfos = new LinkedList<NodeInfo>();

		for (int i = 0; i < xmlObjectNodes.length; i++) {
			NodeInfo nodeInfo = null;

			// Text and attribute nodes are recognised here by their Impl classes, whereas
			// wrapXmlObjectAsNodeInfo tests the interfaces.
			if (xmlObjectNodes[i] instanceof XmlObject) {
				nodeInfo = wrapXmlObjectAsNodeInfo(
						(XmlObject) xmlObjectNodes[i], configuration);
			} else if (xmlObjectNodes[i] instanceof XmlObjectTextImpl) {
				nodeInfo = wrapXmlObjectTextAsNodeInfo(
						(XmlObjectTextImpl) xmlObjectNodes[i], configuration);
			} else if (xmlObjectNodes[i] instanceof XmlObjectAttributeImpl) {
				nodeInfo = wrapXmlObjectAttributeAsNodeInfo(
						(XmlObjectAttributeImpl) xmlObjectNodes[i], configuration);
			}

			// Filtering happens after wrapping because a NodeTest matches against NodeInfo, not
			// XmlObjectNode.
			if (nodeTest.matches(nodeInfo)) {
				nodeInfos.add(nodeInfo);
			}
		}

		return nodeInfos;
	}

	/**
	 * Wraps a given XmlObjectText as a NodeInfo instance.
	 * 
	 * @param xmlObjectText
	 *            The XmlObjectText instance that is going to be wrapped.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @return an XmlObjectTextNodeInfo instance that wrap the given XmlObject
	 *         Text.
	 */
	private static NodeInfo wrapXmlObjectTextAsNodeInfo(
			XmlObjectTextImpl xmlObjectText, Configuration configuration) {

		assert (xmlObjectText != null);

		return new XmlObjectTextNodeInfo(xmlObjectText, configuration);
	}

	/**
	 * Wraps a map of XmlObject attributes as NodeInfo instances.
	 * Returns only nodes that are selected by the given nodeTest.
	 * 
	 * @param xmlObject
	 *            The XmlObject instance the owns the wrapped attributes.
	 * @param xmlObjectAttributes
	 *            The attributes that are going to be wrapped.
	 * @param configuration
	 *            The Saxon's configuration instance.
	 * @param nodeTest
	 *            The nodeTest that will be used to select nodes.
	 * @return A deque of NodeInfo instances that wrap each selected attribute.
	 */
	static Deque<NodeInfo> wrapXmlObjectAttributesAsNodeInfos(
			XmlObject xmlObject,
			Map<QName, Object> xmlObjectAttributes,
			Configuration configuration, NodeTest nodeTest) {

		final Deque<NodeInfo> nodeInfos = new LinkedList<NodeInfo>();

		// The output order follows the map's iteration order.
		for (Map.Entry<QName, Object> entry : xmlObjectAttributes.entrySet()) {
			final NodeInfo xoani = wrapXmlObjectAttributeAsNodeInfo(xmlObject,
					entry.getKey(), entry.getValue(), configuration);
			if (nodeTest.matches(xoani)) {
				nodeInfos.add(xoani);
			}
		}

		return nodeInfos;
	}

	// //////////////////////////////
	//
	// Axis iterator creation methods
	//
	// //////////////////////////////

	static AxisIterator createAncestorAxisIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final Deque<NodeInfo> ancestors = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectAncestors(), nodeTest, configuration);

		// The array is iterated back to front, so its last entry comes out first. For this reverse
		// axis, that entry must be the nearest ancestor.
		return new ReverseNodeArrayIterator(ancestors
				.toArray(new NodeInfo[ancestors.size()]), 0, ancestors.size());
	}

	static AxisIterator createAncestorOrSelfAxisIterator(
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		final Deque<NodeInfo> ancestorsOrSelf = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectAncestors(), nodeTest, configuration);
		// Self is appended last so that back-to-front iteration delivers it first, ahead of every
		// ancestor, when it passes the nodeTest.
		ancestorsOrSelf.addAll(wrapXmlObjectsAsNodeInfos(
				new XmlObjectNode[] { xmlObjectNode }, nodeTest, configuration));

		return new ReverseNodeArrayIterator(ancestorsOrSelf
				.toArray(new NodeInfo[ancestorsOrSelf.size()]), 0,
				ancestorsOrSelf.size());
	}

	static AxisIterator createAttributeIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		// Only XmlObject nodes carry attributes; text and attribute nodes get the shared empty
		// iterator.
		if (!(xmlObjectNode instanceof XmlObject)) {
			return EMPTY_AXIS_ITERATOR;
		}

		final Deque<NodeInfo> attributes = wrapXmlObjectAttributesAsNodeInfos(
				(XmlObject) xmlObjectNode, ((XmlObject) xmlObjectNode)
						.getXmlObjectAttributes(), configuration, nodeTest);
		return new NodeArrayIterator(attributes
				.toArray(new NodeInfo[attributes.size()]));
	}

	static AxisIterator createChildIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final Deque<NodeInfo> children = wrapXmlObjectsAsNodeInfos(xmlObjectNode
				.getXmlObjectChildren(), nodeTest, configuration);
		return new NodeArrayIterator(children
				.toArray(new NodeInfo[children.size()]));
	}

	static AxisIterator createDescendantIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final Deque<NodeInfo> descendants = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectDescendants(), nodeTest,
				configuration);

		return new NodeArrayIterator(descendants
				.toArray(new NodeInfo[descendants.size()]));
	}

	static AxisIterator createDescendantOrSelfIterator(
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		final Deque<NodeInfo> descendantsOrSelf = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectDescendants(), nodeTest,
				configuration);
		// Self is put before the descendants, when it passes the nodeTest, so forward iteration
		// delivers it first.
		for (NodeInfo self : wrapXmlObjectsAsNodeInfos(
				new XmlObjectNode[] { xmlObjectNode }, nodeTest, configuration))
			descendantsOrSelf.addFirst(self);

		return new NodeArrayIterator(descendantsOrSelf
				.toArray(new NodeInfo[descendantsOrSelf.size()]));
	}

	static AxisIterator createFollowingIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final Deque<NodeInfo> following = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectFollowing(), nodeTest, configuration);
		return new NodeArrayIterator(following
				.toArray(new NodeInfo[following.size()]));
	}

	static AxisIterator createFollowingSiblingAxisIterator(
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		final Deque<NodeInfo> followingSiblings = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectFollowingSiblings(), nodeTest,
				configuration);
		return new NodeArrayIterator(followingSiblings
				.toArray(new NodeInfo[followingSiblings.size()]));
	}

	static AxisIterator createEmptyAxisIterator() {
		return EmptyIterator.getInstance();
	}

	static AxisIterator createSingletonAxisIterator(NodeInfo nodeInfo) {
		return SingleNodeIterator.makeIterator(nodeInfo);
	}

	static AxisIterator createParentAxisIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final XmlObject parent = xmlObjectNode.getXmlObjectParent();
		// A node with no parent, such as the root, has an empty parent axis.
		if (parent == null)
			return createEmptyAxisIterator();

		final XmlObjectNodeNodeInfo parentNodeInfo = wrapXmlObjectAsNodeInfo(parent, configuration);

		// The parent is filtered by the same nodeTest as the other axes, so this axis yields zero
		// or one node.
		if (!nodeTest.matches(parentNodeInfo))
			return createEmptyAxisIterator();
		return SingleNodeIterator.makeIterator(parentNodeInfo);
	}

	static AxisIterator createPrecedingAxisIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		final Deque<NodeInfo> preceding = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectPreceding(), nodeTest, configuration);
		// As with the ancestor axis, the array is iterated back to front, so its last entry comes
		// out first.
		return new ReverseNodeArrayIterator(preceding
				.toArray(new NodeInfo[preceding.size()]), 0, preceding.size());
	}

	static AxisIterator createPrecedingOrAncestorAxisIterator(
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		final Deque<NodeInfo> precedingOrAncestor = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectPrecedingOrAncestor(), nodeTest,
				configuration);
		// Unlike the other reverse-style axes, this one is iterated forward in the array's own
		// order.
		return new NodeArrayIterator(precedingOrAncestor
				.toArray(new NodeInfo[precedingOrAncestor.size()]));
	}

	static AxisIterator createPrecedingSiblingAxisIterator(
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		final Deque<NodeInfo> precedingSibling = wrapXmlObjectsAsNodeInfos(
				xmlObjectNode.getXmlObjectPrecedingSiblings(), nodeTest,
				configuration);
		// Back-to-front iteration, so the last entry of the sibling array is delivered first.
		return new ReverseNodeArrayIterator(precedingSibling
				.toArray(new NodeInfo[precedingSibling.size()]), 0,
				precedingSibling.size());
	}

	static AxisIterator createSelfAxisIterator(XmlObjectNode xmlObjectNode,
			NodeTest nodeTest, Configuration configuration) {

		// Yields the node itself when it passes the nodeTest.
		return new NodeArrayIterator(wrapXmlObjectsAsNodeInfos(
				new XmlObjectNode[] { xmlObjectNode }, nodeTest, configuration)
				.toArray(new NodeInfo[0]));
	}

	/**
	 * The cases are Saxon's axis numbers, each paired with the axis its method builds. A number
	 * with no matching case yields null.
	 */
	static AxisIterator createAxisIterator(byte axisNumber,
			XmlObjectNode xmlObjectNode, NodeTest nodeTest,
			Configuration configuration) {

		switch (axisNumber) {
		case Axis.ANCESTOR:
			return createAncestorAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.ANCESTOR_OR_SELF:
			return createAncestorOrSelfAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.ATTRIBUTE:
			return createAttributeIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.CHILD:
			return createChildIterator(xmlObjectNode, nodeTest, configuration);
		case Axis.DESCENDANT:
			return createDescendantIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.DESCENDANT_OR_SELF:
			return createDescendantOrSelfIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.FOLLOWING:
			return createFollowingIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.FOLLOWING_SIBLING:
			return createFollowingSiblingAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.NAMESPACE:
			throw new Error("Not implemented yet.");
		case Axis.PARENT:
			return createParentAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.PRECEDING:
			return createPrecedingAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.PRECEDING_SIBLING:
			return createPrecedingSiblingAxisIterator(xmlObjectNode, nodeTest,
					configuration);
		case Axis.SELF:
			return createSelfAxisIterator(xmlObjectNode, nodeTest, configuration);
		case Axis.PRECEDING_OR_ANCESTOR:
			return createPrecedingOrAncestorAxisIterator(xmlObjectNode,
					nodeTest, configuration);
		}

		return null;
	}

}
