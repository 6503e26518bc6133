// Stand-in for the maker's easycommons library: only the members this project calls.
package com.sellefen.easycommons.io;

import java.io.Closeable;
import java.io.IOException;

/**
 * I/O helpers.
 */
public final class IOHelper {

	private IOHelper() {
	}

	/**
	 * Closes the closeable, if any, ignoring any failure to do so.
	 */
	public static void close(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			// quiet by contract
		}
	}
}
