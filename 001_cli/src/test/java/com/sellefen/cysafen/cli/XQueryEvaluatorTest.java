/*
 * Runs XQueryEvaluator over library.xml and compares what it prints after its header line, one
 * item per line. Nodes print as tags with attributes and text. A query that does not compile must
 * throw XQueryException.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.TestXmlContext;
import com.sellefen.cysafen.api.XQueryException;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Assert;
import org.junit.Test;

public class XQueryEvaluatorTest {

	/**
	 * What the evaluator prints after its header line.
	 */
	private static String run(String xqueryExpression) throws Exception {
		// Output is captured as UTF-8 and decoded the same way, so non-ASCII text compares
		// correctly.
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XQueryEvaluator(new PrintStream(out, true, "UTF-8"), System.err, TestXmlContext.DEFAULT_XML_CONTEXT,
				XQueryEvaluatorTest.class.getClassLoader().getResource("library/library.xml").toString(), xqueryExpression).run();
		final String printed = out.toString("UTF-8");
		// Drops everything up to the first newline, the header. With no newline, indexOf gives -1
		// and the whole output is kept.
		return printed.substring(printed.indexOf('\n') + 1);
	}

	@Test
	public void testRun() throws Exception {
		Assert.assertEquals("2\n", run("count(//*:book)"));
		Assert.assertEquals("XPath Basics\nSchema Design\n", run("for $b in //*:book return string($b/*:title)"));
		// The union comes back in document order: book b1, its id attribute, its title, then b2
		// and its id. A book prints with its attributes and all its descendant text.
		Assert.assertEquals("<book id=\"b1\">XPath BasicsAnn SmithBob Jones</book>\nid=\"b1\"\n"
				+ "<title>XPath Basics</title>\n<book id=\"b2\">Schema Design</book>\nid=\"b2\"\n",
				run("//*:title[. = 'XPath Basics'] | //@id | //*:book"));
		// [2] applies to each book's descendant-or-self list on its own; item 1 is the book
		// itself, so item 2 is its title.
		Assert.assertEquals("<title>XPath Basics</title>\n<title>Schema Design</title>\n", run("//*:book/descendant-or-self::*[2]"));
	}

	@Test(expected = XQueryException.class)
	public void testRunInvalidExpression() throws Exception {
		run("1 +");
	}

}
