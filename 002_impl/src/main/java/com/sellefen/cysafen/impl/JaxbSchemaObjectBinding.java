package com.sellefen.cysafen.impl;

import javax.xml.namespace.QName;

/**
 * A JaxbObjectBinding contains runtime information about how a JAXB object
 * looks like in a schema. This class is abstract because both elements and
 * types needs their own class binding implementation.
 */
abstract class JaxbSchemaObjectBinding {

	/**
	 * Immutable once built. JaxbSchemaBinding indexes each binding by this QName and by jaxbClass,
	 * so a duplicate of either replaces the earlier entry.
	 */
	private final QName schemaType;
	private final Class<? extends AbstractJaxbModelObject> jaxbClass;

	protected JaxbSchemaObjectBinding(QName schemaType,
			Class<? extends AbstractJaxbModelObject> jaxbClass) {
		this.schemaType = schemaType;
		this.jaxbClass = jaxbClass;
	}

	public final QName getSchemaType() {
		return this.schemaType;
	}

	public final Class<? extends AbstractJaxbModelObject> getJaxbClass() {
		return this.jaxbClass;
	}

}
