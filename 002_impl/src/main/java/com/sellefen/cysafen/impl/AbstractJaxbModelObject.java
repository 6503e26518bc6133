package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.ModelObject;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.easycommons.reflect.ReflectionHelper;

import java.beans.Introspector;
import java.net.URI;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.namespace.QName;

/**
 * Superclass of the JAXB model classes (set by the xjc bindings of a schema). Its own state is
 * transient, so invisible to JAXB: the XmlObject wrapping this model object, its parents, base URI and
 * JAXBElement.
 */
@XmlTransient
public abstract class AbstractJaxbModelObject implements ModelObject {

	private static final String DEFAULT_NAME = "##default";

	private transient XmlObject xmlObject;
	private transient AbstractJaxbModelObject naturalParent;
	private transient AbstractJaxbModelObject adoptiveParent;
	private transient URI baseURI;
	private transient JAXBElement<?> jaxbElement;

	/**
	 * The element name: from the JAXBElement, else from @XmlRootElement, else the name under which
	 * the parent holds this object; null when none of them tells.
	 */
	public QName getQName() {
		if (jaxbElement != null)
			return jaxbElement.getName();
		final XmlRootElement rootElement = getClass().getAnnotation(XmlRootElement.class);
		if (rootElement != null)
			return new QName(
					DEFAULT_NAME.equals(rootElement.namespace()) ? JaxbReflectionInfo.getSchemaNamespaceURI(getClass())
							: rootElement.namespace(),
					DEFAULT_NAME.equals(rootElement.name()) ? Introspector.decapitalize(getClass().getSimpleName())
							: rootElement.name());
		final AbstractJaxbModelObject parent = getParent();
		if (parent != null)
			for (JaxbReflectionFieldInfo fieldInfo : JaxbReflectionInfo.getReflectionInfo(parent.getClass()).getFieldInfos()) {
				final Object value = ReflectionHelper.getFieldValue(parent, fieldInfo.getField());
				if (value == this || value instanceof List<?> && ((List<?>) value).stream().anyMatch(item -> item == this))
					return fieldInfo.getQName();
			}
		return null;
	}

	/**
	 * The adoptive parent when set, else the natural one.
	 */
	AbstractJaxbModelObject getParent() {
		return adoptiveParent != null ? adoptiveParent : naturalParent;
	}

	XmlObject getXmlObject() {
		return xmlObject;
	}

	void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}

	public URI getBaseURI() {
		return baseURI;
	}

	public void setBaseURI(URI baseURI) {
		this.baseURI = baseURI;
	}

	public JAXBElement<?> getJAXBElement() {
		return jaxbElement;
	}

	public void setJaxbElement(JAXBElement<?> jaxbElement) {
		this.jaxbElement = jaxbElement;
	}

	public void setNaturalParent(AbstractJaxbModelObject naturalParent) {
		this.naturalParent = naturalParent;
	}

	public void setAdoptiveParent(AbstractJaxbModelObject adoptiveParent) {
		this.adoptiveParent = adoptiveParent;
	}

	/**
	 * JAXB callback: the object that holds this one becomes its natural parent.
	 */
	void afterUnmarshal(Unmarshaller unmarshaller, Object parent) {
		if (parent instanceof AbstractJaxbModelObject)
			naturalParent = (AbstractJaxbModelObject) parent;
	}

}
