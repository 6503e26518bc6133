package com.sellefen.cysafen.impl;

import com.sellefen.easycommons.lang.UncheckedException;
import com.sellefen.easycommons.reflect.ReflectionHelper;

import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import org.w3c.dom.Element;

/**
 * Deep-copies JAXB model object graphs. Each duplicate or duplicateAs call uses its own instance,
 * so the identity map only spans one copy operation.
 */
public final class JaxbDuplicator {
	/**
	 * Whether or not shallow type morphing is allowed.
	 */
	private final boolean allowTypeMorphing;
	/**
	 * Map to keep track of duplicated objects, in order to avoid carbon copies.
	 */
	private final IdentityHashMap<AbstractJaxbModelObject,AbstractJaxbModelObject> alreadyDuplicatedMap;
	
	private JaxbDuplicator(boolean allowTypeMorphing) {
		this.allowTypeMorphing = allowTypeMorphing;
		this.alreadyDuplicatedMap = new IdentityHashMap<AbstractJaxbModelObject,AbstractJaxbModelObject>();
	}
	
	/**
	 * Duplicates this {@code AbstractJaxbModelObject} source object.
	 * 
	 * @return the eponymous {@code AbstractJaxbModelObject} duplicate object.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractJaxbModelObject> T duplicate(T originalObject) {
		// The copy has the runtime class of the original, not just the static type T.
		return (T) duplicateAs(originalObject, originalObject.getClass());
	}
	
	/**
	 * Duplicates the source object as an instance of the declared target class.
	 * @return the duplicate {@code AbstractJaxbModelObject} object, of type {@code targetClass}.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends AbstractJaxbModelObject> T duplicateAs(AbstractJaxbModelObject originalObject, Class<T> targetClass) {
		
		// This is the only constructor call, so type morphing is always enabled.
		final JaxbDuplicator jaxbDuplicator = new JaxbDuplicator(true);
		
		return (T) jaxbDuplicator.doDuplicateModelObject(originalObject, targetClass);
	}

	/**
	 * Informs whether the object passed as an argument can safely be considered
	 * as immutable, respectively independently of its actual class.
	 * <p>
	 * Currently, identified as immutable are objects which exactly match the
	 * following criteria:
	 * 
	 * <ul>
	 * <li>derived classes of {@code java.lang.Number}, including primitive
	 * wrappers
	 * <li>{@code java.lang.Boolean}
	 * <li>derived classes of {@code java.lang.Enum}.
	 * </ul>
	 * 
	 * @param object
	 *            the (non-null) object to examine
	 * @return true significates that is safe to treat this object as immutable
	 */
	private static boolean isImmutableObject(Object object) {

		// Such values are shared between original and copy instead of being copied.
		if (object instanceof Number)
			return true;
		else if (object instanceof Boolean)
			return true;
		else if (object instanceof Enum<?>)
			return true;

		return false;
	}

	/**
	 * The actual duplication workhorse.
	 * 
	 * @param originalObject
	 *            the object to duplicate.
	 */
	@SuppressWarnings("unchecked")
	private Object doDuplicate(Object originalObject) {

		// Null and immutable values are returned as is, and any type not listed below throws.
		// Model objects go through the identity map, so shared references stay shared in the copy.
		if (originalObject == null)
			return null;
		else if (isImmutableObject(originalObject))
			return originalObject;
		else if (originalObject instanceof AbstractJaxbModelObject)
			return doDuplicateModelObject((AbstractJaxbModelObject) originalObject);
		else if (originalObject instanceof List<?>)
			return doDuplicateList((List<Object>) originalObject);
		else if (originalObject instanceof Map<?, ?>)
			return doDuplicateMap((Map<Object, Object>) originalObject);
		else if (originalObject instanceof Set<?>)
			return doDuplicateSet((Set<Object>) originalObject);
		else if (originalObject instanceof JAXBElement<?>)
			return doDuplicateJAXBElement((JAXBElement<?>) originalObject);
		else if (originalObject instanceof QName)
			return doDuplicateQName((QName) originalObject);
		else if (originalObject instanceof String)
			return doDuplicateString((String) originalObject);
		else if (originalObject instanceof Element)
			// Deep clone; the copy belongs to the same owner document but has no parent.
			return ((Element) originalObject).cloneNode(true);
		else
			throw new UncheckedException(String.format("Cannot duplicate object of class '%s'.", originalObject.getClass().getSimpleName()));
	}

