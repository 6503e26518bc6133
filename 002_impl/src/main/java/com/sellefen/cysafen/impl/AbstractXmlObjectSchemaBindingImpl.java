/*
 * Maps JAXB model objects, given directly or inside a JAXBElement, to XmlObjectNode wrapper
 * implementations chosen from the subclass's factorable classes. The one-argument wrap finds
 * candidate wrapper classes by the model object class each one has registered, and caches them per
 * model object class in the context's ClassMetadata. When there are several candidates, it narrows
 * them by element binding or by a constant QName. The typed wrap then fetches the chosen class's
 * registered constructor from ClassMetadata and hands it to the subclass's doWrap; create reuses
 * that path with a null object.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.ModelObject;
import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectSchemaBinding;
import com.sellefen.cysafen.api.analysis.ClassMetadata;
import com.sellefen.easycommons.lang.UncheckedException;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

/**
 * Abstract base class for an {@code XmlObjectSchemaBinding} implementation.
 * <p>
 * Subclasses must implement:
 * <ul>
 * <li>{@link #getModelObjectPackage()}
 * <li>{@link #getFactorableClasses()}.
 * <li>{@link #doWrap(XmlContext, Constructor, ModelObject)}
 * </ul>
 * <p>
 * Implementation classes are looked up through the
 * {@link XmlContext#getClassMetadata()} object.
 */
public abstract class AbstractXmlObjectSchemaBindingImpl implements XmlObjectSchemaBinding {

	// The JAXB binding of the originating schema namespace.
	private final JaxbSchemaBinding jaxbSchemaBinding;

	/**
	 * Constructor.
	 */
	protected AbstractXmlObjectSchemaBindingImpl() {
		// The subclass's getOriginatingSchemaNamespaceURI runs here, before the subclass's own
		// constructor body, so it must not depend on subclass instance fields.
		this.jaxbSchemaBinding = JaxbSchemaBinding.getJaxbSchemaBindings().get(getOriginatingSchemaNamespaceURI());
	}

	@Override
	public abstract Package getModelObjectPackage();

	/**
	 * The package match is exact, so a model object from a subpackage of getModelObjectPackage()
	 * is not wrappable by this binding; any other object, including null, gives false.
	 */
	@Override
	public final boolean canWrap(Object object) {

		if (object instanceof JAXBElement<?>)
			return ((JAXBElement<?>) object).getValue().getClass().getPackage().equals(getModelObjectPackage());
		else if (object instanceof ModelObject)
			return object.getClass().getPackage().equals(getModelObjectPackage());
		else
			return false;
	}

	/**
	 * Actual wrapping implementation as specific to an {@code
	 * XmlObjectSchemaBinding} implementation, independently of the type of the
	 * wrapped {@code ModelObject}-derivative object.
	 * 
	 * @param xmlContext
	 *            the {@code xmlContext} wrap context.
	 * @param xmlObjectImplConstructor
	 *            the constructor for the target implementation
	 *            {@code XmlObject} class.
	 * @param modelObject
	 *            the object to wrap.
	 * @return the corresponding {@code XmlObject} wrapper instance.
	 */
	protected abstract XmlObject doWrap(XmlContext xmlContext, Constructor<? extends XmlObject> xmlObjectImplConstructor,
			ModelObject modelObject) throws InstantiationException, IllegalAccessException, InvocationTargetException;

