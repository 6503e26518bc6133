/*
 * Runs one XPathEvaluator per test case and checks how many nodes its expression selected. The
 * case's factory sets up the evaluator. Around each test, the factory's catalog is installed as
 * the shared Catalog instance and then cleared to null, so no case sees another's catalog.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.AbstractTestWithData;
import com.sellefen.cysafen.api.Catalog;
import com.sellefen.cysafen.api.ObjectUnderTestFactory;
import com.sellefen.cysafen.api.TestData;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Ignore;
import org.junit.Test;

@Ignore
public final class XPathEvaluatorTestSuite extends AbstractTestWithData {

	public static final String EXPECTED_NODESCOUNT = "expectedNodesCount";

	public XPathEvaluatorTestSuite(final String label,
			final ObjectUnderTestFactory objectUnderTestFactory,
			final TestData testData) {

		super(label, objectUnderTestFactory, testData);

	}

	@Override
	protected XPathEvaluatorUnderTestFactory getObjectUnderTestFactory() {

		return (XPathEvaluatorUnderTestFactory) super.getObjectUnderTestFactory();

	}

	private XPathEvaluator newXPathEvaluatorUnderTest() {

		return getObjectUnderTestFactory().newObjectUnderTest();

	}
	
	@Before
	public void setupCatalog() {
		Catalog.setInstance(getObjectUnderTestFactory().getCatalog());
	}
	
	@After
	public void tearDownCatalog() {
		Catalog.setInstance(null);
	}

	@Test
	public void testRun() throws Exception {

		final XPathEvaluator xpathEvaluator = newXPathEvaluatorUnderTest();
		xpathEvaluator.run();

		// The expected value is compared with equals against the boxed int length, so it must be
		// stored as an Integer, for example 3 for a result of three nodes.
		Assert.assertEquals(getTestData(EXPECTED_NODESCOUNT),
				xpathEvaluator.getResult().length);

	}

}
