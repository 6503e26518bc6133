/*
 * Checks an XmlObject's JAXB model against the W3C XML Schema chosen by the namespace of the
 * model's QName. Each call builds a new ClassPathResourceResolver from every schema binding of the
 * context, registering each binding's namespace with its schema resource path and that path's
 * folder, and looks up the schema for the object's namespace through it. While the schema
 * compiles, imports and includes are resolved through the same resolver first and, where it
 * returns null, through the Catalog instance if there is one. The model then reaches the validator
 * as a JAXBSource, problems go to the caller's ErrorHandler, and failures come out as
 * XmlObjectValidationException.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.Catalog;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectSchemaBinding;
import com.sellefen.cysafen.api.XmlObjectValidationException;
import com.sellefen.cysafen.api.XmlObjectValidator;

import java.io.IOException;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBException;
import javax.xml.bind.util.JAXBSource;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.ls.LSInput;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;

/**
 * Validates the model of an XmlObject against the schema of its namespace, found on the classpath
 * through the schema bindings, else through the catalog instance when one is set.
 */
final class XmlObjectValidatorImpl implements XmlObjectValidator {

	/**
	 * Supplies both the schema bindings that locate schema files and the JAXBContext that presents
	 * the model to the validator.
	 */
	private final XmlContextImpl xmlContext;

	XmlObjectValidatorImpl(XmlContextImpl xmlContext) {
		this.xmlContext = xmlContext;
	}

	@Override
	public void validate(XmlObject xmlObject, ErrorHandler errorHandler) throws XmlObjectValidationException {
		// Nothing is cached, so each call sees whatever getSchemaBindings returns at that moment.
		final ClassPathResourceResolver classPathResourceResolver = new ClassPathResourceResolver();
		for (XmlObjectSchemaBinding schemaBinding : xmlContext.getSchemaBindings()) {
			final String resourcePath = schemaBinding.getOriginatingSchemaResourcePath();
			classPathResourceResolver.addOriginatingResourcePath(schemaBinding.getOriginatingSchemaNamespaceURI(), resourcePath);
			// The folder is the path up to its last slash, so "library/library.xsd" gives
			// "library"; for a path without a slash lastIndexOf gives -1, which Math.max lifts to
			// 0 so substring does not throw.
			classPathResourceResolver.addOriginatingDir(resourcePath.substring(0, Math.max(0, resourcePath.lastIndexOf('/'))));
		}
		// Any XmlObject that is not an AbstractJaxbXmlObjectImpl fails here with
		// ClassCastException.
		final AbstractJaxbModelObject modelObject = ((AbstractJaxbXmlObjectImpl) xmlObject).getModelObject();
		final String namespaceURI = modelObject.getQName().getNamespaceURI();
		final URL schemaURL = classPathResourceResolver.resolveResourceByNamespaceURI(namespaceURI);
		if (schemaURL == null)
			throw new XmlObjectValidationException(String.format("No schema found for namespace '%s'.", namespaceURI));
		final SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// The classpath resolver is asked first, so bundled schemas take precedence; the catalog
		// is fetched on each request and consulted only when the classpath gives null.
		schemaFactory.setResourceResolver((type, resourceNamespaceURI, publicId, systemId, baseURI) -> {
			final LSInput input = classPathResourceResolver.resolveResource(type, resourceNamespaceURI, publicId, systemId, baseURI);
			final Catalog catalog = Catalog.getInstance();
			return input != null || catalog == null ? input
					: catalog.newResourceResolver().resolveResource(type, resourceNamespaceURI, publicId, systemId, baseURI);
		});
		try {
			// newSchema compiles the schema, which is when the resolver above is called for its
			// imports and includes.
			final Validator validator = schemaFactory.newSchema(schemaURL).newValidator();
			validator.setErrorHandler(errorHandler);
			// Where the model holds a JAXBElement, that wrapper is marshalled so the element name
			// is known; otherwise the model object itself is.
			validator.validate(new JAXBSource(xmlContext.getJAXBContext(),
					modelObject.getJAXBElement() != null ? modelObject.getJAXBElement() : modelObject));
		} catch (SAXException | IOException | JAXBException e) {
			throw new XmlObjectValidationException(String.format("Cannot validate against '%s' (%s).", schemaURL, e), e);
		}
	}

}
