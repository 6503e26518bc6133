/*
 * Wraps a Library model object as an XmlObject, handing the context and the library to the JAXB
 * base class.
 */
package com.sellefen.cysafen.example;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.impl.AbstractJaxbXmlObjectImpl;

import cysafen.example.library.Library;

/**
 * The XmlObject of a library element.
 */
public final class LibraryImpl extends AbstractJaxbXmlObjectImpl {

	LibraryImpl(XmlContext xmlContext, Library library) {
		super(xmlContext, library);
	}

}
