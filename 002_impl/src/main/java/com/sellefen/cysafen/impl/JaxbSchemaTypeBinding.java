package com.sellefen.cysafen.impl;

import javax.xml.namespace.QName;

/**
 * Defines a JAXB binding for a named complexType.
 */
final class JaxbSchemaTypeBinding extends JaxbSchemaObjectBinding {

	/**
	 * Adds no state; the type binding chosen when the SCD starts with '~'.
	 */
	protected JaxbSchemaTypeBinding(QName schemaType,
			Class<? extends AbstractJaxbModelObject> jaxbClass) {
		super(schemaType, jaxbClass);
	}

}
