/*
 * Checked exception for XQuery failures, such as an expression that does not compile.
 */
package com.sellefen.cysafen.api;

public class XQueryException extends Exception {

	private static final long serialVersionUID = 1L;

	public XQueryException(String message) {
		super(message);
	}

	public XQueryException(String message, Throwable cause) {
		super(message, cause);
	}

}
