package com.sellefen.cysafen.impl;

import javax.xml.namespace.QName;

/**
 * Defines a JAXB binding for an element node.
 */
final class JaxbSchemaElementBinding extends JaxbSchemaObjectBinding {

	/**
	 * Adds no state; the element binding chosen when the SCD has no leading '~'.
	 */
	protected JaxbSchemaElementBinding(QName schemaType,
			Class<? extends AbstractJaxbModelObject> jaxbClass) {
		super(schemaType, jaxbClass);
	}

}
