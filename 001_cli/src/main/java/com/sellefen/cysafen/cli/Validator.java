/*
 * Command-line XML validation. main checks the four arguments, gets a context from the factory and
 * hands the document location to a Validator. Its run reads the document into an XmlObject and
 * passes it to the context's validator, with this object as the SAX error handler. Each warning,
 * error or fatal error sent to the handler methods is printed to the error stream and counted in
 * the shared ValidatorResult. run then prints a summary of those counts, and main turns them into
 * a process exit code. Any entity resolver must be set before run, because run gives it to the
 * reader at read time.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlContextFactory;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectValidationException;
import com.sellefen.cysafen.api.XmlObjectValidator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class Validator implements ErrorHandler {
  static final String INTERFACE_OPT = "-i";
  static final String FILE_OPT = "-f";

  /**
   * Exit codes used by main: 0 when no errors or fatal errors were counted, 1 for bad arguments or
   * an unresolvable location, 2 when validation counted problems, and 3 for read or validation
   * exceptions.
   */
  static final int OK_EXITCODE = 0;
  static final int BAD_USAGE_EXITCODE = 1;
  static final int VALIDATION_FAILED_EXITCODE = 2;
  static final int UNKNOWN_ERROR_EXITCODE = 3;

  private final PrintStream outStream;
  private final PrintStream errStream;
  private final XmlContext xmlContext;
  private final URL url;
  /**
   * Filled by the ErrorHandler callbacks during run. It is created once per Validator and never
   * reset, so a second run would add to the same counts.
   */
  private final ValidatorResult result;
  /**
   * Null until setEntityResolver is called; whatever it holds is handed to the reader in run.
   */
  private EntityResolver entityResolver;

  /**
   * Resolves the location string here, so a bad path fails with MalformedURLException or
   * IOException before run is ever called.
   */
  Validator(final PrintStream outStream,
            final PrintStream errStream,
            final XmlContext xmlContext,
            final String urlStr)
      throws MalformedURLException, IOException {
    this.outStream = outStream;
    this.errStream = errStream;
    this.xmlContext = xmlContext;
    this.url = createURL(urlStr);
    this.result = new ValidatorResult();
  }
  
  /**
   * First tries the string as a full URL. If the URL constructor rejects it, for example a bare
   * path like data/doc.xml with no protocol, it is taken as a file path, made canonical against
   * the working directory and wrapped as a file URL. getCanonicalPath may throw IOException.
   */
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
  
  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }
  
  public ValidatorResult getResult() {
    return result;
  }

  public void run() throws XmlObjectReadException,
      XmlObjectValidationException {
    // The timer starts before the reader is created, so the reported time covers both reading and
    // validating.
    long timeTaken = System.currentTimeMillis();
    writeToOut(String.format("Validating %s...", url.toString()));
    XmlObjectReader reader = xmlContext.createReader();
    reader.setEntityResolver(entityResolver);
    XmlObject xmlObject = reader.readDocument(url, XmlObject.class);
    XmlObjectValidator validator = xmlContext.createValidator();
    // The validator calls back into error, fatalError and warning on this object, which update
    // result before the summary line below is built.
    validator.validate(xmlObject, this);
    timeTaken = System.currentTimeMillis() - timeTaken;
    // Success means zero errors and zero fatal errors, so warnings alone still print "succeeded".
    writeToOut(String.format("Validation %s and took %d ms; %s.",
        result.success() ? "succeeded" : "failed",
        timeTaken,
        result.toString()));
  }
  
  /**
   * Prints one line per reported problem, e.g. "[ERROR] : message", using only the exception's
   * message and not its position.
   */
  private void writeToErr(final String errorLevel,
                          final SAXParseException exception) {
    errStream.println(
        String.format(
            "[%s] : %s",
            errorLevel,
            exception.getMessage())
    );
  }
  
  private void writeToOut(final String message) {
    outStream.println(message);
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  @Override
  public void error(SAXParseException exception) throws SAXException {
    // Returns without throwing, which under the SAX ErrorHandler contract lets processing go on to
    // report later problems.
    writeToErr("ERROR", exception);
    result.increaseErrorsCount();
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  @Override
  public void fatalError(SAXParseException exception) throws SAXException {
    // Counted separately from plain errors; either kind makes success() false.
    writeToErr("FATAL", exception);
    result.increaseFatalErrorsCount();
  }

  /* (non-Javadoc)
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  @Override
  public void warning(SAXParseException exception) throws SAXException {
    // Warnings are printed and counted but do not affect the exit code.
    writeToErr("WARNING", exception);
    result.increaseWarningsCount();
  }
  
  
  /*
   * cli entry point 
   */
  public static void error(final String errorMessage) {
    System.err.println(errorMessage);
  }

  public static void printUsage() {
    System.out.println(
        String.format(
            "usage: java -cp CLASSPATH %s %s INTERFACE %s FILE",
            Validator.class.getName(),
            INTERFACE_OPT,
            FILE_OPT));
  }

  /**
   * Expects exactly "-i INTERFACE -f FILE". The value after -i is checked only by position, and
   * only args[3] is used.
   */
  public static void main(String[] args) {
    // Parse args
    if (args.length != 4
        || ! INTERFACE_OPT.equals(args[0])
        || ! FILE_OPT.equals(args[2])) {
      printUsage();
      // System.exit does not return, so the code below runs only with four arguments in the
      // expected form.
      System.exit(BAD_USAGE_EXITCODE);
    }
    String urlStr = args[3];
    XmlContextFactory xmlContextFactory = new XmlContextFactory();
    XmlContext xmlContext = xmlContextFactory.newContext();
    try {
      Validator validator = new Validator(System.out, System.err, xmlContext, urlStr);
      validator.run();
      // return 2 (VALIDATION_FAILED_EXITCODE) if something happened
      System.exit(
          validator.result.success() ? OK_EXITCODE : VALIDATION_FAILED_EXITCODE);
    } catch (MalformedURLException mue) {
      // MalformedURLException and IOException both come from resolving the location in the
      // constructor, and both give the same message and the usage exit code.
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (IOException e) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (XmlObjectValidationException xove) {
      error("Unexpected validation exception : " + xove.getMessage());
      System.exit(UNKNOWN_ERROR_EXITCODE);
    } catch (XmlObjectReadException xore) {
      error("Unexpected exception : " + xore.getMessage());
      System.exit(UNKNOWN_ERROR_EXITCODE);
    }
  }
}
