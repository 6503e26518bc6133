/*
 * Builds a validation profile named after a directory by turning each directory entry into a rule.
 * buildRule opens the entry as a stream and hands it to a rule builder. build adds each rule that
 * parses, and logs and skips each entry that does not. A path that is not a directory is rejected
 * with a profile parsing exception before any entry is read.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryValidationProfile;
import com.sellefen.cysafen.api.XQueryValidationRule;
import com.sellefen.easycommons.io.IOHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.logging.Logger;

public final class XQueryValidationProfileDirBuilder {
  private static Logger LOG =
    Logger.getLogger(XQueryValidationProfileDirBuilder.class.getName());
  private final File xqueryValidationProfileDir;
  
  
  public XQueryValidationProfileDirBuilder(final File xqueryValidationProfileDir) {
    assert xqueryValidationProfileDir != null;
    this.xqueryValidationProfileDir = xqueryValidationProfileDir;
  }
  
  public XQueryValidationProfile build() throws XQueryValidationProfileParsingException {
    // Also rejects a path that does not exist, since isDirectory is false for it.
    if (! xqueryValidationProfileDir.isDirectory()) {
      throw new XQueryValidationProfileParsingException(
          String.format(
              "Cannot create a validation profile from '%s'. Not a directory.",
              xqueryValidationProfileDir.getAbsolutePath()));
    }
    XQueryValidationRule rule;
    XQueryValidationProfile validationProfile =
      new XQueryValidationProfile(xqueryValidationProfileDir.getName());
    // The order of listFiles is not defined, so rules are added in whatever order the file system
    // returns. Subdirectories are tried too: opening one as a stream fails, and it is skipped with
    // a warning.
    for (File f : xqueryValidationProfileDir.listFiles()) {
      try {
        rule = buildRule(f);
        validationProfile.addRule(rule);
        LOG.info(
            String.format(
                "Added rule '%s' to profile '%s'.",
                rule.getName(),
                validationProfile.getName()));
      } catch (XQueryValidationRuleParsingException xvrpe) {
        LOG.warning(
            String.format(
                "Cannot parse '%s' as a validation rule file. Skipping it.",
                f.getAbsolutePath()));
      }
    }
    return validationProfile;
  }
  
  /**
   * The stream is closed in finally whether or not the rule builds, so the rule builder has to
   * read all it needs before build returns. A file that cannot be opened is rethrown as a rule
   * parsing exception, so build skips it.
   */
  private final XQueryValidationRule buildRule(final File ruleFile)
      throws XQueryValidationRuleParsingException {
    FileInputStream fis = null;
    try {
      fis = new FileInputStream(ruleFile);
      XQueryValidationRuleInputStreamBuilder ruleBuilder =
        new XQueryValidationRuleInputStreamBuilder(fis);
      return ruleBuilder.build();
    } catch (FileNotFoundException fnfe) {
      throw new XQueryValidationRuleParsingException(
          "Problem while building validation rule.",
          fnfe);
    } finally {
      // Runs on both paths, including when the open failed and fis is still null.
      IOHelper.close(fis);
    }
  }
}
