/*
 * Checks that XQueryValidationRuleInputStreamBuilder turns an .xq resource into an
 * XQueryValidationRule. Each test opens a classpath file as a stream, hands it to a new builder
 * and calls build. One well-formed file must yield a rule equal to the expected one, and five
 * malformed files must each make build throw XQueryValidationRuleParsingException.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryValidationRule;

import java.io.IOException;
import java.net.URL;

import org.junit.Assert;
import org.junit.Test;

public class XQueryValidationRuleInputStreamBuilderTest {

	@Test
	public void testBuildRuleOK0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ok-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		final XQueryValidationRule validationRule = builder.build();
		// The name and description match the header comment, while the third argument holds the
		// whole file text, header included, so the builder is expected to keep the comment in the
		// query rather than strip it.
		final XQueryValidationRule expectedValidationRule = 
			new XQueryValidationRule("rule0", "This is a description of rule0.",
"(:\n" +
"name:           rule0\n" +
"description:    This is a description of rule0.\n" +
":)\n" +
"let $NODES := //*\n" +
"let $RESULT := false()\n" +
"return ($NODES, $RESULT)\n");
		
		Assert.assertEquals(expectedValidationRule, validationRule);
	}

	
	/**
	 * Passes only if build throws the parsing exception. A missing resource would instead give a
	 * NullPointerException at openStream and fail the test.
	 */
	@Test(expected=XQueryValidationRuleParsingException.class)
	public void testBuildRuleKONoName0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ko-noname-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		builder.build();
	}
	
	/**
	 * An empty name counts as an error just like an absent one, so build must check the value and
	 * not only the presence of the key.
	 */
	@Test(expected=XQueryValidationRuleParsingException.class)
	public void testBuildRuleKOEmptyName0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ko-emptyname-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		builder.build();
	}
	
	
	
	@Test(expected=XQueryValidationRuleParsingException.class)
	public void testBuildRuleKONoDescription0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ko-nodescription-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		builder.build();
	}
	
	@Test(expected=XQueryValidationRuleParsingException.class)
	public void testBuildRuleKOEmptyDescription0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ko-emptydescription-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		builder.build();
	}
	
	/**
	 * Besides a missing or empty name or description, an empty query must also make build fail.
	 */
	@Test(expected=XQueryValidationRuleParsingException.class)
	public void testBuildRuleKOEmptyXQuery0() throws IOException, XQueryValidationRuleParsingException {
		final URL ruleFileURL = getClass().getClassLoader().getResource(
				"xquery-rule-ko-emptyxquery-0.xq");
		final XQueryValidationRuleInputStreamBuilder builder = new XQueryValidationRuleInputStreamBuilder(
				ruleFileURL.openStream());
		
		builder.build();
	}
}
