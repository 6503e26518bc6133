/*
 * Wraps a Book model object as an XmlObject, handing the context and the book to the JAXB base
 * class.
 */
package com.sellefen.cysafen.example;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.impl.AbstractJaxbXmlObjectImpl;

import cysafen.example.library.Book;

/**
 * The XmlObject of a book element.
 */
public final class BookImpl extends AbstractJaxbXmlObjectImpl {

	BookImpl(XmlContext xmlContext, Book book) {
		super(xmlContext, book);
	}

}
