/*
 * Checks that JaxbDuplicator.duplicate makes a deep copy of the library read from the test
 * resources: it marshals to the same XML, yet its book list, book and author objects are distinct,
 * it is attached to no XmlObject or parent, and it keeps the base URI.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObjectReader;

import java.io.StringWriter;

import org.junit.Assert;
import org.junit.Test;

import cysafen.example.library.Book;
import cysafen.example.library.Library;

public class JaxbDuplicatorTest {

	/**
	 * Both objects go through the same JAXBContext, so equal strings stand for equal content.
	 */
	private static String marshal(Object modelObject) throws Exception {
		final StringWriter writer = new StringWriter();
		XmlObjectReaderTest.XML_CONTEXT.getJAXBContext().createMarshaller().marshal(modelObject, writer);
		return writer.toString();
	}

	@Test
	public void testDuplicate() throws Exception {
		final Library original = (Library) ((AbstractJaxbXmlObjectImpl) XmlObjectReaderTest.read("library/library.xml",
				XmlObjectReader.ReadMode.EAGER)).getModelObject();
		final Library duplicate = JaxbDuplicator.duplicate(original);

		Assert.assertEquals(marshal(original), marshal(duplicate));
		Assert.assertNotSame(original.getBook(), duplicate.getBook());
		final Book book = duplicate.getBook().get(0);
		Assert.assertNotSame(original.getBook().get(0), book);
		Assert.assertNotSame(original.getBook().get(0).getAuthor(), book.getAuthor());
		// Both the copied root and a nested copy must be detached, not only the object passed in.
		for (AbstractJaxbModelObject modelObject : new AbstractJaxbModelObject[] { duplicate, book }) {
			Assert.assertNull(modelObject.getXmlObject());
			Assert.assertNull(modelObject.getParent());
		}
		Assert.assertEquals(original.getBaseURI(), duplicate.getBaseURI());
	}

}
