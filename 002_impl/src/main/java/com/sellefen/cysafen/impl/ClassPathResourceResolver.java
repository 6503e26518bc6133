/*
 * Resolves schema resources for an LSResourceResolver caller by loading them through this class's
 * class loader. A non-null systemId is tried first as a classpath path and then under each
 * registered originating directory; only when systemId is null is the namespace URI mapped to a
 * registered resource path. Directories and namespace mappings must be added before resolution. A
 * resolved resource comes back as an LSInput carrying an already opened byte stream; an unresolved
 * one is logged as a warning and yields null.
 */
package com.sellefen.cysafen.impl;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.w3c.dom.bootstrap.DOMImplementationRegistry;
import org.w3c.dom.ls.DOMImplementationLS;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;

final class ClassPathResourceResolver
	implements LSResourceResolver {
	
	private static Logger LOG = Logger.getLogger(ClassPathResourceResolver.class.getName());
	
	/**
	 * Created once in the static block from the registry's "XML" implementation with the LS 3.0
	 * feature; a failure there makes class initialization throw UncheckedException.
	 */
	private static final DOMImplementationLS domImplementationLS;
	
	static {
		
		try {
			DOMImplementationRegistry registry = DOMImplementationRegistry.newInstance();
	        domImplementationLS = (DOMImplementationLS) registry.getDOMImplementation("XML").getFeature("LS", "3.0");
		} catch (Exception e) {
			throw new UncheckedException(e);
		}
	}
	
	/**
	 * This is a HashSet, so when several directories hold the same systemId, which one is tried
	 * first is not defined.
	 */
	private final Set<String> originatingDirs = new HashSet<String>();
	/**
	 * A later registration for the same namespace URI replaces the earlier one.
	 */
	private final Map<String,String> originatingResourcePathByNamespaceURI = new HashMap<String,String>();
	
	public ClassPathResourceResolver() {
		
	}
	
	public void addOriginatingDir(String originatingDir) {
		originatingDirs.add(originatingDir);
	}
	
	public void addOriginatingResourcePath(String namespaceURI, String resourcePath) {
		originatingResourcePathByNamespaceURI.put(namespaceURI, resourcePath);
	}
	
	URL resolveResourceByNamespaceURI(String namespaceURI){
		
		assert namespaceURI!=null;
		
		final String resourcePath = originatingResourcePathByNamespaceURI.get(namespaceURI);
		
		if (resourcePath==null) {
			return null;
		}
		
		// Try from the classpath
		return getClass().getClassLoader().getResource(resourcePath);
	}
	
	URL resolveResourceBySystemId(String systemId) {
		
		assert systemId!=null;
		
		// Try from the classpath
		URL resourceURL = getClass().getClassLoader().getResource(systemId);
		
		if (resourceURL!=null) {
			return resourceURL;
		}
		
		// Try from relative path
		for (String originatingDir : originatingDirs) {
			
			// Example: directory "schemas" and systemId "common.xsd" give "schemas/common.xsd".
			final String resourcePath = originatingDir +"/"+ systemId;
			resourceURL = getClass().getClassLoader().getResource(resourcePath);
			
			if (resourceURL!=null) {
				return resourceURL;
			}
		}
		return null;
	}

	@Override
	public LSInput resolveResource(
			String type, 
			String namespaceURI, 
			String publicId, 
			String systemId,
			String baseURI) {
		
		URL resourceURL = null;
		
		// When a systemId is given but not found, the namespace URI is not tried.
		if (systemId!=null) {
			// systemId has more precedence than namespaceURIS
			resourceURL = resolveResourceBySystemId(systemId);
		}
		else if (namespaceURI!=null) {
			resourceURL = resolveResourceByNamespaceURI(namespaceURI);
		}
		if (resourceURL==null) {
			LOG.warning(String.format(
					"Cannot resolve resource { type='%s' , namespaceURI='%s', publicId='%s', systemId='%s', baseURI='%s'} from classpath.",
					type,
					namespaceURI,
					publicId,
					systemId,
					baseURI
			));
			return null;
		}
		try {
			
			// The stream is opened here and handed to the LSInput; the resolver keeps no reference
			// to it.
			final InputStream classPathInputStream = resourceURL.openStream();

			final LSInput lsInput = domImplementationLS.createLSInput();
			
			lsInput.setByteStream(classPathInputStream);
			
			return lsInput;
			
		} catch (IOException e) {
			throw new UncheckedException(String.format("Problem while opening stream from URL '%s'.", resourceURL.toString()), e);
		}
	}

}
