package com.sellefen.cysafen.api;

/**
 * Binds one schema, its JAXB model package and its XmlObject implementation classes. Bindings are
 * found with java.util.ServiceLoader.
 */
public interface XmlObjectSchemaBinding {

	Package getModelObjectPackage();

	String getOriginatingSchemaNamespaceURI();

	/**
	 * The classpath path of the schema, e.g. "library/library.xsd".
	 */
	String getOriginatingSchemaResourcePath();

	Class<? extends XmlObjectNode>[] getFactorableClasses();

	boolean canWrap(Object object);

	<X extends XmlObjectNode> X wrap(XmlContext xmlContext, Class<X> xmlObjectImplClass, Object object);

	XmlObjectNode wrap(XmlContext xmlContext, Object object);

	<X extends XmlObjectNode> X create(XmlContext xmlContext, Class<X> xmlObjectImplClass);

}
