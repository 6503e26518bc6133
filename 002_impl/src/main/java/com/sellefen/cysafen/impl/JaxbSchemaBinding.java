package com.sellefen.cysafen.impl;

import com.sellefen.cysafen.api.ModelObject;
import com.sellefen.easycommons.lang.UncheckedException;
import com.sellefen.easycommons.xml.DOMHelper;
import com.sellefen.easycommons.xml.DefaultNamespaceContext;

import java.io.IOException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.transform.dom.DOMSource;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Contains runtime information for a given jaxb schema binding
 */
final class JaxbSchemaBinding {

	/**
	 * Only bindings whose Java package name starts with this prefix are registered; all others are
	 * logged and dropped.
	 */
	private static final String CYSAFEN_PREFIX_PACKAGE = "cysafen";
	private static Logger LOG = Logger
			.getLogger(JaxbSchemaBinding.class.getName());
	private static final String JAXB_EPISODE_PATH = "META-INF/sun-jaxb.episode";
	private static final String JAXB_NAMESPACE_URI = "http://java.sun.com/xml/ns/jaxb";
	private static final String JAXB_PREFIX = "jaxb";
	private static final Map<String, JaxbSchemaBinding> JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI;

	/**
	 * Shared by every parse method; javax.xml.xpath.XPath is not thread-safe, and here it is used
	 * only from the static initializer, which the JVM runs once for the class.
	 */
	private static final XPath XPATH;

	static {

		final XPathFactory xpathFactory = XPathFactory.newInstance();
		XPATH = xpathFactory.newXPath();

		// Bind the JAXB namespace prefix to its URI for all XPath expressions
		final DefaultNamespaceContext namespaceContext = new DefaultNamespaceContext();
		// Must be bound before any evaluate call, since every expression below uses the jaxb:
		// prefix and could not resolve it otherwise.
		namespaceContext.bindNamespace(JAXB_PREFIX, JAXB_NAMESPACE_URI);
		XPATH.setNamespaceContext(namespaceContext);

		JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI = new HashMap<String, JaxbSchemaBinding>();

		// Scan the whole classpath and force the parsing of all the JAXB
		// episodes that we
		// found
		try {
			// getResources returns every copy of the episode file on the classpath, one per jar or
			// directory holding it, so several episodes are merged into one registry.
			final Enumeration<URL> episodesURLs = JaxbSchemaBinding.class
					.getClassLoader().getResources(JAXB_EPISODE_PATH);
			while (episodesURLs.hasMoreElements()) {
				final URL episodeURL = episodesURLs.nextElement();
				final Set<JaxbSchemaBinding> jaxbSchemaBindings = parseSchemaBindings(episodeURL);
				for (JaxbSchemaBinding jaxbSchemaBinding : jaxbSchemaBindings) {
					// A schema binding without class bindings has no package and nothing to bind.
					if (jaxbSchemaBinding.getTargetPackage() == null) {
						continue;
					}
					if (jaxbSchemaBinding.getTargetPackage().getName()
							.startsWith(CYSAFEN_PREFIX_PACKAGE)) {
						// The first registration wins for a namespace; a later episode binding the
						// same namespace is logged and ignored, so classpath order decides which
						// package is kept.
						if (JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI
								.get(jaxbSchemaBinding.getTargetNamespaceURI()) != null) {
							LOG.log(Level.WARNING,
									String.format(
											"Impossible to add '%s', another JAXB episodes with the name is "
													+ "already registered for '%s':  '%s'",
											jaxbSchemaBinding
													.getTargetPackage()
													.getName(),
											jaxbSchemaBinding
													.getTargetNamespaceURI(),
											JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI
													.get(jaxbSchemaBinding
															.getTargetNamespaceURI())
													.getTargetPackage()
													.getName()));
						} else {
							JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI.put(
									jaxbSchemaBinding.getTargetNamespaceURI(),
									jaxbSchemaBinding);
						}
					} else {
						LOG.log(Level.WARNING, String
								.format("Impossible to add '%s', The package name of this jaxb "
										+ "binding MUST start by '%s'.",
										jaxbSchemaBinding.getTargetPackage()
												.getName(),
										CYSAFEN_PREFIX_PACKAGE));
					}
				}
			}
		} catch (IOException ioe) {
			// Only the IOException from the resource lookup is caught; an UncheckedException
			// thrown while parsing leaves the static block and makes class initialization fail.
			LOG.log(Level.SEVERE, "Error while initializing JAXB episodes.", ioe);
		}
	}

	/** The Schema Namespace URI associated with that binding. */
	private final String targetNamespaceURI;

	/** The Java package associated with that binding. */
	private final Package targetPackage;

