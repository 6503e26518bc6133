/*
 * Evaluates an XPath expression with Saxon, taking the XmlObject wrapped as a node as context, and
 * returns the selected nodes as an array of the caller's class. The expression is compiled on each
 * call with the shared Configuration. Saxon's XPathException comes out as a javax
 * XPathExpressionException, and any selected item that is not a wrapped node of the requested
 * class fails the whole call.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectXPathEvaluator;

import java.lang.reflect.Array;
import java.util.List;

import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.Configuration;
import net.sf.saxon.sxpath.XPathEvaluator;
import net.sf.saxon.sxpath.XPathExpression;
import net.sf.saxon.trans.XPathException;

/**
 * Selects nodes with Saxon's XPath engine.
 */
final class XmlObjectXPathEvaluatorImpl implements XmlObjectXPathEvaluator {

	private final Configuration configuration;

	XmlObjectXPathEvaluatorImpl(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public <X extends XmlObjectNode> X[] selectXmlObjectNodes(XmlObject xmlObject, String xpathExpression, Class<X> cls)
			throws XPathExpressionException {
		final List<?> items;
		try {
			final XPathExpression expression = new XPathEvaluator(configuration).createExpression(xpathExpression);
			// The wrapped XmlObject is the context item, so a relative path such as "book/title"
			// starts at it.
			items = expression.evaluate(expression.createDynamicContext(XmlObjectNodeNodeInfo.wrapContextNode(xmlObject, configuration)));
		} catch (XPathException e) {
			// initCause returns Throwable, hence the cast back; the Saxon exception stays
			// reachable as the cause.
			throw (XPathExpressionException) new XPathExpressionException(e.getMessage()).initCause(e);
		}
		@SuppressWarnings("unchecked")
		final X[] xmlObjectNodes = (X[]) Array.newInstance(cls, items.size());
		for (int i = 0; i < xmlObjectNodes.length; i++) {
			final Object item = items.get(i);
			// Atomic results and nodes of another class throw rather than being skipped:
			// "count(book)" yields a number and fails, and a result is returned only when every
			// item fits.
			if (!(item instanceof XmlObjectNodeNodeInfo && cls.isInstance(((XmlObjectNodeNodeInfo) item).getXmlObjectNode())))
				throw new XPathExpressionException(String.format("'%s' selects '%s', which is no %s.", xpathExpression, item,
						cls.getSimpleName()));
			xmlObjectNodes[i] = cls.cast(((XmlObjectNodeNodeInfo) item).getXmlObjectNode());
		}
		return xmlObjectNodes;
	}

}
