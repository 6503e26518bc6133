/*
 * Reads the example library document through a shared context and checks the resulting tree in
 * every read mode, three kinds of failed read, and entity resolution. The static context and the
 * read helper also serve JaxbDuplicatorTest and LibrarySchemaBindingTest. describe flattens a tree
 * into one string, checking each parent link on the way, so one assertEquals covers the whole
 * structure.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlContextFactory;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectText;

import java.io.File;
import java.io.StringReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;

public class XmlObjectReaderTest {

	/**
	 * One context for all tests here and in the other test classes of this package; the cast fails
	 * if the factory returns another implementation.
	 */
	static final XmlContextImpl XML_CONTEXT = (XmlContextImpl) new XmlContextFactory().newContext();

	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards, so the failure files do not
	 * carry over.
	 */
	@Rule
	public final TemporaryFolder temporaryFolder = new TemporaryFolder();

	static XmlObject read(String resourcePath, XmlObjectReader.ReadMode readMode) throws XmlObjectReadException {
		final XmlObjectReader reader = XML_CONTEXT.createReader();
		reader.setReadMode(readMode);
		return reader.readDocument(XmlObjectReaderTest.class.getClassLoader().getResource(resourcePath), XmlObject.class);
	}

	/**
	 * Each node as name, attributes and children, checking that each child knows its parent.
	 */
	private static String describe(XmlObjectNode node) {
		// Text nodes end the recursion and print as their toString in quotes, such as 'Ann Smith'.
		if (node instanceof XmlObjectText)
			return "'" + node + "'";
		final List<String> children = new ArrayList<String>();
		for (XmlObjectNode child : node.getXmlObjectChildren()) {
			Assert.assertSame(node, child.getXmlObjectParent());
			children.add(describe(child));
		}
		// Local name, then the attributes, then the children list: the first book gives
		// "book{id=b1}[title{}['XPath Basics'], ...]".
		return ((AbstractXmlObjectNodeImpl) node).getQName().getLocalPart() + ((XmlObject) node).getXmlObjectAttributes() + children;
	}

	@Test
	public void testReadDocumentInBothReadModes() throws Exception {
		// Every ReadMode must yield the same tree, and a mode added later is covered without a
		// change here.
		for (XmlObjectReader.ReadMode readMode : XmlObjectReader.ReadMode.values()) {
			final XmlObject library = read("library/library.xml", readMode);
			// The document root has no parent.
			Assert.assertNull(library.getXmlObjectParent());
			Assert.assertEquals(new QName("urn:cysafen:example:library", "library"), ((AbstractXmlObjectNodeImpl) library).getQName());
			Assert.assertEquals("library{}[book{id=b1}[title{}['XPath Basics'], author{}['Ann Smith'], author{}['Bob Jones']], "
					+ "book{id=b2}[title{}['Schema Design']]]", describe(library));
		}
	}

	@Test
	public void testReadDocumentFailures() throws Exception {
		final File undeclaredRoot = temporaryFolder.newFile("undeclared.xml");
		Files.write(undeclaredRoot.toPath(), "<shelf xmlns='urn:cysafen:example:library'/>".getBytes("UTF-8"));
		final File malformed = temporaryFolder.newFile("malformed.xml");
		Files.write(malformed.toPath(), "<library xmlns='urn:cysafen:example:library'><book>".getBytes("UTF-8"));
		// The failures are a root element, shelf, that nothing declares, an unclosed element, and
		// a file never created; each must raise XmlObjectReadException, while a read that succeeds
		// reaches Assert.fail, whose AssertionError this catch does not swallow.
		for (File file : new File[] { undeclaredRoot, malformed, new File(temporaryFolder.getRoot(), "missing.xml") })
			try {
				XML_CONTEXT.createReader().readDocument(file.toURI().toURL(), XmlObject.class);
				Assert.fail(file.getName());
			} catch (XmlObjectReadException e) {
				// expected
			}
	}

	@Test
	public void testReadDocumentThroughEntityResolver() throws Exception {
		final List<String> systemIds = new ArrayList<String>();
		final XmlObjectReader reader = XML_CONTEXT.createReader();
		// Records each requested system id and answers with the same inline entity declaration,
		// whatever id was asked for.
		reader.setEntityResolver((publicId, systemId) -> {
			systemIds.add(systemId);
			return new InputSource(new StringReader("<!ENTITY title 'Entities Resolved'>"));
		});
		final URL url = getClass().getClassLoader().getResource("library/library-entity.xml");
		final XmlObject library = reader.readDocument(url, XmlObject.class);
		// Exactly one external lookup, for the DTD system id declared in the document.
		Assert.assertEquals("[http://cysafen.invalid/library.dtd]", systemIds.toString());
		// The whole string value of the root equals the resolver's text, so the entity reference
		// was expanded from that declaration.
		Assert.assertEquals("Entities Resolved", ((AbstractXmlObjectNodeImpl) library).getStringValue());
	}

}
