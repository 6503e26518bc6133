/*
 * Checked exception that XmlObjectValidator.validate declares, carrying a message and optionally
 * the failure that caused it.
 */
package com.sellefen.cysafen.api;

public class XmlObjectValidationException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlObjectValidationException(String message) {
		super(message);
	}

	public XmlObjectValidationException(String message, Throwable cause) {
		super(message, cause);
	}

}
