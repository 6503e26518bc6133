/*
 * Implements Saxon's NodeInfo over any XmlObjectNode, with subclasses fixing only the node kind.
 * Names are allocated from the node's QName in the configuration's NamePool. Values are untyped
 * atomic strings. Axes are delegated to NodeInfoHelper, and parents and document nodes are built
 * on demand as new wrappers. Equality compares the kind and the wrapped node by equals, so
 * separate wrappers of one node match. The identity hash of the root element serves as the
 * document number, both for ordering across documents and in generated ids.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;

import java.net.URI;
import java.util.Map;

import javax.xml.namespace.QName;

import net.sf.saxon.Configuration;
import net.sf.saxon.event.Receiver;
import net.sf.saxon.om.AxisIterator;
import net.sf.saxon.om.DocumentInfo;
import net.sf.saxon.om.FastStringBuffer;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.Navigator;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.om.SingletonIterator;
import net.sf.saxon.pattern.AnyNodeTest;
import net.sf.saxon.pattern.NodeTest;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.om.StandardNames;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.UntypedAtomicValue;
import net.sf.saxon.value.Value;

/**
 * Saxon's view of an XmlObjectNode. Wrappers are built afresh on each call, so identity and
 * document order follow the wrapped nodes; a document node sits above the root element.
 */
abstract class XmlObjectNodeNodeInfo implements NodeInfo {

	private final XmlObjectNode xmlObjectNode;
	private final Configuration configuration;

	XmlObjectNodeNodeInfo(XmlObjectNode xmlObjectNode, Configuration configuration) {
		this.xmlObjectNode = xmlObjectNode;
		this.configuration = configuration;
	}

	/**
	 * The node the evaluators start from: the document node above a root element, else the node.
	 */
	static NodeInfo wrapContextNode(XmlObject xmlObject, Configuration configuration) {
		// A node without a parent is a root, so evaluation starts at a new document node above it
		// and absolute paths work; any other node is wrapped as it is.
		return xmlObject.getXmlObjectParent() == null ? new XmlObjectDocumentNodeInfo(xmlObject, configuration)
				: NodeInfoHelper.wrapXmlObjectAsNodeInfo(xmlObject, configuration);
	}

	/**
	 * For the document node, its root element.
	 */
	XmlObjectNode getXmlObjectNode() {
		return xmlObjectNode;
	}

	private AbstractXmlObjectNodeImpl getNodeImpl() {
		return (AbstractXmlObjectNodeImpl) xmlObjectNode;
	}

	@Override
	public boolean isSameNodeInfo(NodeInfo other) {
		// The kind is compared because a document node wraps the same root element as that
		// element's own wrapper; without the check the two would count as one node.
		return other instanceof XmlObjectNodeNodeInfo && other.getNodeKind() == getNodeKind()
				&& ((XmlObjectNodeNodeInfo) other).xmlObjectNode.equals(xmlObjectNode);
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof NodeInfo && isSameNodeInfo((NodeInfo) obj);
	}

	@Override
	public int hashCode() {
		// Mixing in the kind gives the document and root-element wrappers different hashes, to
		// match isSameNodeInfo.
		return xmlObjectNode.hashCode() ^ getNodeKind();
	}

	@Override
	public String getSystemId() {
		final XmlObject root = getNodeImpl().getRoot();
		// The base URI exists only for a JAXB-backed root, whose model object the reader gave the
		// document URL; any other root yields null.
		final URI baseURI = root instanceof AbstractJaxbXmlObjectImpl ? ((AbstractJaxbXmlObjectImpl) root).getModelObject().getBaseURI()
				: null;
		return baseURI == null ? null : baseURI.toString();
	}

	@Override
	public void setSystemId(String systemId) {
		// The system id is the base URI of the model.
	}

	@Override
	public String getBaseURI() {
		return getSystemId();
	}

	@Override
	public int getLineNumber() {
		return -1;
	}

	@Override
	public int getColumnNumber() {
		return -1;
	}

	@Override
	public int compareOrder(NodeInfo other) {
		// Against any document node this returns 1, placing this node after it.
		if (other instanceof XmlObjectDocumentNodeInfo)
			return isSameNodeInfo(other) ? 0 : 1;
		// Assumes the other node is also one of these wrappers; any other NodeInfo fails the cast.
		final XmlObjectNode otherNode = ((XmlObjectNodeNodeInfo) other).xmlObjectNode;
		// Nodes under different roots are ordered by document number. Under the same root,
		// compareDocumentOrder decides, and signum narrows its result to -1, 0 or 1.
		if (getNodeImpl().getRoot() != ((AbstractXmlObjectNodeImpl) otherNode).getRoot())
			return Integer.compare(getDocumentNumber(), other.getDocumentNumber());
		return Integer.signum(AbstractXmlObjectNodeImpl.compareDocumentOrder(xmlObjectNode, otherNode));
	}

	@Override
	public String getStringValue() {
		return getNodeImpl().getStringValue();
	}

	@Override
	public CharSequence getStringValueCS() {
		return getStringValue();
	}

	/**
	 * Null for unnamed nodes.
	 */
	QName getQName() {
		return getNodeImpl().getQName();
	}

	@Override
	public int getNameCode() {
		final QName qname = getQName();
		// Unnamed nodes, such as text and the document, give -1. Otherwise the pool allocates, or
		// reuses, a code for prefix, namespace and local name.
		return qname == null ? -1 : getNamePool().allocate(qname.getPrefix(), qname.getNamespaceURI(), qname.getLocalPart());
	}

