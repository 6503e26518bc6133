/*
 * Runs an XQuery with Saxon, with the XmlObject wrapped as a node as context item, and returns the
 * result items in order. Items that wrap XmlObject nodes come back as those nodes, other nodes,
 * such as ones the query constructs, as their serialized text, and anything else unchanged. The
 * query is compiled anew on each call.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XQueryException;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectXQueryEvaluator;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.Configuration;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.query.DynamicQueryContext;
import net.sf.saxon.query.QueryResult;
import net.sf.saxon.query.StaticQueryContext;
import net.sf.saxon.trans.XPathException;

/**
 * Runs queries with Saxon's XQuery engine. Nodes the query builds come back serialized.
 */
final class XmlObjectXQueryEvaluatorImpl implements XmlObjectXQueryEvaluator {

	private final Configuration configuration;

	XmlObjectXQueryEvaluatorImpl(Configuration configuration) {
		this.configuration = configuration;
	}

	@Override
	public List<?> evaluate(XmlObject xmlObject, String xqueryExpression) throws XQueryException {
		try {
			final DynamicQueryContext dynamicQueryContext = new DynamicQueryContext(configuration);
			dynamicQueryContext.setContextItem(XmlObjectNodeNodeInfo.wrapContextNode(xmlObject, configuration));
			final List<Object> result = new ArrayList<Object>();
			// The XmlObjectNodeNodeInfo test comes before the NodeInfo test, so wrapped nodes are
			// returned as XmlObject nodes rather than serialized.
			for (Object item : new StaticQueryContext(configuration).compileQuery(xqueryExpression).evaluate(dynamicQueryContext))
				if (item instanceof XmlObjectNodeNodeInfo)
					result.add(((XmlObjectNodeNodeInfo) item).getXmlObjectNode());
				else if (item instanceof NodeInfo)
					result.add(QueryResult.serialize((NodeInfo) item));
				else
					result.add(item);
			return result;
		} catch (XPathException e) {
			// Saxon's message is kept, with its exception as the cause.
			throw new XQueryException(e.getMessage(), e);
		}
	}

}
