package com.sellefen.cysafen.api;

import java.net.URL;

import org.xml.sax.EntityResolver;

/**
 * Reads XML documents into XmlObject trees.
 */
public interface XmlObjectReader {

	/**
	 * EAGER, the default, wraps the whole tree while reading; LAZY wraps children as they are first
	 * asked for.
	 */
	enum ReadMode {
		EAGER, LAZY
	}

	/**
	 * Null reads with the parser's own entity resolution.
	 */
	void setEntityResolver(EntityResolver entityResolver);

	void setReadMode(ReadMode readMode);

	<X> X readDocument(URL url, Class<X> cls) throws XmlObjectReadException;

}
