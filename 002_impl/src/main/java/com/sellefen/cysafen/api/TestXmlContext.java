package com.sellefen.cysafen.api;

/**
 * The XmlContext that tests share.
 */
public final class TestXmlContext {

	public static final XmlContext DEFAULT_XML_CONTEXT = new XmlContextFactory().newContext();

	private TestXmlContext() {
	}

}
