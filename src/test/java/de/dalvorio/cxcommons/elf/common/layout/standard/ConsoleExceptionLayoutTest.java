/*
 * Checks the console exception report. It picks a possible source frame by package prefix, lists
 * the chain with each elf key's localizer key, key name and payload, and prints a fixed report for
 * null.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.exception.BaseException;

import java.io.IOException;

import org.junit.Test;

public class ConsoleExceptionLayoutTest {
	private static StackTraceElement frame(final String className, final String method, final int line) {
		return new StackTraceElement(className, method, "Source.java", line);
	}

	@Test
	public void filterPicksTheSourceFrameAndChainShowsKeys() {
		RuntimeException error = new RuntimeException("outer",
				new BaseException(TestKey.FILE_MISSING, new IOException("disk"), "a.txt", null));
		error.setStackTrace(new StackTraceElement[] { frame("java.util.Helper", "help", 3),
				frame("com.acme.Service", "run", 42), frame("com.acme.Main", "main", 7) });

		String text = new ConsoleExceptionLayout("com.acme").format(error);

		assertTrue(text, text.contains("possible source:\n  file   : Source.java\n  line   : 42\n"
				+ "  class  : com.acme.Service\n  method : run\n  message: outer\n"));
		assertTrue(text, text.contains("exception chain:\n  java.lang.RuntimeException\n"
				+ "  de.dalvorio.cxcommons.elf.common.exception.BaseException\n"
				+ "    key              : file.missing - FILE_MISSING\n"
				+ "    payload          : \n      a.txt\n      \n"
				+ "  java.io.IOException\nstack trace:\n  java.util.Helper.help: 3\n"));

		// Without a package, the report names com.acme.Main, the last frame, as the class.
		assertTrue(text, new ConsoleExceptionLayout().format(error).contains("class  : com.acme.Main\n"));
	}

	@Test
	public void nullIsReported() {
		assertEquals("\n<< BEGIN DETAILED EXCEPTION >>\n\nnull parameter\n<< END DETAILED EXCEPTION >>\n",
				new ConsoleExceptionLayout().format(null));
	}
}
