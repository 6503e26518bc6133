package com.sellefen.cysafen.api;

public interface XmlObjectXQueryValidator {

	/**
	 * Runs every rule of the profile against the XmlObject.
	 */
	XQueryValidationReport validate(XmlObject xmlObject, XQueryValidationProfile profile) throws XQueryException;

}
