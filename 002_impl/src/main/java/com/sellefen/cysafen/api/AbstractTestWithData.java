package com.sellefen.cysafen.api;

/**
 * Base of the data-driven test suites: each instance runs the suite's tests once, on the objects its
 * factory gives, against its test data. JUnit runs such instances through {@link TestWithDataSuite}.
 */
public abstract class AbstractTestWithData {

	private final String label;
	private final ObjectUnderTestFactory objectUnderTestFactory;
	private final TestData testData;

	protected AbstractTestWithData(String label, ObjectUnderTestFactory objectUnderTestFactory, TestData testData) {
		this.label = label;
		this.objectUnderTestFactory = objectUnderTestFactory;
		this.testData = testData;
	}

	public String getLabel() {
		return label;
	}

	protected ObjectUnderTestFactory getObjectUnderTestFactory() {
		return objectUnderTestFactory;
	}

	protected Object getTestData(String key) {
		return testData.get(key);
	}

}
