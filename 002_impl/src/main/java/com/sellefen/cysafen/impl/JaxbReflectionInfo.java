/*
 * Builds, once per class, the ordered list of JAXB field mappings and keeps it in a static cache.
 * getReflectionInfo looks a class up, or builds it under a class-wide lock. The constructor first
 * copies the superclass's list, recursing through getReflectionInfo so each ancestor is built
 * once, then maps each declared field that survives the filters. newFieldInfo picks the kind from
 * the field's annotations, and newQName resolves "##default" names against the field name and the
 * package's @XmlSchema. Entries are never removed from the cache.
 */
package com.sellefen.cysafen.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlValue;
import javax.xml.namespace.QName;

/**
 * The JAXB-mapped fields of a model class, superclass fields first, each in declaration order.
 * Fields of @XmlTransient classes, static, transient and @XmlTransient fields are left out.
 */
final class JaxbReflectionInfo {

	/**
	 * The value that JAXB's name and namespace annotation elements carry when left unset; matching
	 * it switches to the field name or to the schema namespace.
	 */
	private static final String DEFAULT_NAME = "##default";
	/**
	 * Guarded by the synchronized getReflectionInfo; Java monitors are reentrant, so a constructor
	 * may call back into it for the superclass while the lock is held.
	 */
	private static final Map<Class<?>, JaxbReflectionInfo> REFLECTION_INFOS_BY_CLASS = new HashMap<Class<?>, JaxbReflectionInfo>();

	private final List<JaxbReflectionFieldInfo> fieldInfos = new ArrayList<JaxbReflectionFieldInfo>();

	private JaxbReflectionInfo(Class<?> cls) {
		// Inherited fields go in before the class's own. The @XmlTransient check comes after this,
		// so a transient class still passes on its superclass's fields.
		if (cls.getSuperclass() != null)
			fieldInfos.addAll(getReflectionInfo(cls.getSuperclass()).getFieldInfos());
		if (cls.isAnnotationPresent(XmlTransient.class))
			return;
		for (Field field : cls.getDeclaredFields()) {
			// Fields carrying @XmlAnyAttribute are skipped here as well and get no field info at
			// all.
			if (Modifier.isStatic(field.getModifiers()) || Modifier.isTransient(field.getModifiers()) || field.isSynthetic()
					|| field.isAnnotationPresent(XmlTransient.class) || field.isAnnotationPresent(XmlAnyAttribute.class))
				continue;
			// Lets callers of getField read and write private fields later without further access
			// checks.
			field.setAccessible(true);
			fieldInfos.add(newFieldInfo(field));
		}
	}

	/**
	 * Callers asking for the same class get the same instance, built on the first call.
	 */
	static synchronized JaxbReflectionInfo getReflectionInfo(Class<?> cls) {
		JaxbReflectionInfo reflectionInfo = REFLECTION_INFOS_BY_CLASS.get(cls);
		if (reflectionInfo == null) {
			reflectionInfo = new JaxbReflectionInfo(cls);
			REFLECTION_INFOS_BY_CLASS.put(cls, reflectionInfo);
		}
		return reflectionInfo;
	}

	List<JaxbReflectionFieldInfo> getFieldInfos() {
		// A read-only view; the list is only filled while the constructor runs.
		return Collections.unmodifiableList(fieldInfos);
	}

	/**
	 * The namespace of the @XmlSchema of the class's package, "" without one.
	 */
	static String getSchemaNamespaceURI(Class<?> cls) {
		final XmlSchema xmlSchema = cls.getPackage().getAnnotation(XmlSchema.class);
		return xmlSchema == null ? "" : xmlSchema.namespace();
	}

	private static JaxbReflectionFieldInfo newFieldInfo(Field field) {
		final XmlSchema xmlSchema = field.getDeclaringClass().getPackage().getAnnotation(XmlSchema.class);
		final XmlAttribute xmlAttribute = field.getAnnotation(XmlAttribute.class);
		if (xmlAttribute != null)
			return new JaxbReflectionFieldInfo(field, JaxbReflectionFieldInfo.Kind.ATTRIBUTE, newQName(field,
					xmlAttribute.namespace(), xmlAttribute.name(), xmlSchema != null && xmlSchema.attributeFormDefault() == XmlNsForm.QUALIFIED));
		if (field.isAnnotationPresent(XmlValue.class))
			return new JaxbReflectionFieldInfo(field, JaxbReflectionFieldInfo.Kind.VALUE, null);
		if (field.isAnnotationPresent(XmlMixed.class))
			return new JaxbReflectionFieldInfo(field, JaxbReflectionFieldInfo.Kind.MIXED, null);
		if (field.isAnnotationPresent(XmlAnyElement.class))
			return new JaxbReflectionFieldInfo(field, JaxbReflectionFieldInfo.Kind.ANY, null);
		final XmlElement xmlElement = field.getAnnotation(XmlElement.class);
		return new JaxbReflectionFieldInfo(field, JaxbReflectionFieldInfo.Kind.ELEMENT, newQName(field,
				xmlElement == null ? DEFAULT_NAME : xmlElement.namespace(), xmlElement == null ? DEFAULT_NAME : xmlElement.name(),
				xmlSchema != null && xmlSchema.elementFormDefault() == XmlNsForm.QUALIFIED));
	}

	/**
	 * An explicit namespace is kept as given, including "". Only "##default" falls back, either to
	 * the schema namespace or to "" depending on qualifiedByDefault.
	 */
	private static QName newQName(Field field, String namespace, String name, boolean qualifiedByDefault) {
		return new QName(
				DEFAULT_NAME.equals(namespace) ? (qualifiedByDefault ? getSchemaNamespaceURI(field.getDeclaringClass()) : "") : namespace,
				DEFAULT_NAME.equals(name) ? field.getName() : name);
	}

}
