/*
 * Checks the detailed exception layouts against titles read from the exceptionDialog bundle, so
 * the expected text follows whatever that bundle holds. The tests cover the plain report's order,
 * the HTML message, how a possible cause is chosen from a chain, and the fallback text for a
 * throwable without a message. The fields build one shared chain, outer wrapping base wrapping io,
 * freshly for each test.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.exception.RemoteCheckedException;

import java.io.IOException;
import java.io.StringReader;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class DetailedExceptionLayoutTest {
	private static final ResourceBundle TITLES = ResourceBundle.getBundle("exceptionDialog");

	private final IOException io = new IOException("disk full");
	private final BaseException base = new BaseException(TestKey.FILE_MISSING, io, "a.txt");
	private final RuntimeException outer = new RuntimeException("outer", base);

	/**
	 * Each part is searched from the end of the previous match. A missing part gives -1 and a part
	 * found only earlier also falls below index, so both fail.
	 */
	private static void assertInOrder(final String text, final String... parts) {
		int index = 0;
		for (String part : parts) {
			int found = text.indexOf(part, index);
			assertTrue(part + " in order in " + text, found >= index);
			index = found + part.length();
		}
	}

	@Test
	public void formatShowsThePossibleCauseThenEveryException() {
		String text = new DefaultDetailedExceptionLayout().format(outer);
		String nl = DefaultDetailedExceptionLayout.NEWLINE;

		// The expected order is the possible cause first (the BaseException's key name, message
		// and payload numbered from #1), then one stack section per throwable from outer down to
		// io.
		assertInOrder(text, "<< BEGIN DETAILED EXCEPTION >>", TITLES.getString("possible_cause_title"),
				TITLES.getString("timestamp_title"), TITLES.getString("error_code_title") + nl + "    FILE_MISSING",
				TITLES.getString("message_title") + nl + "    File missing",
				TITLES.getString("payload_title") + nl + "    #1: a.txt",
				TITLES.getString("stacktrace_title"),
				TITLES.getString("error_type_title") + nl + "    java.lang.RuntimeException", "    outer",
				TITLES.getString("stack_title") + nl + "    " + outer.getStackTrace()[0].toString().replace("<init>", "&lt;init&gt;"),
				"FILE_MISSING", "#1: a.txt", TITLES.getString("stack_title"),
				"java.io.IOException", "    disk full", TITLES.getString("stack_title"), "<< END DETAILED EXCEPTION >>");
	}

	@Test
	public void htmlMessageShowsKeyAndLocalizedText() throws Exception {
		// The %n in the pattern comes out as <br>, and the key number 17 precedes the localized
		// text.
		ResourceBundle bundle = new PropertyResourceBundle(new StringReader("file.missing=File {0} is missing%nCheck it"));

		assertEquals("<html><i>" + TITLES.getString("error_key_title") + " 17</i><br>File a.txt is missing<br>Check it</html>",
				new HtmlDetailedExceptionLayout(bundle).getMessage(outer));
	}

	@Test
	public void possibleCauseRules() {
		DefaultDetailedExceptionLayout layout = new DefaultDetailedExceptionLayout();
		// By default, the BaseException in the chain is the possible cause, not the outermost
		// throwable.
		assertSame(base, layout.getPossibleCause(outer));

		// With the BaseException rule off, outer is picked until a package regex matches a frame,
		// here io's com.acme.Disk frame.
		layout.setPossibleCauseBaseException(false);
		assertSame(outer, layout.getPossibleCause(outer));
		io.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.acme.Disk", "read", "Disk.java", 7) });
		layout.addPossibleCausesPackage("com\\.acme\\..*");
		assertSame(io, layout.getPossibleCause(outer));

		layout = new DefaultDetailedExceptionLayout();
		RemoteCheckedException remote = new RemoteCheckedException(new IllegalStateException("remote broke"));
		RuntimeException local = new RuntimeException("local", remote);
		// A RemoteCheckedException copied from a plain throwable has no valid key, so it is not
		// chosen; one copied from a keyed BaseException is.
		assertSame(local, layout.getPossibleCause(local));
		RemoteCheckedException remoteBase = new RemoteCheckedException(base);
		assertSame(remoteBase, layout.getPossibleCause(new RuntimeException(remoteBase)));

		String text = layout.format(remote);
		assertInOrder(text, TITLES.getString("error_type_title") + DefaultDetailedExceptionLayout.NEWLINE
				+ "    java.lang.IllegalStateException", "    remote broke");
		// The report shows the original class name and message, and no error code section, because
		// the copied key is not valid.
		assertFalse(text, text.contains(TITLES.getString("error_code_title")));
	}

	@Test
	public void exceptionWithoutTextReportsUnknownError() {
		// A throwable with neither message nor key gets the bundle's unknown error text.
		assertTrue(new HtmlDetailedExceptionLayout().getMessage(new IllegalStateException())
				.contains(TITLES.getString("unknown_error_message")));
	}
}
