package com.sellefen.cysafen.cli;

/**
 * Checked exception raised when a validation profile cannot be built from a path;
 * XQueryProfileValidator's main prints its message and exits with code 2.
 */
public class XQueryValidationProfileParsingException extends Exception {

  private static final long serialVersionUID =
    -2348384542019242457L;

  public XQueryValidationProfileParsingException(String message) {
    super(message);
  }

  public XQueryValidationProfileParsingException(String message, Throwable t) {
    super(message, t);
  }

}
