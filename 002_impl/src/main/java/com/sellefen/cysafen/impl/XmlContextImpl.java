/*
 * Builds one context from every XmlObjectSchemaBinding found through ServiceLoader. It keeps the
 * bindings in load order, joins their model packages into a single JAXBContext, and stores each
 * implementation class's constructor, model class and QName constants in ClassMetadata. Readers
 * and validators receive this context. The XPath and XQuery evaluators all share the one Saxon
 * Configuration, and with it one name pool. wrap turns unmarshalled model objects into nodes by
 * asking the bindings in load order.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectSchemaBinding;
import com.sellefen.cysafen.api.XmlObjectValidator;
import com.sellefen.cysafen.api.XmlObjectXPathEvaluator;
import com.sellefen.cysafen.api.XmlObjectXQueryEvaluator;
import com.sellefen.cysafen.api.XmlObjectXQueryValidator;
import com.sellefen.cysafen.api.analysis.ClassMetadata;
import com.sellefen.easycommons.lang.UncheckedException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ServiceLoader;
import java.util.StringJoiner;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.namespace.QName;

import net.sf.saxon.Configuration;

/**
 * The context over the schema bindings registered for java.util.ServiceLoader: one JAXBContext over
 * their model packages, one Saxon Configuration.
 */
public final class XmlContextImpl implements XmlContext {

	private final List<XmlObjectSchemaBinding> schemaBindings = new ArrayList<XmlObjectSchemaBinding>();
	private final ClassMetadata classMetadata = new ClassMetadata();
	private final Configuration configuration = new Configuration();
	private final JAXBContext jaxbContext;

	public XmlContextImpl() {
		// Builds the colon-separated context path that JAXBContext.newInstance(String,
		// ClassLoader) takes; two bindings give "a.b:c.d".
		final StringJoiner modelObjectPackages = new StringJoiner(":");
		for (XmlObjectSchemaBinding schemaBinding : ServiceLoader.load(XmlObjectSchemaBinding.class)) {
			schemaBindings.add(schemaBinding);
			modelObjectPackages.add(schemaBinding.getModelObjectPackage().getName());
			for (Class<? extends XmlObjectNode> implementationClass : schemaBinding.getFactorableClasses())
				putImplementationClassMetadata(implementationClass);
		}
		try {
			// Loads with this class's class loader. A JAXBException becomes an UncheckedException,
			// so no context object is built.
			jaxbContext = JAXBContext.newInstance(modelObjectPackages.toString(), getClass().getClassLoader());
		} catch (JAXBException e) {
			throw new UncheckedException("Cannot create the JAXB context of the schema bindings.", e);
		}
	}

	private void putImplementationClassMetadata(Class<? extends XmlObjectNode> implementationClass) {
		// Only a constructor with exactly two parameters, the first of type XmlContext, is
		// recorded; its second parameter type is stored as the model object class.
		for (Constructor<?> constructor : implementationClass.getDeclaredConstructors()) {
			final Class<?>[] parameterTypes = constructor.getParameterTypes();
			if (parameterTypes.length == 2 && parameterTypes[0] == XmlContext.class) {
				classMetadata.put(implementationClass, "implementationClassConstructor", constructor);
				classMetadata.put(implementationClass, "implementationClassModelObjectClass", parameterTypes[1]);
			}
		}
		// Records the value of each static final field of type QName; field.get(null) works
		// because the fields are static.
		for (Field field : implementationClass.getDeclaredFields())
			if (Modifier.isStatic(field.getModifiers()) && Modifier.isFinal(field.getModifiers()) && field.getType() == QName.class)
				try {
					field.setAccessible(true);
					classMetadata.put(implementationClass, "implementationClassConstantQName", field.get(null));
				} catch (IllegalAccessException e) {
					throw new UncheckedException(e);
				}
	}

	@Override
	public XmlObjectReader createReader() {
		return new XmlObjectReaderImpl(this);
	}

	@Override
	public XmlObjectValidator createValidator() {
		return new XmlObjectValidatorImpl(this);
	}

	@Override
	public XmlObjectXPathEvaluator createXPathEvaluator() {
		// Every evaluator gets the same configuration, so names allocated in one are known to the
		// others.
		return new XmlObjectXPathEvaluatorImpl(configuration);
	}

	@Override
	public XmlObjectXQueryEvaluator createXQueryEvaluator() {
		return new XmlObjectXQueryEvaluatorImpl(configuration);
	}

	@Override
	public XmlObjectXQueryValidator createXQueryValidator() {
		// The validator runs on a new XQuery evaluator over the shared configuration.
		return new XmlObjectXQueryValidatorImpl(createXQueryEvaluator());
	}

	@Override
	public ClassMetadata getClassMetadata() {
		return classMetadata;
	}

	List<XmlObjectSchemaBinding> getSchemaBindings() {
		return Collections.unmodifiableList(schemaBindings);
	}

	JAXBContext getJAXBContext() {
		return jaxbContext;
	}

	/**
	 * The XmlObject of a model object, or of the value of a JAXBElement (which the model object then
	 * keeps): the one it already has, else a new one from the binding that can wrap it.
	 */
	XmlObjectNode wrap(Object object) {
		// A JAXBElement is unwrapped to its value. A value that is not an AbstractJaxbModelObject
		// fails the cast with ClassCastException.
		final Object value = object instanceof JAXBElement<?> ? ((JAXBElement<?>) object).getValue() : object;
		final AbstractJaxbModelObject modelObject = (AbstractJaxbModelObject) value;
		// A model object that is already wrapped returns its existing node, so repeated calls give
		// the identical node.
		if (modelObject.getXmlObject() != null)
			return modelObject.getXmlObject();
		// The element is stored before any binding sees the object, so the model keeps the
		// JAXBElement the bindings were offered.
		if (object instanceof JAXBElement<?>)
			modelObject.setJaxbElement((JAXBElement<?>) object);
		// The first binding, in load order, whose canWrap accepts the original object does the
		// wrapping.
		for (XmlObjectSchemaBinding schemaBinding : schemaBindings)
			if (schemaBinding.canWrap(object))
				return schemaBinding.wrap(this, object);
		// With no matching binding this throws UncheckedException, which XmlObjectReaderImpl
		// reports as a read failure.
		throw new UncheckedException(String.format("No schema binding can wrap object of class '%s'.", value.getClass().getName()));
	}

}
