package com.sellefen.cysafen.api;

import java.util.List;

public interface XmlObjectXQueryEvaluator {

	/**
	 * Runs the query with the document of the XmlObject as context item; nodes of that document come
	 * back as XmlObjectNodes, atomic values as Java values.
	 */
	List<?> evaluate(XmlObject xmlObject, String xqueryExpression) throws XQueryException;

}