	/**
	 * Duplicates a {@code QName}.
	 * 
	 * @param originalObject
	 *            the source {@code QName} object.
	 * @return the eponymous, equals but not same {@code QName} object.
	 */
	private QName doDuplicateQName(QName originalObject) {

		// No real duplication here, since QName behaves as an immutable:

		return new QName(originalObject.getNamespaceURI(), originalObject.getLocalPart(), originalObject.getPrefix());
	}

	/**
	 * Duplicates a {@code String}.
	 * 
	 * @param originalObject
	 *            the source {@code String} object.
	 * @return the eponymous, equals but not same {@code String} object.
	 */
	private String doDuplicateString(String originalObject) {

		// Again, duplication is simplified by the immutable status:

		return new String(originalObject);
	}

	/**
	 * Duplicates a generic list by duplicating its contents.
	 * 
	 * @param originalObject
	 *            the source list.
	 * @return a list, of the same vintage, containing copies equals elements
	 *         of those of the source list.
	 */
	@SuppressWarnings("unchecked")
	private List<?> doDuplicateList(List<Object> originalObject) {
		
		List<Object> duplicateObject;
		
		try {
			// The copy has the same runtime class as the source list, and elements keep their
			// order.
			duplicateObject = (List<Object>)ReflectionHelper.newInstance(originalObject.getClass());
		} catch (InvocationTargetException e) {
			throw new UncheckedException("Cannot duplicate list.");
		}

		for (Object element : originalObject) {
			Object duplicateElement = doDuplicate(element);
			duplicateObject.add(duplicateElement);
		}

		return duplicateObject;
	}

	/**
	 * Duplicates a generic set by duplicating its contents.
	 * 
	 * @param originalObject
	 *            the source set.
	 * @return a set, of the same vintage, containing copies of the source set
	 *         elements.
	 */
	@SuppressWarnings("unchecked")
	private Set<?> doDuplicateSet(Set<Object> originalObject) {

		Set<Object> duplicateObject;
		
		try {
			duplicateObject = (Set<Object>)ReflectionHelper.newInstance(originalObject.getClass());
		} catch (InvocationTargetException e) {
			throw new UncheckedException("Cannot duplicate set.");
		}

		for (Object element : originalObject) {
			Object duplicateElement = doDuplicate(element);
			duplicateObject.add(duplicateElement);
		}

		return duplicateObject;
	}

	/**
	 * Duplicates a generic map by duplicating its entries.
	 * 
	 * @param originalObject
	 *            the source map.
	 * @return a map, of the same vintage, containing entries for which keys
	 *         and values are copies of those of the source map.
	 */
	@SuppressWarnings("unchecked")
	private Map<?, ?> doDuplicateMap(Map<Object,Object> originalObject) {

		Map<Object,Object> duplicateObject;
		
		try {
			duplicateObject = (Map<Object,Object>) ReflectionHelper.newInstance(originalObject.getClass());
		} catch (InvocationTargetException e) {
			throw new UncheckedException("Cannot duplicate map.");
		}

		for(Map.Entry<Object,Object> entry : originalObject.entrySet()) {
			// Keys are duplicated too, so the copy shares only immutable key objects with the
			// source.
			duplicateObject.put(doDuplicate(entry.getKey()), doDuplicate(entry.getValue()));
		}

		return duplicateObject;
	}

	/**
	 * Duplicates a JAXB element, by duplicating the embedded value and
	 * keeping its name, declared type and scope.
	 * 
	 * @param originalObject
	 *            the source {@code JAXBElement} object.
	 * @return the duplicate {@code JAXBElement} object.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private JAXBElement<?> doDuplicateJAXBElement(JAXBElement<?> originalObject) {
		if (originalObject == null) {
			return null;
		}
		Object copyObject = doDuplicate(originalObject.getValue());
		// The raw constructor is used because the wildcard declared type cannot be passed typed.
		// Name, declared type and scope are shared; only the value is copied.
		return new JAXBElement(originalObject.getName(),
				originalObject.getDeclaredType(), originalObject.getScope(),
				copyObject);
	}

	/**
	 * Duplicates a {@code AbstractJaxbModelObject} original object, using
	 * reflection to read covertly the internal fields, and instantiating
	 * a new instance of the same class in which appropriated field values
	 * are injected.
	 * 
	 * @param originalModelObject
	 *            the original {@code AbstractJaxbModelObject} objet.
	 * @return the eponymous newly instantiated duplicate object.
	 */
	private AbstractJaxbModelObject doDuplicateModelObject(AbstractJaxbModelObject originalModelObject) {
		return doDuplicateModelObject(originalModelObject, originalModelObject.getClass());
	}

