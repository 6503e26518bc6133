package com.sellefen.cysafen.api;

import org.xml.sax.ErrorHandler;

/**
 * Validates an XmlObject against the schema of its namespace.
 */
public interface XmlObjectValidator {

	/**
	 * Every warning, error and fatal error goes to the error handler.
	 */
	void validate(XmlObject xmlObject, ErrorHandler errorHandler) throws XmlObjectValidationException;

}
