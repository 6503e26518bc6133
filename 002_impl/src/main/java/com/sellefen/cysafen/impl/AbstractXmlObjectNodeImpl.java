package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectAttribute;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;

/**
 * The axes of every node kind, worked out from parents, children and attributes. Children are
 * expected to be the same objects on each call.
 */
abstract class AbstractXmlObjectNodeImpl implements XmlObjectNode {

	static final XmlObjectNode[] NO_NODES = new XmlObjectNode[0];

	/**
	 * Null for a text node.
	 */
	abstract QName getQName();

	/**
	 * The text of the node: for an element, the text of all its descendants.
	 */
	String getStringValue() {
		final StringBuilder sb = new StringBuilder();
		for (XmlObjectNode descendant : getXmlObjectDescendants())
			if (descendant instanceof XmlObjectText)
				sb.append(((AbstractXmlObjectNodeImpl) descendant).getStringValue());
		return sb.toString();
	}

	@Override
	public XmlObjectNode[] getXmlObjectChildren() {
		return NO_NODES;
	}

	@Override
	public XmlObjectNode[] getXmlObjectAncestors() {
		final List<XmlObjectNode> ancestors = new ArrayList<XmlObjectNode>();
		for (XmlObject parent = getXmlObjectParent(); parent != null; parent = parent.getXmlObjectParent())
			ancestors.add(parent);
		Collections.reverse(ancestors);
		return ancestors.toArray(NO_NODES);
	}

	@Override
	public XmlObjectNode[] getXmlObjectDescendants() {
		final List<XmlObjectNode> descendants = new ArrayList<XmlObjectNode>();
		addDescendants(this, descendants);
		return descendants.toArray(NO_NODES);
	}

	private static void addDescendants(XmlObjectNode node, List<XmlObjectNode> nodes) {
		for (XmlObjectNode child : node.getXmlObjectChildren()) {
			nodes.add(child);
			addDescendants(child, nodes);
		}
	}

	/**
	 * The position of this node among its parent's children, -1 for a root or an attribute.
	 */
	private int getSiblingIndex() {
		final XmlObject parent = getXmlObjectParent();
		return parent == null ? -1 : Arrays.asList(parent.getXmlObjectChildren()).indexOf(this);
	}

	@Override
	public XmlObjectNode[] getXmlObjectFollowingSiblings() {
		final int index = getSiblingIndex();
		if (index < 0)
			return NO_NODES;
		final XmlObjectNode[] siblings = getXmlObjectParent().getXmlObjectChildren();
		return Arrays.copyOfRange(siblings, index + 1, siblings.length);
	}

	@Override
	public XmlObjectNode[] getXmlObjectPrecedingSiblings() {
		final int index = getSiblingIndex();
		return index < 0 ? NO_NODES : Arrays.copyOf(getXmlObjectParent().getXmlObjectChildren(), index);
	}

	/**
	 * Everything after this node in document order but its descendants; after an attribute, that
	 * starts with the descendants of its element.
	 */
	@Override
	public XmlObjectNode[] getXmlObjectFollowing() {
		final List<XmlObjectNode> following = new ArrayList<XmlObjectNode>();
		XmlObjectNode node = this;
		if (this instanceof XmlObjectAttribute) {
			node = getXmlObjectParent();
			addDescendants(node, following);
		}
		for (; node != null; node = node.getXmlObjectParent())
			for (XmlObjectNode sibling : node.getXmlObjectFollowingSiblings()) {
				following.add(sibling);
				addDescendants(sibling, following);
			}
		return following.toArray(NO_NODES);
	}

	/**
	 * Everything before this node in document order but its ancestors.
	 */
	@Override
	public XmlObjectNode[] getXmlObjectPreceding() {
		final List<XmlObjectNode> preceding = new ArrayList<XmlObjectNode>();
		final List<XmlObjectNode> ancestorsOrSelf = new ArrayList<XmlObjectNode>(Arrays.asList(getXmlObjectAncestors()));
		if (!(this instanceof XmlObjectAttribute))
			ancestorsOrSelf.add(this);
		for (XmlObjectNode node : ancestorsOrSelf)
			for (XmlObjectNode sibling : node.getXmlObjectPrecedingSiblings()) {
				preceding.add(sibling);
				addDescendants(sibling, preceding);
			}
		return preceding.toArray(NO_NODES);
	}

	@Override
	public XmlObjectNode[] getXmlObjectPrecedingOrAncestor() {
		final List<XmlObjectNode> precedingOrAncestor = new ArrayList<XmlObjectNode>(Arrays.asList(getXmlObjectPreceding()));
		precedingOrAncestor.addAll(Arrays.asList(getXmlObjectAncestors()));
		precedingOrAncestor.sort(AbstractXmlObjectNodeImpl::compareDocumentOrder);
		Collections.reverse(precedingOrAncestor);
		return precedingOrAncestor.toArray(NO_NODES);
	}

	/**
	 * The steps from the root down to this node: [1, child index] to a child, [0, attribute index]
	 * to an attribute.
	 */
	List<Integer> getDocumentOrderKey() {
		final XmlObject parent = getXmlObjectParent();
		if (parent == null)
			return new ArrayList<Integer>();
		final List<Integer> key = ((AbstractXmlObjectNodeImpl) parent).getDocumentOrderKey();
		if (this instanceof XmlObjectAttribute) {
			key.add(0);
			key.add(new ArrayList<QName>(parent.getXmlObjectAttributes().keySet()).indexOf(getQName()));
		} else {
			key.add(1);
			key.add(getSiblingIndex());
		}
		return key;
	}

	/**
	 * Negative when the first node comes first in document order, 0 for the same node.
	 */
	static int compareDocumentOrder(XmlObjectNode first, XmlObjectNode second) {
		final List<Integer> firstKey = ((AbstractXmlObjectNodeImpl) first).getDocumentOrderKey();
		final List<Integer> secondKey = ((AbstractXmlObjectNodeImpl) second).getDocumentOrderKey();
		for (int i = 0; i < Math.min(firstKey.size(), secondKey.size()); i++)
			if (!firstKey.get(i).equals(secondKey.get(i)))
				return Integer.compare(firstKey.get(i), secondKey.get(i));
		return Integer.compare(firstKey.size(), secondKey.size());
	}

	/**
	 * The root element of this node's tree.
	 */
	XmlObject getRoot() {
		XmlObjectNode node = this;
		while (node.getXmlObjectParent() != null)
			node = node.getXmlObjectParent();
		return (XmlObject) node;
	}

	/**
	 * An element prints as its name, attributes and text.
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("<").append(getQName().getLocalPart());
		for (Map.Entry<QName, Object> attribute : ((XmlObject) this).getXmlObjectAttributes().entrySet())
			sb.append(String.format(" %s=\"%s\"", attribute.getKey().getLocalPart(), attribute.getValue()));
		return sb.append('>').append(getStringValue()).append("</").append(getQName().getLocalPart()).append('>').toString();
	}

}
