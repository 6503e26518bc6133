/*
 * Command-line XQuery profile check taking "-f FILE -p PROFILE_ZIP_OR_DIR". run first builds a
 * validation profile from the given path: as a directory of rule files when the path is a
 * directory, and as a zip archive otherwise. It then reads the document lazily, validates it
 * against the profile with the context's XQuery validator, and prints the report's text. Because
 * the profile is built before the document is read, a profile that cannot be built fails before
 * the document is touched. main maps each kind of failure to a message and exit code.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryException;
import com.sellefen.cysafen.api.XQueryValidationProfile;
import com.sellefen.cysafen.api.XQueryValidationReport;
import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlContextFactory;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectXQueryValidator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xml.sax.EntityResolver;

public final class XQueryProfileValidator {
  static final String FILE_OPT = "-f";
  static final String XQUERYVALIDATIONPROFILE_OPT = "-p";

  /**
   * Exit codes: 0 after a report is printed whatever it says, 1 for bad arguments or an
   * unresolvable document location, 2 for a profile parsing failure or an XQueryException, and 3
   * for an unreadable document.
   */
  static final int OK_EXITCODE = 0;
  static final int BAD_USAGE_EXITCODE = 1;
  static final int INVALID_XQUERYVALIDATIONPROFILE_EXITCODE = 2;
  static final int UNKNOWN_ERROR_EXITCODE = 3;

  private final PrintStream outStream;
  private final PrintStream errStream;
  private final XmlContext xmlContext;
  private final URL url;
  /**
   * Kept as a plain File. Its existence and kind are checked only in run, where isDirectory picks
   * the builder.
   */
  private final File validationProfileFile;
  private List<?> result;
  private EntityResolver entityResolver;

  XQueryProfileValidator(final PrintStream outStream,
            final PrintStream errStream,
            final XmlContext xmlContext,
            final String urlStr,
            final String validationProfileFilePath)
      throws MalformedURLException, IOException {
    this.outStream = outStream;
    this.errStream = errStream;
    this.xmlContext = xmlContext;
    this.url = createURL(urlStr);
    this.validationProfileFile = new File(validationProfileFilePath);
    this.result = null;
  }
  
  private static URL createURL(final String urlStr)
      throws MalformedURLException, IOException {
    URL url = null;
    try {
      url = new URL(urlStr);
    } catch (MalformedURLException mue) {
      // not a URL: treated as a file path below
    }
    if (url != null) {
      return url;
    }
    File file = new File(urlStr);
    return new URL("file", "", file.getCanonicalPath());
  }
  
  /**
   * Reached only when the path is a directory. The assert restates this and is checked only when
   * assertions are enabled.
   */
  private XQueryValidationProfile buildProfileFromDir()
      throws XQueryValidationProfileParsingException {
    assert validationProfileFile.isDirectory();
    XQueryValidationProfileDirBuilder builder =
      new XQueryValidationProfileDirBuilder(validationProfileFile);
    return builder.build();
  }
  
  /**
   * Reached for anything that is not a directory, including a path that does not exist. In that
   * case isFile is false, so the assert fails when assertions are enabled; otherwise the zip
   * builder receives the path.
   */
  private XQueryValidationProfile buildProfileFromZip()
      throws XQueryValidationProfileParsingException {
    assert validationProfileFile.isFile();
    XQueryValidationProfileZipBuilder builder =
      new XQueryValidationProfileZipBuilder(validationProfileFile);
    return builder.build();
  }

  public void run() throws XmlObjectReadException,
      XQueryException, XQueryValidationProfileParsingException {
    // A missing path is not a directory, so it takes the zip branch.
    XQueryValidationProfile profile = validationProfileFile.isDirectory() ?
                                      buildProfileFromDir() :
                                      buildProfileFromZip();
    assert profile != null;
    
    
    XmlObjectReader reader = xmlContext.createReader();
    reader.setReadMode(XmlObjectReader.ReadMode.LAZY);
    reader.setEntityResolver(entityResolver);
    // The document is read only after the profile has been built successfully.
    XmlObject xmlObject = reader.readDocument(url, XmlObject.class);
    
    XmlObjectXQueryValidator validator =
      xmlContext.createXQueryValidator();
    
    XQueryValidationReport report = validator.validate(xmlObject, profile);
    // The report's text is the whole output of run; main's exit code does not depend on the
    // report's contents.
    writeToOut(report.toString());
  }

  public List<?> getResult() {
    return result;
  }

  private void writeToOut(final String message) {
    outStream.println(message);
  }

  /*
   * cli entry point
   */
  public static void error(final String errorMessage) {
    System.err.println(errorMessage);
  }

  public static void printUsage() {
    System.out.println(String.format(
        "usage: java -cp CLASSPATH %s %s FILE %s PROFILE_ZIP_OR_DIR",
        XQueryProfileValidator.class.getName(), FILE_OPT,
        XQUERYVALIDATIONPROFILE_OPT));
  }

  /**
   * The file is args[1] and the profile path args[3]; both flags are checked by position before
   * anything else runs.
   */
  public static void main(String[] args) {
    // Parse args
    if (args.length != 4 || !FILE_OPT.equals(args[0]) || !XQUERYVALIDATIONPROFILE_OPT.equals(args[2])) {
      printUsage();
      System.exit(BAD_USAGE_EXITCODE);
    }
    final String urlStr = args[1];
    final String xqueryValidationProfileFilePath = args[3];
    final XmlContextFactory xmlContextFactory = new XmlContextFactory();
    final XmlContext xmlContext = xmlContextFactory.newContext();
    try {
      final XQueryProfileValidator xqueryProfileValidator = new XQueryProfileValidator(System.out, System.err,
          xmlContext, urlStr, xqueryValidationProfileFilePath);
      xqueryProfileValidator.run();
      System.exit(OK_EXITCODE);
    } catch (MalformedURLException mue) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (IOException e) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (XQueryException xqe) {
      error("Invalid XQuery Expression : " + xqe.getMessage());
      // XQuery failures and profile parsing failures share exit code 2, but have different
      // messages.
      System.exit(INVALID_XQUERYVALIDATIONPROFILE_EXITCODE);
    } catch (XmlObjectReadException e) {
      error(e.getMessage());
      System.exit(UNKNOWN_ERROR_EXITCODE);
    } catch (XQueryValidationProfileParsingException e) {
      error(e.getMessage());
      System.exit(INVALID_XQUERYVALIDATIONPROFILE_EXITCODE);
    }
  }
}
