/*
 * Mutable tally of warnings, errors and fatal errors. The increase methods are package-private, so
 * only code in this package, such as Validator's handler callbacks, can change the counts.
 * Equality, hashing and the text form all use all three counts.
 */
package com.sellefen.cysafen.cli;

public final class ValidatorResult {
  private int warningsCount;
  private int errorsCount;
  private int fatalErrorsCount;
  
  public ValidatorResult(int warningsCount, int errorsCount, int fatalErrorsCount) {
    this.warningsCount = warningsCount;
    this.errorsCount = errorsCount;
    this.fatalErrorsCount = fatalErrorsCount;
  }
  
  public ValidatorResult() {
    this(0, 0, 0);
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // Combines the counts in a fixed order with multiplier 31; this uses the same fields as
    // equals, so equal results hash alike.
    result = prime * result + errorsCount;
    result = prime * result + fatalErrorsCount;
    result = prime * result + warningsCount;
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj)
      return true;
    if (obj == null)
      return false;
    if (getClass() != obj.getClass())
      return false;
    ValidatorResult other = (ValidatorResult) obj;
    if (errorsCount != other.errorsCount)
      return false;
    if (fatalErrorsCount != other.fatalErrorsCount)
      return false;
    if (warningsCount != other.warningsCount)
      return false;
    return true;
  }

  void increaseWarningsCount() {
    warningsCount++;
  }
  
  void increaseErrorsCount() {
    errorsCount++;
  }
  
  void increaseFatalErrorsCount() {
    fatalErrorsCount++;
  }
  
  public int getWarningsCount() {
    return warningsCount;
  }

  public int getErrorsCount() {
    return errorsCount;
  }

  public int getFatalErrorsCount() {
    return fatalErrorsCount;
  }
  
  /**
   * Warnings do not count against success. For example, 0 fatal errors, 0 errors and 5 warnings
   * succeeds, while a single error fails.
   */
  public boolean success() {
    return errorsCount + fatalErrorsCount == 0;
  }
  
  @Override
  public String toString() {
    // Yields text such as "1 fatal error(s), 0 error(s), 2 warning(s)", which Validator appends to
    // its summary line.
    return String.format(
        "%d fatal error(s), %d error(s), %d warning(s)",
        getFatalErrorsCount(),
        getErrorsCount(),
        getWarningsCount());
  }
}
