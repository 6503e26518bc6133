/*
 * Command-line XQuery runner taking "-f FILE -x XQUERYEXP". An XQueryEvaluator turns the file
 * argument into a URL when it is constructed. Its run reads the document in lazy mode, evaluates
 * the expression with the context's XQuery evaluator, and prints each returned item on its own
 * line. The returned list stays in result for getResult after run and is null before it. main maps
 * each kind of failure to a message and exit code.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XQueryException;
import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlContextFactory;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectXQueryEvaluator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.xml.sax.EntityResolver;

public final class XQueryEvaluator {
  static final String FILE_OPT = "-f";
  static final String XQUERY_EXPRESSION_OPT = "-x";

  /**
   * Exit codes: 0 after the items are printed, 1 for bad arguments or an unresolvable file, 2 for
   * an XQueryException, and 3 for a document that cannot be read.
   */
  static final int OK_EXITCODE = 0;
  static final int BAD_USAGE_EXITCODE = 1;
  static final int INVALID_XQUERY_EXPRESSION_EXITCODE = 2;
  static final int UNKNOWN_ERROR_EXITCODE = 3;

  private final PrintStream outStream;
  private final PrintStream errStream;
  private final XmlContext xmlContext;
  private final URL url;
  private final String xqueryExpression;
  /**
   * The items from the last evaluate call, of whatever types the evaluator produces; null until
   * run reaches evaluation.
   */
  private List<?> result;
  private EntityResolver entityResolver;

  XQueryEvaluator(final PrintStream outStream,
            final PrintStream errStream,
            final XmlContext xmlContext,
            final String urlStr,
            final String xqueryExpression)
      throws MalformedURLException, IOException {
    this.outStream = outStream;
    this.errStream = errStream;
    this.xmlContext = xmlContext;
    this.url = createURL(urlStr);
    this.xqueryExpression = xqueryExpression;
    this.result = null;
  }
  
  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }
  
  /**
   * Tries the argument as a URL and falls back to a canonical file URL when no protocol is
   * recognised. Canonicalising may throw IOException, which main reports as "Cannot find".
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

  public void run() throws XmlObjectReadException,
      XQueryException {
    writeToOut(String.format("Evaluating XQuery expression %s on %s...",
        xqueryExpression, url.toString()));
    XmlObjectReader reader = xmlContext.createReader();
    // Lazy read mode is set before readDocument so that it applies to this read.
    reader.setReadMode(XmlObjectReader.ReadMode.LAZY);
    reader.setEntityResolver(entityResolver);
    XmlObject xmlObject = reader.readDocument(url, XmlObject.class);
    XmlObjectXQueryEvaluator xqueryEvaluator =
      xmlContext.createXQueryEvaluator();
    result = xqueryEvaluator.evaluate(xmlObject, xqueryExpression);
    // Each item is printed with String.valueOf, so a null item prints as "null" and other items
    // use their own toString. An empty list prints nothing after the header line.
    for (Object o : result) {
      writeToOut(String.valueOf(o));
    }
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
        "usage: java -cp CLASSPATH %s %s FILE %s XQUERYEXP",
        XQueryEvaluator.class.getName(), FILE_OPT, XQUERY_EXPRESSION_OPT));
  }

  /**
   * The file is args[1] and the expression args[3]; any other argument count or flag placement
   * prints usage and exits with 1.
   */
  public static void main(String[] args) {
    // Parse args
    if (args.length != 4 || !FILE_OPT.equals(args[0]) || !XQUERY_EXPRESSION_OPT.equals(args[2])) {
      printUsage();
      System.exit(BAD_USAGE_EXITCODE);
    }
    final String urlStr = args[1];
    final String xqueryExpression = args[3];
    final XmlContextFactory xmlContextFactory = new XmlContextFactory();
    final XmlContext xmlContext = xmlContextFactory.newContext();
    try {
      final XQueryEvaluator xqueryEvaluator = new XQueryEvaluator(System.out, System.err,
          xmlContext, urlStr, xqueryExpression);
      xqueryEvaluator.run();
      // Exits with 0 once evaluation and printing finish, whatever the number of items.
      System.exit(OK_EXITCODE);
    } catch (MalformedURLException mue) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (IOException e) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (XQueryException xqe) {
      // Failures surfaced as XQueryException are reported with the "Invalid XQuery Expression"
      // prefix and exit code 2.
      error("Invalid XQuery Expression : " + xqe.getMessage());
      System.exit(INVALID_XQUERY_EXPRESSION_EXITCODE);
    } catch (XmlObjectReadException e) {
      error(e.getMessage());
      System.exit(UNKNOWN_ERROR_EXITCODE);
    }
  }
}
