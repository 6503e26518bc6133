package com.sellefen.cysafen.api;

import javax.xml.xpath.XPathExpressionException;

public interface XmlObjectXPathEvaluator {

	/**
	 * Returns the nodes the expression selects from the XmlObject, in document order.
	 */
	<X extends XmlObjectNode> X[] selectXmlObjectNodes(XmlObject xmlObject, String xpathExpression, Class<X> cls)
			throws XPathExpressionException;

}