	/** The JAXB object bindings associated with that schema binding. */
	private final Map<Class<? extends ModelObject>, JaxbSchemaObjectBinding> jaxbSchemaObjectBindingsByClass;
	/**
	 * Holds the same bindings as the map above, keyed by schema QName instead of by class.
	 */
	private final Map<QName, JaxbSchemaObjectBinding> jaxbSchemaObjectBindingsBySchemaType;

	/**
	 * Constructor.
	 * 
	 * @param targetNamespaceURI
	 * @param targetPackage
	 * @param jaxbSchemaObjectBindings
	 */
	JaxbSchemaBinding(String targetNamespaceURI, Package targetPackage,
			Set<JaxbSchemaObjectBinding> jaxbSchemaObjectBindings) {
		this.targetNamespaceURI = targetNamespaceURI;
		this.targetPackage = targetPackage;

		// Bind the JAXB bindings to their classes and to their schema type
		this.jaxbSchemaObjectBindingsByClass = new HashMap<Class<? extends ModelObject>, JaxbSchemaObjectBinding>();
		this.jaxbSchemaObjectBindingsBySchemaType = new HashMap<QName, JaxbSchemaObjectBinding>();
		// A later binding with the same class or QName replaces the earlier one; since the input
		// is a HashSet, which one survives is not fixed by any order.
		for (JaxbSchemaObjectBinding jaxbSchemaObjectBinding : jaxbSchemaObjectBindings) {
			this.jaxbSchemaObjectBindingsByClass.put(
					jaxbSchemaObjectBinding.getJaxbClass(),
					jaxbSchemaObjectBinding);
			this.jaxbSchemaObjectBindingsBySchemaType.put(
					jaxbSchemaObjectBinding.getSchemaType(),
					jaxbSchemaObjectBinding);
		}
	}

	/**
	 * Returns all the bindings for the JAXB schemas that were parsed during the
	 * initialization of this class.
	 * 
	 * @return A map containing all the JAXB schema bindings, bound to their
	 *         Schema namespace URI.
	 */
	static Map<String, JaxbSchemaBinding> getJaxbSchemaBindings() {
		// A read-only view backed by the static map, not a copy.
		return Collections.unmodifiableMap(JAXB_SCHEMA_BINDINGS_BY_NAMESPACE_URI);
	}

	/**
	 * Returns the Schema NS URI associated with that JAXB binding.
	 * 
	 * @return The Schema NS URI associated with that JAXB binding.
	 */
	public String getTargetNamespaceURI() {
		return this.targetNamespaceURI;
	}

	/**
	 * Returns the Java package associated with that JAXB binding.
	 * 
	 * @return The Java package associated with that JAXB binding.
	 */
	public Package getTargetPackage() {
		return this.targetPackage;
	}

	/**
	 * Returns the JAXB object binding that correspond to a given Java class.
	 * 
	 * @param jaxbObjectClass
	 *            The Java class of a given JAXB object.
	 * @return The JAXB object binding that correspond to a given Java class.
	 */
	public JaxbSchemaObjectBinding getJaxbBindingByClass(
			Class<? extends ModelObject> jaxbObjectClass) {
		return this.jaxbSchemaObjectBindingsByClass.get(jaxbObjectClass);
	}

	/**
	 * Returns the JAXB object binding that correspond to a given Schema type or
	 * element.
	 * 
	 * @param qname
	 *            A complexType QName if the object is a Xml Type or a Xml
	 *            Element QName.
	 * @return The JAXB object binding that correspond to a given Schema type or
	 *         element.
	 */
	public JaxbSchemaObjectBinding getJaxbBindingByQName(QName qname) {
		return this.jaxbSchemaObjectBindingsBySchemaType.get(qname);
	}

