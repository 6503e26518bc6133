/*
 * Command-line XPath query taking "-f FILE -x XPATHEXP". An XPathEvaluator resolves the file
 * argument to a URL when it is constructed. Its run reads the document lazily, selects matching
 * nodes with the context's XPath evaluator, and prints how many were found and how long selection
 * took. The selected nodes stay in result for getResult after run and are null before it. main
 * maps each kind of failure to a message and exit code, with an invalid expression getting its own
 * code.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.XmlContext;
import com.sellefen.cysafen.api.XmlContextFactory;
import com.sellefen.cysafen.api.XmlObject;
import com.sellefen.cysafen.api.XmlObjectNode;
import com.sellefen.cysafen.api.XmlObjectReadException;
import com.sellefen.cysafen.api.XmlObjectReader;
import com.sellefen.cysafen.api.XmlObjectXPathEvaluator;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.xpath.XPathExpressionException;

import org.xml.sax.EntityResolver;

public final class XPathEvaluator {
  static final String FILE_OPT = "-f";
  static final String XPATH_EXPRESSION_OPT = "-x";

  /**
   * Exit codes: 0 after a completed evaluation whatever the node count, 1 for bad arguments or an
   * unresolvable file, 2 for an expression rejected with XPathExpressionException, and 3 for a
   * document that cannot be read.
   */
  static final int OK_EXITCODE = 0;
  static final int BAD_USAGE_EXITCODE = 1;
  static final int INVALID_XPATH_EXPRESSION_EXITCODE = 2;
  static final int UNKNOWN_ERROR_EXITCODE = 3;

  private final PrintStream outStream;
  private final PrintStream errStream;
  private final XmlContext xmlContext;
  private final URL url;
  private final String xpathExpression;
  /**
   * Null until run finishes selection; then holds the array returned by selectXmlObjectNodes.
   */
  private XmlObjectNode[] result;
  private EntityResolver entityResolver;

  XPathEvaluator(final PrintStream outStream,
            final PrintStream errStream,
            final XmlContext xmlContext,
            final String urlStr,
            final String xpathExpression)
      throws MalformedURLException, IOException {
    this.outStream = outStream;
    this.errStream = errStream;
    this.xmlContext = xmlContext;
    this.url = createURL(urlStr);
    this.xpathExpression = xpathExpression;
    this.result = null;
  }
  
  public void setEntityResolver(EntityResolver entityResolver) {
    this.entityResolver = entityResolver;
  }
  
  /**
   * Uses the same resolution as Validator: a string with a protocol is used as a URL, and anything
   * else becomes a canonical file URL. For example, "doc.xml" run from /tmp becomes
   * file:/tmp/doc.xml.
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
      XPathExpressionException {
    writeToOut(String.format("Evaluating XPath expression %s on %s...",
        xpathExpression, url.toString()));
    XmlObjectReader reader = xmlContext.createReader();
    // The lazy read mode must be set before readDocument for it to apply to this read.
    reader.setReadMode(XmlObjectReader.ReadMode.LAZY);
    reader.setEntityResolver(entityResolver);
    XmlObject xmlObject = reader.readDocument(url, XmlObject.class);
    XmlObjectXPathEvaluator xpathEvaluator =
      xmlContext.createXPathEvaluator();
    // The timer starts only after the document is read, so the printed time covers node selection
    // alone.
    long timeTaken = System.currentTimeMillis();
    result = xpathEvaluator.selectXmlObjectNodes(xmlObject,
        xpathExpression, XmlObjectNode.class);
    timeTaken = System.currentTimeMillis() - timeTaken;
    // Reports result.length, the number of nodes returned by the selection.
    writeToOut(String.format("XPath evaluation returned %d node(s) and took %d ms.",
        result.length, timeTaken));
  }

  public XmlObjectNode[] getResult() {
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
        "usage: java -cp CLASSPATH %s %s FILE %s XPATHEXP",
        XPathEvaluator.class.getName(), FILE_OPT, XPATH_EXPRESSION_OPT));
  }

  /**
   * Unlike Validator, the file is args[1] and the expression args[3], and both option flags are
   * checked by position.
   */
  public static void main(String[] args) {
    // Parse args
    if (args.length != 4 || !FILE_OPT.equals(args[0]) || !XPATH_EXPRESSION_OPT.equals(args[2])) {
      printUsage();
      System.exit(BAD_USAGE_EXITCODE);
    }
    final String urlStr = args[1];
    final String xpathExpression = args[3];
    final XmlContextFactory xmlContextFactory = new XmlContextFactory();
    final XmlContext xmlContext = xmlContextFactory.newContext();
    try {
      final XPathEvaluator xpathEvaluator = new XPathEvaluator(System.out, System.err,
          xmlContext, urlStr, xpathExpression);
      xpathEvaluator.run();
      // Exits with 0 even when no nodes matched; the count appears only in the printed message.
      System.exit(OK_EXITCODE);
    } catch (MalformedURLException mue) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (IOException e) {
      error(String.format("Cannot find '%s'.", urlStr));
      System.exit(BAD_USAGE_EXITCODE);
    } catch (XPathExpressionException xee) {
      // The constructor does not throw XPathExpressionException, so this comes from run and gets
      // its own exit code 2.
      error("Invalid XPath Expression : " + xee.getMessage());
      System.exit(INVALID_XPATH_EXPRESSION_EXITCODE);
    } catch (XmlObjectReadException e) {
      error(e.getMessage());
      System.exit(UNKNOWN_ERROR_EXITCODE);
    }
  }
}
