/*
 * Checks that the library binding creates a BookImpl around a new Book that points back to its
 * wrapper, and that the JAXB binding for the library namespace still maps the book QName to Book.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.example.BookImpl;
import com.sellefen.cysafen.example.LibrarySchemaBinding;

import javax.xml.namespace.QName;

import org.junit.Assert;
import org.junit.Test;

import cysafen.example.library.Book;

public class LibrarySchemaBindingTest {

	@Test
	public void testCreate() {
		final BookImpl book = new LibrarySchemaBinding().create(XmlObjectReaderTest.XML_CONTEXT, BookImpl.class);

		Assert.assertEquals(Book.class, book.getModelObject().getClass());
		Assert.assertSame(book, book.getModelObject().getXmlObject());
		// assertSame shows wrap returns the existing wrapper of a model object rather than a new
		// one.
		Assert.assertSame(book, XmlObjectReaderTest.XML_CONTEXT.wrap(book.getModelObject()));
		Assert.assertEquals("book", book.getModelObject().getQName().getLocalPart());
		// A newly created book has no children.
		Assert.assertEquals(0, book.getXmlObjectChildren().length);
	}

	/**
	 * The test classpath also holds an episode whose schema binding has no class bindings.
	 */
	@Test
	public void testEpisodeBindings() {
		final JaxbSchemaBinding binding = JaxbSchemaBinding.getJaxbSchemaBindings().get("urn:cysafen:example:library");

		Assert.assertEquals(Book.class,
				binding.getJaxbBindingByQName(new QName("urn:cysafen:example:library", "book")).getJaxbClass());
	}

}