	/**
	 * Builds one type or element binding from a jaxb:bindings element that carries an scd
	 * attribute and a single jaxb:class child.
	 */
	private static JaxbSchemaObjectBinding parseSchemaObjectBinding(
			Element schemaObjectBindingElement, String targetNamespaceURI) {
		try {
			// Get the schema type and prefix
			final String classBindingScd = schemaObjectBindingElement
					.getAttribute("scd");
			// The namespace comes from the enclosing schema binding, not from the SCD text.
			final QName schemaType = new QName(targetNamespaceURI,
					classBindingScd.substring(classBindingScd.indexOf(':') + 1));

			// Parse the Java class name
			final NodeList classElements = schemaObjectBindingElement
					.getElementsByTagNameNS(JAXB_NAMESPACE_URI, "class");
			// Checked only when assertions are enabled; otherwise the first jaxb:class child is
			// used.
			assert (classElements.getLength() == 1);
			final Element classElement = (Element) classElements.item(0);
			final String jaxbClassName = classElement.getAttribute("ref");
			// ref holds a fully qualified class name that is loaded here; a missing class surfaces
			// as an UncheckedException.
			final Class<? extends AbstractJaxbModelObject> jaxbClass = (Class<? extends AbstractJaxbModelObject>) Class
					.forName(jaxbClassName);

			// Create a JaxbSchemaObjectBinding
			final JaxbSchemaObjectBinding jaxbSchemaObjectBinding;
			// In an SCD, a leading '~' designates a type component; anything else is bound as an
			// element.
			if (classBindingScd.charAt(0) == '~') {
				jaxbSchemaObjectBinding = new JaxbSchemaTypeBinding(schemaType,
						jaxbClass);
			} else {
				jaxbSchemaObjectBinding = new JaxbSchemaElementBinding(
						schemaType, jaxbClass);
			}

			return jaxbSchemaObjectBinding;
		} catch (ClassNotFoundException cnfe) {
			throw new UncheckedException(
					"Problem while parsing jaxb episode (ClassNotFoundException).",
					cnfe);
		}
	}

	/**
	 * Builds the binding for one schema-level jaxb:bindings element and all class bindings beneath
	 * it.
	 */
	private static JaxbSchemaBinding parseSchemaBinding(
			Element schemaBindingElement) {

		// Get the target namespace URI
		final String targetNamespaceURI = schemaBindingElement
				.lookupNamespaceURI("tns");
		// The namespace is whatever "tns" is bound to in scope at this element, or null if it is
		// undeclared. The package is taken from the first class binding and stays null when there
		// are none.
		Package targetPackage = null;

		// Extract every class bindings
		try {
			// Selects the direct child jaxb:bindings elements that have a jaxb:class child, one
			// per bound type or element.
			final String xpathStr = JAXB_PREFIX + ":bindings" + "["
					+ JAXB_PREFIX + ":class]";
			final NodeList schemaObjectBindingElements = (NodeList) XPATH
					.evaluate(xpathStr, schemaBindingElement,
							XPathConstants.NODESET);

			final Set<JaxbSchemaObjectBinding> jaxbSchemaObjectBindings = new HashSet<JaxbSchemaObjectBinding>();
			for (int i = 0; i < schemaObjectBindingElements.getLength(); i++) {

				// Parse the class binding
				final Element schemaObjectBindingElement = (Element) schemaObjectBindingElements
						.item(i);
				final JaxbSchemaObjectBinding jaxbSchemaObjectBinding = parseSchemaObjectBinding(
						schemaObjectBindingElement, targetNamespaceURI);

				// Check the target package
				if (targetPackage != null) {
					// All classes of one schema must live in the same package; this is verified
					// only when assertions are enabled.
					assert (targetPackage
							.equals(jaxbSchemaObjectBinding.getJaxbClass()
									.getPackage()));
				} else {
					targetPackage = jaxbSchemaObjectBinding.getJaxbClass()
							.getPackage();
				}

				// Keep the binding
				jaxbSchemaObjectBindings.add(jaxbSchemaObjectBinding);
			}

			return new JaxbSchemaBinding(targetNamespaceURI, targetPackage,
					jaxbSchemaObjectBindings);
		} catch (XPathExpressionException xee) {
			throw new UncheckedException(
					"Problem while parsing jaxb episode (XPathExpressionException).",
					xee);
		}
	}

	/**
	 * Parses one episode file into one JaxbSchemaBinding per schema it describes.
	 */
	private static Set<JaxbSchemaBinding> parseSchemaBindings(URL episodeURL) {

		final Set<JaxbSchemaBinding> schemaBindings = new HashSet<JaxbSchemaBinding>();
		final DOMSource domSource = DOMHelper.parseAsDOMSource(episodeURL);
		try {
			// Selects, at any depth, the jaxb:bindings elements whose scd starts with "x-schema",
			// which mark schema-level bindings.
			final String xpathStr = "//" + JAXB_PREFIX + ":bindings"
					+ "[starts-with(@scd, 'x-schema')]";
			final NodeList schemaBindingsNodes = (NodeList) XPATH.evaluate(
					xpathStr, domSource.getNode(), XPathConstants.NODESET);

			for (int i = 0; i < schemaBindingsNodes.getLength(); i++) {
				assert (schemaBindingsNodes.item(i) instanceof Element);
				schemaBindings
						.add(parseSchemaBinding((Element) schemaBindingsNodes
								.item(i)));
			}
		} catch (XPathExpressionException xee) {
			throw new UncheckedException(
					"Problem while parsing jaxb episode (XPathExpressionException).",
					xee);
		}

		return schemaBindings;
	}

}
