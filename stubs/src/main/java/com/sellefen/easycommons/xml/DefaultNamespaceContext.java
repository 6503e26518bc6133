// Stand-in for the maker's easycommons library: only the members this project calls.
package com.sellefen.easycommons.xml;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

/**
 * A NamespaceContext filled by explicit prefix bindings, on top of the xml and xmlns prefixes.
 */
public class DefaultNamespaceContext implements NamespaceContext {

	private final Map<String, String> namespaceURIByPrefix = new HashMap<String, String>();

	public DefaultNamespaceContext() {
		bindNamespace(XMLConstants.XML_NS_PREFIX, XMLConstants.XML_NS_URI);
		bindNamespace(XMLConstants.XMLNS_ATTRIBUTE, XMLConstants.XMLNS_ATTRIBUTE_NS_URI);
	}

	public void bindNamespace(String prefix, String namespaceURI) {
		namespaceURIByPrefix.put(prefix, namespaceURI);
	}

	@Override
	public String getNamespaceURI(String prefix) {
		if (prefix == null)
			throw new IllegalArgumentException("Null prefix.");
		final String namespaceURI = namespaceURIByPrefix.get(prefix);
		return namespaceURI == null ? XMLConstants.NULL_NS_URI : namespaceURI;
	}

	@Override
	public String getPrefix(String namespaceURI) {
		final Iterator<String> prefixes = getPrefixes(namespaceURI);
		return prefixes.hasNext() ? prefixes.next() : null;
	}

	@Override
	public Iterator<String> getPrefixes(String namespaceURI) {
		if (namespaceURI == null)
			throw new IllegalArgumentException("Null namespace URI.");
		final List<String> prefixes = new ArrayList<String>();
		for (Map.Entry<String, String> entry : namespaceURIByPrefix.entrySet())
			if (entry.getValue().equals(namespaceURI))
				prefixes.add(entry.getKey());
		return prefixes.iterator();
	}
}
