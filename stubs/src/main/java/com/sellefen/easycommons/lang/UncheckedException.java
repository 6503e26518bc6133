// Stand-in for the maker's easycommons library: only the members this project calls.
package com.sellefen.easycommons.lang;

/**
 * Runtime exception wrapping failures that callers are not expected to recover from.
 */
public class UncheckedException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public UncheckedException(String message) {
		super(message);
	}

	public UncheckedException(Throwable cause) {
		super(cause);
	}

	public UncheckedException(String message, Throwable cause) {
		super(message, cause);
	}
}
