/*
 * Builds XPathEvaluator instances for the test suite from a classpath document, a fixed XPath
 * expression and a list of classpath catalog files. The document URL and the catalog are resolved
 * once in the constructor and shared by every evaluator it creates. Each evaluator writes to
 * standard output and error and resolves entities through a new resolver from that catalog.
 * Construction failures come back as TestRuntimeException.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.Catalog;
import com.sellefen.cysafen.api.ObjectUnderTestFactory;
import com.sellefen.cysafen.api.TestRuntimeException;
import com.sellefen.cysafen.api.TestXmlContext;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;

public class XPathEvaluatorUnderTestFactory implements ObjectUnderTestFactory {
	
	private final String urlStr;
	private final String xpathExpression;
	private final Catalog catalog;

	public XPathEvaluatorUnderTestFactory(final String testResourcePath, 
			final String xpathExpression, final String[] testCatalogPaths) {
		
		urlStr = getClass().getClassLoader().getResource(
				testResourcePath).toString();
		this.xpathExpression = xpathExpression;
		
		catalog = new Catalog();
		// An empty array leaves the catalog with no files. A path missing from the classpath gives
		// a null resource and a NullPointerException on toString.
		for(String testCatalogPath : testCatalogPaths) {
			File catalogFile = new File(URI.create(getClass().getClassLoader().getResource(
					testCatalogPath).toString()));
			catalog.addCatalogFile(catalogFile);
		}
	}
	
	public Catalog getCatalog() {
		return catalog;
	}

	@Override
	public XPathEvaluator newObjectUnderTest() {

		XPathEvaluator xpathEvaluator;
		try {
			xpathEvaluator = new XPathEvaluator (System.out, System.err, TestXmlContext.DEFAULT_XML_CONTEXT, 
					urlStr, xpathExpression);
			xpathEvaluator.setEntityResolver(catalog.newEntityResolver());
			return xpathEvaluator;
		} catch (final MalformedURLException e) {
			throw new TestRuntimeException("Cannot create xpathEvaluator (MalformedURLException).", e);
		} catch (final IOException e) {
			throw new TestRuntimeException("Cannot create xpathEvaluator (IOException).", e);
		}

	}

}
