/*
 * Builds the data-driven validation tests that TestWithDataSuite runs. Each test pairs a classpath
 * document and its catalog files with the ValidatorResult that validating it should yield. newTest
 * wraps them in a ValidatorTestSuite under the given label.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.AbstractTestWithData;
import com.sellefen.cysafen.api.TestData;
import com.sellefen.cysafen.api.TestWithDataSuite;

import java.util.Arrays;
import java.util.List;

import org.junit.runner.RunWith;

@RunWith(TestWithDataSuite.class)
public class ValidatorTest {

	@TestWithDataSuite.Tests
	public static List<AbstractTestWithData> tests() {
		// The two entity cases read the same document and differ only in the catalog path, one of
		// which holds spaces. Both expect the same result as the valid document.
		return Arrays.asList(
				newTest("valid", "library/library.xml", new String[0], new ValidatorResult(0, 0, 0)),
				newTest("invalid", "library/library-invalid.xml", new String[0], new ValidatorResult(0, 1, 0)),
				newTest("entity", "library/library-entity.xml", new String[] { "catalog.xml" }, new ValidatorResult(0, 0, 0)),
				newTest("entity, catalog under a path with spaces", "library/library-entity.xml",
						new String[] { "catalog with spaces/catalog.xml" }, new ValidatorResult(0, 0, 0)));
	}

	private static AbstractTestWithData newTest(String label, String documentPath, String[] catalogPaths,
			ValidatorResult expectedResult) {
		// Every test reads its document as com.sellefen.cysafen.api.XmlObject; only the expected
		// result goes into the test data.
		return new ValidatorTestSuite(label,
				new ValidatorUnderTestFactory("com.sellefen.cysafen.api.XmlObject", documentPath, catalogPaths),
				new TestData().put(ValidatorTestSuite.EXPECTED_VALIDATOR_RESULT, expectedResult));
	}

}
