/*
 * Reads one document per readDocument call. A namespace-aware SAX parser, using the entity
 * resolver if one was set, feeds the context's JAXB unmarshaller. The model root gets the document
 * URL as its base URI, and the context then wraps it as a node. The resolver and read mode stay
 * set across calls on the same reader.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.easycommons.lang.UncheckedException;

import java.net.URISyntaxException;
import java.net.URL;

import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Unmarshals documents with the context's JAXBContext and wraps them with its schema bindings.
 */
final class XmlObjectReaderImpl implements XmlObjectReader {

	private final XmlContextImpl xmlContext;
	private EntityResolver entityResolver;
	/**
	 * EAGER by default. Any mode but LAZY walks all descendants right after wrapping, so the node
	 * tree is complete when the method returns.
	 */
	private ReadMode readMode = ReadMode.EAGER;

	XmlObjectReaderImpl(XmlContextImpl xmlContext) {
		this.xmlContext = xmlContext;
	}

	@Override
	public void setEntityResolver(EntityResolver entityResolver) {
		this.entityResolver = entityResolver;
	}

	@Override
	public void setReadMode(ReadMode readMode) {
		this.readMode = readMode;
	}

	@Override
	public <X> X readDocument(URL url, Class<X> cls) throws XmlObjectReadException {
		try {
			final SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			// Namespace awareness is needed so the unmarshaller sees namespaced element and
			// attribute names.
			parserFactory.setNamespaceAware(true);
			final XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			if (entityResolver != null)
				xmlReader.setEntityResolver(entityResolver);
			// JAXBIntrospector.getValue unwraps a JAXBElement, so the base URI lands on the model
			// object whether or not the root came back wrapped.
			final Object document = xmlContext.getJAXBContext().createUnmarshaller()
					.unmarshal(new SAXSource(xmlReader, new InputSource(url.toExternalForm())));
			((AbstractJaxbModelObject) JAXBIntrospector.getValue(document)).setBaseURI(url.toURI());
			final XmlObjectNode xmlObject = xmlContext.wrap(document);
			if (readMode != ReadMode.LAZY)
				xmlObject.getXmlObjectDescendants();
			// A node that is not an X throws ClassCastException, which is not caught below.
			return cls.cast(xmlObject);
		} catch (ParserConfigurationException | SAXException | JAXBException | URISyntaxException | UncheckedException e) {
			// Parser, JAXB, URI and wrapping failures, including a missing schema binding, all
			// become an XmlObjectReadException naming the URL and the cause.
			throw new XmlObjectReadException(String.format("Cannot read '%s' (%s).", url, e), e);
		}
	}

}