	@Override
	public final <X extends XmlObjectNode> X wrap(XmlContext xmlContext, Class<X> xmlObjectImplClass, Object obj) {
		// Callers must pass an implementation class derived from AbstractJaxbXmlObjectImpl; this
		// is checked only when assertions are enabled.
		assert AbstractJaxbXmlObjectImpl.class.isAssignableFrom(xmlObjectImplClass);

		// Stays null when obj is null, which is how create reaches doWrap without a model object.
		ModelObject modelObject = null;

		// An unsupported type fails here, outside the try, so its message is not rewrapped as a
		// wrapping problem.
		if (obj != null)
			if (obj instanceof ModelObject)
				modelObject = (ModelObject) obj;
			else if (obj instanceof JAXBElement<?>)
				modelObject = (ModelObject) ((JAXBElement<?>) obj).getValue();
			else
				throw new UncheckedException(String.format("Do not know how to wrap object of class '%s'.", obj.getClass().getSimpleName()));
		try {
			// A ModelObject that is not an AbstractJaxbModelObject fails this cast, and the
			// ClassCastException is rewrapped below.
			AbstractJaxbModelObject ajo = (AbstractJaxbModelObject) modelObject;

			// The constructor is looked up per implementation class in the context's ClassMetadata
			// under this key, not by reflection on xmlObjectImplClass.
			@SuppressWarnings("unchecked")
			Constructor<? extends XmlObject> constructor = (Constructor<? extends XmlObject>) xmlContext.getClassMetadata().get(
					xmlObjectImplClass, "implementationClassConstructor");
			// Lets doWrap invoke non-public constructors.
			constructor.setAccessible(true);

			// The cast checks that what doWrap returned really is an instance of the requested
			// class; if not, the ClassCastException is rewrapped below.
			return xmlObjectImplClass.cast(doWrap(xmlContext, constructor, ajo));
		} catch (Exception e) {
			// Any checked or unchecked failure from the lookup, from doWrap or from the casts
			// surfaces as UncheckedException with its cause attached.
			throw new UncheckedException("Problem while wrapping class", e);
		}
	}

	/**
	 * Candidates are computed once per model object class and stored in the context's
	 * ClassMetadata, so later calls with the same context reuse that array and never re-read
	 * getFactorableClasses.
	 */
	@SuppressWarnings("unchecked")
	private Class<? extends XmlObjectNode>[] findXmlObjectImplClassesByModelObjectClass(
			XmlContext xmlContext, Class<? extends ModelObject> modelObjectClass) {

		// Loading in memory on-demand, then caching :
		if (!xmlContext.getClassMetadata().has(modelObjectClass, "implementationClassesMetadata"))
			xmlContext.getClassMetadata().put(modelObjectClass, "implementationClassesMetadata",
					doFindXmlObjectImplClassesByModelObjectClass(xmlContext, modelObjectClass));

		return (Class<? extends XmlObjectNode>[]) xmlContext.getClassMetadata().get(modelObjectClass,
				"implementationClassesMetadata");
	}

	@SuppressWarnings("unchecked")
	private Class<? extends XmlObjectNode>[] doFindXmlObjectImplClassesByModelObjectClass(
			XmlContext xmlContext, 
			Class<? extends ModelObject> modelObjectClass) {

		List<Class<? extends XmlObjectNode>> result = new ArrayList<Class<? extends XmlObjectNode>>();

		for (Class<? extends XmlObjectNode> implClass : getFactorableClasses()) {

			// Each factorable class must have its model object class registered under this key.
			Class<? extends ModelObject> moc = (Class<? extends ModelObject>) xmlContext.getClassMetadata().get(
					implClass, "implementationClassModelObjectClass");

			// Assignability lets an implementation registered for a supertype serve subclasses: if
			// implClass is registered for model class A and B extends A, a B instance lists
			// implClass as a candidate.
			if (moc.isAssignableFrom(modelObjectClass))
				result.add(implClass);
		}

		// Array.newInstance builds a real Class array of the right length, because generic arrays
		// cannot be created directly; an empty list gives a zero-length array, which the caller
		// rejects.
		return result.toArray((Class<? extends XmlObjectNode>[]) Array.newInstance(Class.class, result
				.size()));
	}