	/**
	 * Copies the fields described for the original's class into a new targetClass instance, then
	 * detaches the copy: no XmlObject and no parents.
	 */
	private AbstractJaxbModelObject doDuplicateModelObject(AbstractJaxbModelObject originalModelObject, Class<? extends AbstractJaxbModelObject> targetClass) {

		// Identity, not equals: the same original reached twice yields one copy, while two equal
		// originals yield two.
		if (alreadyDuplicatedMap.containsKey(originalModelObject))
			return alreadyDuplicatedMap.get(originalModelObject);

		final Class<? extends AbstractJaxbModelObject> originalClass = originalModelObject.getClass();

		AbstractJaxbModelObject duplicateModelObject;

		try {
			duplicateModelObject = ReflectionHelper.newInstance(targetClass);
		} catch (InvocationTargetException e) {
			throw new UncheckedException(String.format("Cannot create new instance of class '%s' (InvocationTargetException).", targetClass
					.getSimpleName()), e);
		}

		// Registered before the fields are copied, so cycles such as the embedded JAXBElement
		// pointing back at its owner resolve to this partly built copy instead of recursing
		// forever.
		alreadyDuplicatedMap.put(originalModelObject, duplicateModelObject);

		// Weave all relevant fields from original into duplicate :
		JaxbReflectionInfo reflectionInfo = JaxbReflectionInfo.getReflectionInfo(originalClass);

		// The field list comes from the original class even when targetClass differs.
		for (JaxbReflectionFieldInfo fieldInfo : reflectionInfo.getFieldInfos()) {

			Object originalValue = ReflectionHelper.getFieldValue(originalModelObject, fieldInfo.getField());

			Object duplicateValue = doDuplicate(originalValue);

			try {
				fieldInfo.getField().set(duplicateModelObject, duplicateValue);
			} catch (IllegalArgumentException e) {
				// With morphing, a field the target class cannot take is skipped and keeps the
				// value the new instance was constructed with.
				if (!allowTypeMorphing)
					throw new UncheckedException(String.format("Cannot set reflectively value of field '%s' on class '%s' (IllegalArgumentException).", fieldInfo.getField().getName(), targetClass.getSimpleName()), e);
			} catch (IllegalAccessException e) {
				if (!allowTypeMorphing)
					throw new UncheckedException(String.format("Cannot set reflectively value of field '%s' on class '%s' (IllegalAccessException).", fieldInfo.getField().getName(), targetClass.getSimpleName()), e);
			}
		}

		// Unset the Impl :
		duplicateModelObject.setXmlObject(null);

		// Duplicate the URI, if set :
		String originalURIStr = originalModelObject.getBaseURI() == null ? null : String.valueOf(originalModelObject.getBaseURI());
		if (originalURIStr != null) {

			try {
				// The URI is rebuilt from its string form rather than shared.
				duplicateModelObject.setBaseURI(new URI(originalURIStr));
			} catch (URISyntaxException e) {
				throw new UncheckedException(String.format("Cannot duplicate URI '%s'.", originalURIStr));
			}
		}

		// Duplicate the embedded JAXBElement, if referenced. Its value is this
		// original object, which maps to the duplicate already registered.
		JAXBElement<?> originalJAXBElement = originalModelObject.getJAXBElement();
		if (originalJAXBElement != null) {
			assert originalJAXBElement.getValue() == originalModelObject;
			// Relies on the map entry added above, so the copied element wraps this duplicate.
			duplicateModelObject.setJaxbElement(doDuplicateJAXBElement(originalJAXBElement));
		}

		duplicateModelObject.setNaturalParent(null); // this is a detached
														// element, it is thus
														// bound to have no
														// parent
		duplicateModelObject.setAdoptiveParent(null); // ditto...

		return duplicateModelObject;
	}
}
