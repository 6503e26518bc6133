package com.sellefen.cysafen.api;

import com.sellefen.cysafen.impl.XmlContextImpl;

/**
 * Entry point of the framework: gives new XmlContext objects.
 */
public final class XmlContextFactory {

	/**
	 * Each context finds the schema bindings of the classpath on its own.
	 */
	public XmlContext newContext() {
		return new XmlContextImpl();
	}

}