	@SuppressWarnings("unchecked")
	@Override
	public final XmlObjectNode wrap(XmlContext xmlContext, Object obj) {

		assert obj != null;
		assert obj instanceof AbstractJaxbModelObject || obj instanceof JAXBElement<?> : String.format(
				"Cannot wrap instances of '%s'", obj.getClass());

		QName qname = null;
		AbstractJaxbModelObject ajo = null;
		Class<? extends XmlObjectNode> guessedImplClass = null;

		// The QName comes from the element name for a JAXBElement and otherwise from the model
		// object itself; it is used only by the constant-QName guess.
		if (obj instanceof JAXBElement<?>) {
			final JAXBElement<?> jaxbElement = (JAXBElement<?>) obj;
			qname = jaxbElement.getName();
			ajo = (AbstractJaxbModelObject) jaxbElement.getValue();
		} else if (obj instanceof AbstractJaxbModelObject) {
			ajo = (AbstractJaxbModelObject) obj;
			qname = ajo.getQName();
		}

		final Class<? extends ModelObject> modelObjectClass = ajo.getClass();
		final Class<? extends XmlObjectNode>[] xmlObjectImplClasses = findXmlObjectImplClassesByModelObjectClass(
				xmlContext, modelObjectClass);

		final ClassMetadata cmd = xmlContext.getClassMetadata();

		// With exactly one candidate no guessing is needed; with several, candidates are tried in
		// array order and the first one that satisfies either guess wins.
		if (xmlObjectImplClasses.length == 0)
			throw new UncheckedException(String.format("Do not know how to wrap object of class '%s'.", modelObjectClass.getSimpleName()));

		else if (xmlObjectImplClasses.length == 1)
			guessedImplClass = xmlObjectImplClasses[0];

		else if (xmlObjectImplClasses.length > 1)
			for (Class<? extends XmlObjectNode> xmlObjectImplClass : xmlObjectImplClasses) {

				// Guessing #2 : does the model object describe an element (?)
				if (jaxbSchemaBinding.getJaxbBindingByClass(modelObjectClass) instanceof JaxbSchemaElementBinding)
					// There should be only one such candidate :
					if (modelObjectClass.equals(cmd.get(xmlObjectImplClass, "implementationClassModelObjectClass"))) {
						// Guess #2 applies only when the model object's class is bound to a schema
						// element, and then the candidate must be registered for exactly that
						// class, not a supertype.
						guessedImplClass = xmlObjectImplClass;
						break;
					}

				// Guessing #3 : is my implementation bound to a specific qname ?
				if (cmd.has(xmlObjectImplClass, "implementationClassConstantQName"))
					if (qname.equals(cmd.get(xmlObjectImplClass, "implementationClassConstantQName"))) {
						// Guess #3: a candidate with a fixed QName wins if that QName equals the
						// object's QName; both guesses are checked for each candidate before
						// moving to the next one.
						guessedImplClass = xmlObjectImplClass;
						break;
					}
			}

		// Reached when several candidates exist and none satisfied a guess; the message lists
		// their simple names separated by spaces, e.g. "FooImpl BarImpl".
		if (guessedImplClass == null) {
			StringBuffer sb = new StringBuffer();
			for (Class<? extends XmlObjectNode> xmlObjectImplClass : xmlObjectImplClasses)
				sb.append(xmlObjectImplClass.getSimpleName()).append(" ");
			throw new UncheckedException(String.format(
					"Cannot guess unambiguously implementation class wrapping object of class '%s' ; candidates are '%s'.", modelObjectClass
							.getSimpleName(), sb.toString().trim()));
		}

		// Delegates to the typed wrap, which fetches the chosen class's constructor and calls
		// doWrap.
		return wrap(xmlContext, guessedImplClass, ajo);
	}

	@Override
	public final <X extends XmlObjectNode> X create(XmlContext xmlContext, Class<X> xmlObjectImplClass) {
		// Passing null skips the unwrapping step, so doWrap receives a null model object.
		return wrap(xmlContext, xmlObjectImplClass, null);
	}

}
