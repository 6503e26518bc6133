package com.sellefen.cysafen.impl;

import java.lang.reflect.Field;

import javax.xml.namespace.QName;

/**
 * One JAXB-mapped field of a model class: what it maps to and under which name.
 */
final class JaxbReflectionFieldInfo {

	enum Kind {
		ATTRIBUTE, ELEMENT, VALUE, MIXED, ANY
	}

	private final Field field;
	private final Kind kind;
	private final QName qname;

	JaxbReflectionFieldInfo(Field field, Kind kind, QName qname) {
		this.field = field;
		this.kind = kind;
		this.qname = qname;
	}

	/**
	 * Accessible.
	 */
	Field getField() {
		return field;
	}

	Kind getKind() {
		return kind;
	}

	/**
	 * Null for value text, mixed and any content, whose items carry their own names.
	 */
	QName getQName() {
		return qname;
	}

}
