package com.sellefen.cysafen.api;

import com.sellefen.cysafen.api.analysis.ClassMetadata;

/**
 * The context that reads, validates and queries XmlObject trees for the schema bindings it knows.
 */
public interface XmlContext {

	XmlObjectReader createReader();

	XmlObjectValidator createValidator();

	XmlObjectXPathEvaluator createXPathEvaluator();

	XmlObjectXQueryEvaluator createXQueryEvaluator();

	XmlObjectXQueryValidator createXQueryValidator();

	ClassMetadata getClassMetadata();

}
