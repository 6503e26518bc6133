/*
 * Runs XQueryProfileValidator on library.xml with the library-rules profile, first as a folder and
 * then packed as a zip. It checks the report's counts line and the line for each rule. It also
 * expects a parsing exception for a profile folder that does not exist and an XQueryException for
 * a rule that does not compile.
 */
package com.sellefen.cysafen.cli;

import com.sellefen.cysafen.api.TestXmlContext;
import com.sellefen.cysafen.api.XQueryException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XQueryProfileValidatorTest {

	/**
	 * The folder of rule files on the test classpath. The zip test copies these files flat, by
	 * file name only.
	 */
	private static final File RULES_DIR = new File(
			XQueryProfileValidatorTest.class.getClassLoader().getResource("library-rules").getFile());

	@Rule
	public final TemporaryFolder temporaryFolder = new TemporaryFolder();

	private static String run(File profile) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		new XQueryProfileValidator(new PrintStream(out, true, "UTF-8"), System.err, TestXmlContext.DEFAULT_XML_CONTEXT,
				XQueryProfileValidatorTest.class.getClassLoader().getResource("library/library.xml").toString(),
				profile.getPath()).run();
		return out.toString("UTF-8");
	}

	private static void assertReport(String profileName, String report) {
		// The counts line opens the report, so startsWith is used; each rule line follows a
		// newline. authored-books fails and lists book b2, which has no author.
		Assert.assertTrue(report, report.startsWith(
				String.format("Validation profile '%s': 1 rule(s) passed, 1 rule(s) failed.", profileName)));
		Assert.assertTrue(report, report.contains(
				"\n[FAILED] authored-books : Every book has an author.\n    <book id=\"b2\">Schema Design</book>\n"));
		Assert.assertTrue(report, report.contains("\n[PASSED] titled-books : Every book has a title.\n"));
	}

	@Test
	public void testRunDirProfile() throws Exception {
		assertReport("library-rules", run(RULES_DIR));
	}

	@Test
	public void testRunZipProfile() throws Exception {
		final File zip = temporaryFolder.newFile("library-rules.zip");
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
			for (File ruleFile : RULES_DIR.listFiles()) {
				zos.putNextEntry(new ZipEntry(ruleFile.getName()));
				zos.write(Files.readAllBytes(ruleFile.toPath()));
			}
		}
		// The expected profile name is the zip path without ".zip".
		assertReport(zip.getPath().replace(".zip", ""), run(zip));
	}

	/**
	 * The program hands a path that is no folder to the zip builder.
	 */
	@Test(expected = XQueryValidationProfileParsingException.class)
	public void testBuildMissingProfile() throws Exception {
		// The folder is never created, so build must fail with the parsing exception.
		new XQueryValidationProfileZipBuilder(new File(temporaryFolder.getRoot(), "missing")).build();
	}

	@Test(expected = XQueryException.class)
	public void testRunRuleNotCompiling() throws Exception {
		final File dir = temporaryFolder.newFolder("broken-rules");
		// The header comment gives the rule's name and description. The body "1 +" ends
		// mid-expression, so run fails with XQueryException.
		Files.write(new File(dir, "broken.xq").toPath(), "(:\nname: broken\ndescription: Does not compile.\n:)\n1 +\n".getBytes("UTF-8"));
		run(dir);
	}

}