	@Override
	public int getFingerprint() {
		final int nameCode = getNameCode();
		// Masking with FP_MASK drops the prefix bits, so names that differ only in prefix share a
		// fingerprint.
		return nameCode == -1 ? -1 : nameCode & NamePool.FP_MASK;
	}

	@Override
	public String getLocalPart() {
		return getQName() == null ? "" : getQName().getLocalPart();
	}

	@Override
	public String getURI() {
		return getQName() == null ? "" : getQName().getNamespaceURI();
	}

	@Override
	public String getDisplayName() {
		// For example "x:item" with prefix "x", or plain "item" without one.
		return getPrefix().isEmpty() ? getLocalPart() : getPrefix() + ":" + getLocalPart();
	}

	@Override
	public String getPrefix() {
		return getQName() == null ? "" : getQName().getPrefix();
	}

	@Override
	public Configuration getConfiguration() {
		return configuration;
	}

	@Override
	public NamePool getNamePool() {
		return configuration.getNamePool();
	}

	@Override
	public int getTypeAnnotation() {
		// Elements are typed xs:untyped and every other kind xs:untypedAtomic, as for an
		// unvalidated tree.
		return getNodeKind() == Type.ELEMENT ? StandardNames.XS_UNTYPED : StandardNames.XS_UNTYPED_ATOMIC;
	}

	@Override
	public Value atomize() throws XPathException {
		// Both atomize and getTypedValue return the string value as untypedAtomic, so XPath
		// comparisons cast it by the untyped rules.
		return new UntypedAtomicValue(getStringValueCS());
	}

	@Override
	public SequenceIterator getTypedValue() throws XPathException {
		return SingletonIterator.makeIterator(new UntypedAtomicValue(getStringValueCS()));
	}

	@Override
	public NodeInfo getParent() {
		// A node with a parent gets a new wrapper of it. A root element's parent is a new document
		// node; a parentless text or attribute node returns null.
		final XmlObject parent = xmlObjectNode.getXmlObjectParent();
		if (parent != null)
			return NodeInfoHelper.wrapXmlObjectAsNodeInfo(parent, configuration);
		return getNodeKind() == Type.ELEMENT ? getDocumentRoot() : null;
	}

	@Override
	public AxisIterator iterateAxis(byte axisNumber) {
		return iterateAxis(axisNumber, AnyNodeTest.getInstance());
	}

	@Override
	public AxisIterator iterateAxis(byte axisNumber, NodeTest nodeTest) {
		return NodeInfoHelper.createAxisIterator(axisNumber, xmlObjectNode, nodeTest, configuration);
	}

	@Override
	public String getAttributeValue(int fingerprint) {
		// Only elements have attributes; the cast relies on element wrappers wrapping an
		// XmlObject.
		if (getNodeKind() != Type.ELEMENT)
			return null;
		for (Map.Entry<QName, Object> attribute : ((XmlObject) xmlObjectNode).getXmlObjectAttributes().entrySet()) {
			final QName qname = attribute.getKey();
			// Each attribute name is allocated with an empty prefix and masked to a fingerprint,
			// so it matches whatever prefix the caller used. The loop is linear in the number of
			// attributes and may add names to the pool.
			if ((getNamePool().allocate("", qname.getNamespaceURI(), qname.getLocalPart()) & NamePool.FP_MASK) == fingerprint)
				return String.valueOf(attribute.getValue());
		}
		return null;
	}

	@Override
	public NodeInfo getRoot() {
		return getDocumentRoot();
	}

	@Override
	public DocumentInfo getDocumentRoot() {
		// A new document wrapper on every call; it still equals any other wrapper of the same root
		// through isSameNodeInfo.
		return new XmlObjectDocumentNodeInfo(getNodeImpl().getRoot(), configuration);
	}

	@Override
	public boolean hasChildNodes() {
		return xmlObjectNode.getXmlObjectChildren().length > 0;
	}

	@Override
	public void generateId(FastStringBuffer buffer) {
		// For example, a node with document number 12345 and order key [0, 2] gets "d12345.0.2".
		buffer.append("d" + getDocumentNumber());
		for (Integer step : getNodeImpl().getDocumentOrderKey())
			buffer.append("." + step);
	}

	/**
	 * The identity of the root element.
	 */
	@Override
	public int getDocumentNumber() {
		// Stays the same for as long as the root object lives.
		return System.identityHashCode(getNodeImpl().getRoot());
	}

	/**
	 * Copies with the namespaces that the elements declare themselves, as the namespace axis is not
	 * walked.
	 */
	@Override
	public void copy(Receiver out, int whichNamespaces, boolean copyAnnotations, int locationId) throws XPathException {
		// Any namespace request other than none becomes LOCAL_NAMESPACES, so each element
		// contributes only what getDeclaredNamespaces returns.
		Navigator.copy(this, out, getNamePool(), whichNamespaces == NO_NAMESPACES ? NO_NAMESPACES : LOCAL_NAMESPACES,
				copyAnnotations, locationId);
	}

	/**
	 * An element declares its own namespace.
	 */
	@Override
	public int[] getDeclaredNamespaces(int[] buffer) {
		// At most one binding is returned, the element's own prefix and URI. Elements with no
		// namespace, and all non-elements, declare none, and attribute namespaces are never
		// declared here.
		return getNodeKind() != Type.ELEMENT || getURI().isEmpty() ? EMPTY_NAMESPACE_LIST
				: new int[] { getNamePool().allocateNamespaceCode(getPrefix(), getURI()) };
	}

	@Override
	public boolean isId() {
		// No node is ever reported as an ID or IDREF.
		return false;
	}

	@Override
	public boolean isIdref() {
		return false;
	}

	@Override
	public boolean isNilled() {
		return false;
	}

}
