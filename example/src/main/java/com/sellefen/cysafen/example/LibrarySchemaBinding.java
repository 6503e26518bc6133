/*
 * Ties the example library schema to its wrapper classes: it gives the schema's namespace, its
 * classpath resource path and the package of the generated model classes, and lists LibraryImpl
 * and BookImpl as the classes it can build. XmlObjectValidatorImpl pairs such namespaces with
 * resource paths to find schema files.
 */
package com.sellefen.cysafen.example;

import com.sellefen.cysafen.api.ModelObject;
import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.impl.AbstractXmlObjectSchemaBindingImpl;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import cysafen.example.library.Library;

/**
 * The binding of the example library schema.
 */
public final class LibrarySchemaBinding extends AbstractXmlObjectSchemaBindingImpl {

	@Override
	public Package getModelObjectPackage() {
		return Library.class.getPackage();
	}

	@Override
	public String getOriginatingSchemaNamespaceURI() {
		return "urn:cysafen:example:library";
	}

	@Override
	public String getOriginatingSchemaResourcePath() {
		return "library/library.xsd";
	}

	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends XmlObjectNode>[] getFactorableClasses() {
		// A generic array of Class cannot be created directly, hence the raw array and the
		// suppressed warning.
		return new Class[] { LibraryImpl.class, BookImpl.class };
	}

	@Override
	protected XmlObject doWrap(XmlContext xmlContext, Constructor<? extends XmlObject> xmlObjectImplConstructor,
			ModelObject modelObject) throws InstantiationException, IllegalAccessException, InvocationTargetException {
		// The constructor must take the context and the model object in this order, as both
		// wrapper constructors do.
		return xmlObjectImplConstructor.newInstance(xmlContext, modelObject);
	}

}
