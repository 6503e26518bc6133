package com.sellefen.cysafen.api;

/**
 * Gives a new object under test to each test of a data-driven test suite.
 */
public interface ObjectUnderTestFactory {

	Object newObjectUnderTest();

}
