/*
 * Checked exception that XmlObjectReader.readDocument declares, with a message and optional cause.
 */
package com.sellefen.cysafen.api;

public class XmlObjectReadException extends Exception {

	private static final long serialVersionUID = 1L;

	public XmlObjectReadException(String message) {
		super(message);
	}

	public XmlObjectReadException(String message, Throwable cause) {
		super(message, cause);
	}

}
