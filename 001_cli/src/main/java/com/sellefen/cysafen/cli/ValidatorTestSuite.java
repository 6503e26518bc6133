/*
 * Runs one Validator per test case and checks its result against the case's expected value. Each
 * case gets its factory and data through the constructor. Before the test, the factory's catalog
 * is installed as the shared Catalog instance, and afterwards it is reset to null so catalog state
 * does not carry over between cases.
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
public final class ValidatorTestSuite extends AbstractTestWithData {

	public static final String EXPECTED_VALIDATOR_RESULT = "expectedValidatorResult";

	public ValidatorTestSuite(final String label,
			final ObjectUnderTestFactory objectUnderTestFactory,
			final TestData testData) {

		super(label, objectUnderTestFactory, testData);

	}

	@Override
	protected ValidatorUnderTestFactory getObjectUnderTestFactory() {

		return (ValidatorUnderTestFactory) super.getObjectUnderTestFactory();

	}

	private Validator newValidatorUnderTest() {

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

		final Validator validator = newValidatorUnderTest();
		validator.run();

		// The check uses equals, so the stored expectation must have the same type and value as
		// whatever getResult returns.
		Assert.assertEquals(getTestData(EXPECTED_VALIDATOR_RESULT),
				validator.getResult());

	}

}
