/*
 * Builds Validator instances for the test suite. The constructor resolves the document to validate
 * and every catalog file from the classpath once. Each newObjectUnderTest call then makes a fresh
 * Validator that writes to standard output and error and resolves entities through a new resolver
 * from that shared catalog. Checked construction errors are rethrown as TestRuntimeException.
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

public class ValidatorUnderTestFactory implements ObjectUnderTestFactory {
	
	private final String urlStr;
	private final Catalog catalog;

	public ValidatorUnderTestFactory(final String xmlObjectInterfaceClassStr, final String testResourcePath, 
			final String[] testCatalogPaths) {
		
		urlStr = getClass().getClassLoader().getResource(
				testResourcePath).toString();
		
		catalog = new Catalog();
		for(String testCatalogPath : testCatalogPaths) {
			// getResource returns null for a missing path, which fails here with
			// NullPointerException. File(URI) also needs a file: URI, so a catalog packed inside a
			// jar is rejected.
			File catalogFile = new File(URI.create(getClass().getClassLoader().getResource(
					testCatalogPath).toString()));
			catalog.addCatalogFile(catalogFile);
		}
	}
	
	public Catalog getCatalog() {
		return catalog;
	}

	@Override
	public Validator newObjectUnderTest() {

		Validator validator;
		try {
			validator = new Validator (System.out, System.err, TestXmlContext.DEFAULT_XML_CONTEXT, urlStr);
			validator.setEntityResolver(catalog.newEntityResolver());
			return validator;
		} catch (final MalformedURLException e) {
			throw new TestRuntimeException("Cannot create validator (MalformedURLException).", e);
		} catch (final IOException e) {
			throw new TestRuntimeException("Cannot create validator (IOException).", e);
		}

	}

}
