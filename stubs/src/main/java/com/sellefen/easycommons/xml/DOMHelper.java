// Stand-in for the maker's easycommons library: only the members this project calls.
package com.sellefen.easycommons.xml;

import com.sellefen.easycommons.lang.UncheckedException;

import java.io.IOException;
import java.net.URL;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;

import org.xml.sax.SAXException;

/**
 * DOM helpers.
 */
public final class DOMHelper {

	private DOMHelper() {
	}

	/**
	 * Parses the document at the URL, namespace-aware, into a DOMSource whose system id is the URL.
	 */
	public static DOMSource parseAsDOMSource(URL url) {
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			return new DOMSource(factory.newDocumentBuilder().parse(url.toExternalForm()), url.toExternalForm());
		} catch (ParserConfigurationException | SAXException | IOException e) {
			throw new UncheckedException(String.format("Cannot parse '%s'.", url), e);
		}
	}
}
