package com.sellefen.cysafen.api;

/**
 * Unchecked failure to set up an object under test.
 */
public class TestRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public TestRuntimeException(String message, Throwable cause) {
		super(message, cause);
	}

}
