/*
 * Counts the nodes that XPath expressions select from the example library, covering each axis.
 * newTest builds the plain cases against library.xml with no catalog. The entity case reads
 * library-entity.xml with catalog.xml and finds the title that the entity resolves.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.AbstractTestWithData;
import com.sellefen.cysafen.api.TestData;
import com.sellefen.cysafen.api.TestWithDataSuite;

import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;

/**
 * Node counts on the example library: one library, two books (ids b1 and b2), their two titles, and
 * two authors of b1.
 */
@RunWith(TestWithDataSuite.class)
public class XPathEvaluatorTest {

	@TestWithDataSuite.Tests
	public static List<AbstractTestWithData> tests() {
		return Arrays.asList(
				newTest("//*", 7),
				newTest("//*:book", 2),
				newTest("//*:book[@id='b1']/*:author", 2),
				newTest("//@id", 2),
				newTest("//*:title/..", 2),
				newTest("//*:author/ancestor::*", 2),
				newTest("//*:title/following::*", 4),
				newTest("//*:author/preceding::*", 2),
				newTest("//*:author/following-sibling::node()", 1),
				newTest("//text()", 4),
				newTest("//*[self::*:book]", 2),
				newTest("//*:book/descendant-or-self::*:title", 2),
				newTest("//*:title/ancestor-or-self::*:book", 2),
				new XPathEvaluatorTestSuite("entity", new XPathEvaluatorUnderTestFactory("library/library-entity.xml",
						"//*:title[. = 'Entities Resolved']", new String[] { "catalog.xml" }),
						new TestData().put(XPathEvaluatorTestSuite.EXPECTED_NODESCOUNT, 1)));
	}

	/**
	 * The expression doubles as the test label.
	 */
	private static AbstractTestWithData newTest(String xpathExpression, int expectedNodesCount) {
		return new XPathEvaluatorTestSuite(xpathExpression,
				new XPathEvaluatorUnderTestFactory("library/library.xml", xpathExpression, new String[0]),
				new TestData().put(XPathEvaluatorTestSuite.EXPECTED_NODESCOUNT, expectedNodesCount));
	}

}
