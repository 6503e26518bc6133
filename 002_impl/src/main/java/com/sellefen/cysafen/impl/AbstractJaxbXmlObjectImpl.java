/*
 * Presents one JAXB model object as an element node, reading its attributes and children by
 * reflection over the JAXB field info of the model class. The constructor stores this wrapper on
 * the model object. The parent is found through the model object's parent and wrapped through
 * XmlContextImpl. Children are built once, in field order, and then cached. The axis code in
 * AbstractXmlObjectNodeImpl locates a node among its siblings with indexOf, so it needs the same
 * child objects on every call.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.easycommons.lang.UncheckedException;
import com.sellefen.easycommons.reflect.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Base class of the XmlObject implementation classes: the element over one JAXB model object.
 * Implementation classes declare a constructor taking (XmlContext, their model class).
 */
public abstract class AbstractJaxbXmlObjectImpl extends AbstractXmlObjectNodeImpl implements XmlObject {

	private final XmlContext xmlContext;
	private final AbstractJaxbModelObject modelObject;
	/**
	 * Built when first asked for.
	 */
	private XmlObjectNode[] children;

	/**
	 * A null model object gets a fresh instance of the implementation class's model class.
	 */
	protected AbstractJaxbXmlObjectImpl(XmlContext xmlContext, AbstractJaxbModelObject modelObject) {
		this.xmlContext = xmlContext;
		this.modelObject = modelObject != null ? modelObject : newModelObject(xmlContext, getClass());
		// Links the model object back to this wrapper, replacing any wrapper it held before.
		this.modelObject.setXmlObject(this);
	}

	private static AbstractJaxbModelObject newModelObject(XmlContext xmlContext, Class<?> xmlObjectImplClass) {
		// The model class is the one recorded in the context's class metadata for this
		// implementation class. That entry must exist before an implementation object is built
		// without a model object.
		final Class<?> modelObjectClass = (Class<?>) xmlContext.getClassMetadata().get(xmlObjectImplClass,
				"implementationClassModelObjectClass");
		try {
			return (AbstractJaxbModelObject) ReflectionHelper.newInstance(modelObjectClass);
		} catch (InvocationTargetException e) {
			// A constructor that throws is rethrown unchecked, with the model class in the
			// message.
			throw new UncheckedException(String.format("Cannot create new instance of class '%s'.", modelObjectClass), e);
		}
	}

	public AbstractJaxbModelObject getModelObject() {
		return modelObject;
	}

	@Override
	public XmlContext getXmlContext() {
		return xmlContext;
	}

	@Override
	QName getQName() {
		return modelObject.getQName();
	}

	@Override
	public XmlObject getXmlObjectParent() {
		final AbstractJaxbModelObject parent = modelObject.getParent();
		// Wraps the adoptive parent if set, otherwise the natural one; a root model object gives
		// null. The casts require the context to be an XmlContextImpl and the parent to wrap as an
		// XmlObject.
		return parent == null ? null : (XmlObject) ((XmlContextImpl) xmlContext).wrap(parent);
	}

	@Override
	public Map<QName, Object> getXmlObjectAttributes() {
		final Map<QName, Object> attributes = new LinkedHashMap<QName, Object>();
		// Map order follows the field order of the reflection info. Only ATTRIBUTE fields with a
		// non-null value go in, so an unset attribute is absent rather than mapped to null.
		for (JaxbReflectionFieldInfo fieldInfo : JaxbReflectionInfo.getReflectionInfo(modelObject.getClass()).getFieldInfos()) {
			final Object value = ReflectionHelper.getFieldValue(modelObject, fieldInfo.getField());
			if (fieldInfo.getKind() == JaxbReflectionFieldInfo.Kind.ATTRIBUTE && value != null)
				attributes.put(fieldInfo.getQName(), value);
		}
		return attributes;
	}

	/**
	 * In document order: the model objects of element fields, the text of value and mixed fields,
	 * and each simple-typed element as an element holding its text.
	 */
	@Override
	public synchronized XmlObjectNode[] getXmlObjectChildren() {
		// Built under the object's lock, so concurrent first calls build a single array. Later
		// calls return that same array.
		if (children == null) {
			final List<XmlObjectNode> nodes = new ArrayList<XmlObjectNode>();
			for (JaxbReflectionFieldInfo fieldInfo : JaxbReflectionInfo.getReflectionInfo(modelObject.getClass()).getFieldInfos()) {
				final Object value = ReflectionHelper.getFieldValue(modelObject, fieldInfo.getField());
				if (value == null || fieldInfo.getKind() == JaxbReflectionFieldInfo.Kind.ATTRIBUTE)
					continue;
				// A list field gives one child per item, and any other value gives one child. A
				// null value or an attribute field gives none.
				for (Object item : value instanceof List<?> ? (List<?>) value : Collections.singletonList(value))
					addChild(nodes, fieldInfo, item);
			}
			children = nodes.toArray(NO_NODES);
		}
		return children;
	}

	private void addChild(List<XmlObjectNode> nodes, JaxbReflectionFieldInfo fieldInfo, Object item) {
		// A JAXBElement is unwrapped only to test its value. Whatever is added keeps the element
		// itself or its name.
		final Object value = item instanceof JAXBElement<?> ? ((JAXBElement<?>) item).getValue() : item;
		// Branch order matters. Model objects are wrapped first, even inside a MIXED or VALUE
		// field. VALUE items and String items of MIXED fields become text nodes. Other
		// JAXBElements become simple elements named by the JAXBElement, and the remaining ELEMENT
		// field values become simple elements named by the field.
		if (value instanceof AbstractJaxbModelObject)
			nodes.add(((XmlContextImpl) xmlContext).wrap(item));
		else if (fieldInfo.getKind() == JaxbReflectionFieldInfo.Kind.VALUE
				|| fieldInfo.getKind() == JaxbReflectionFieldInfo.Kind.MIXED && item instanceof String)
			nodes.add(new XmlObjectTextImpl(this, String.valueOf(item)));
		else if (item instanceof JAXBElement<?>)
			nodes.add(new XmlObjectSimpleElementImpl(new AttributeModelObject(this, ((JAXBElement<?>) item).getName(), value)));
		else if (fieldInfo.getKind() == JaxbReflectionFieldInfo.Kind.ELEMENT)
			nodes.add(new XmlObjectSimpleElementImpl(new AttributeModelObject(this, fieldInfo.getQName(), value)));
		// DOM content of any fields has no node.
	}

}
