/*
 * Checks the pattern layout. PatternParser splits a pattern into literal and conversion parts,
 * with justification, field widths and an optional argument, and rejects malformed patterns.
 * SimplePatternLayout formats messages through header, message, separator and footer patterns,
 * localizing each message through a bundle. The last test covers the HTML layouts built by
 * LayoutFactory.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.ConversionPart;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.ConversionType;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.Justification;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.PatternParser;
import de.dalvorio.cxcommons.elf.common.message.Message;
import de.dalvorio.cxcommons.elf.common.util.LayoutFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class SimplePatternLayoutTest {
	private static ResourceBundle bundle() throws Exception {
		return new PropertyResourceBundle(new StringReader("file.missing=File {0} is missing"));
	}

	private final Message localized = new Message(TestKey.FILE_MISSING, "a.txt");
	private final Message keyMessage = new Message(new TransferKey(3, "OTHER", "other", "plain text", false));
	private final Message noText = new Message(TestKey.NO_TEXT);

	@Test
	public void compileParsesWidthsArgumentsAndPercent() {
		List<ConversionPart> parts = new ArrayList<ConversionPart>();
		// Traced: %-5.10k is a left-justified key name of width 5 to 10, ": " is literal, %%
		// yields a literal "%", %d{HH:mm} is a date with its argument, %.3m has minimum 0 and
		// maximum 3, and %n is a newline, six parts in all.
		for (ConversionPart part : PatternParser.compile("%-5.10k: %%%d{HH:mm}%.3m%n").getConversionPartIterable()) {
			parts.add(part);
		}

		assertEquals(6, parts.size());
		assertEquals(ConversionType.KEY_NAME, parts.get(0).getType());
		assertEquals(Justification.LEFT, parts.get(0).getJustification());
		assertEquals(5, parts.get(0).getMinFieldWidth());
		assertEquals(10, parts.get(0).getMaxFieldWidth());
		assertEquals(": ", parts.get(1).getText());
		assertEquals("%", parts.get(2).getText());
		assertEquals(ConversionType.DATE, parts.get(3).getType());
		assertEquals("HH:mm", parts.get(3).getArgument());
		assertEquals(0, parts.get(4).getMinFieldWidth());
		assertEquals(3, parts.get(4).getMaxFieldWidth());
		assertEquals(ConversionType.NEWLINE, parts.get(5).getType());
	}

	@Test
	public void compileRejectsInvalidPatterns() {
		// Each is expected to throw: an unknown letter, an argument on %m, a width on %n,
		// justification on %%, and a minimum width above the maximum (10 over 5).
		for (String pattern : new String[] { "%x", "%m{arg}", "%2n", "%-%", "%10.5m" }) {
			try {
				PatternParser.compile(pattern);
				fail(pattern);
			} catch (IllegalArgumentException expected) {
				// rejected
			}
		}
	}

	@Test
	public void formatWritesHeaderSeparatedMessagesAndFooter() throws Exception {
		// The "|" separator is what %n in the header turns into.
		SimplePatternLayout layout = new SimplePatternLayout("|", PatternParser.compile("[%n"),
				PatternParser.compile("%i %k: %m"), PatternParser.compile(", "), PatternParser.compile("]"), bundle());

		// The bundle localizes file.missing. Its lack of "other" leaves the key's plain text. The
		// null message adds nothing, not even a separator. NO_TEXT, having neither, falls back to
		// its localizer key framed by ---.
		assertEquals("[|17 FILE_MISSING: File a.txt is missing, 3 OTHER: plain text, 18 NO_TEXT:  ---no.text--- ]",
				layout.format(localized, keyMessage, null, noText));

		layout.setReverseMessageOrder(true);
		layout.setSkipUnlocalizedMessages(true);
		// The order is reversed to keyMessage, localized, noText, and skipping drops the two that
		// the bundle cannot localize, leaving only FILE_MISSING.
		assertEquals("[|17 FILE_MISSING: File a.txt is missing]", layout.format(noText, localized, keyMessage));
		// A null array still yields header and footer.
		assertEquals("[|]", layout.format((Message[]) null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void messageConversionInHeaderIsRejected() {
		// A message conversion is refused in the header, which has no message to draw from, and
		// formatting throws.
		new SimplePatternLayout(null, PatternParser.compile("%m"), null, null, null).format(localized);
	}

	@Test
	public void htmlLayoutFromFactory() throws Exception {
		// With these two flags, the HTML has no timestamp line and messages are joined by <br>.
		assertEquals("<html><body>FILE_MISSING - File a.txt is missing<br>OTHER - plain text</body></html>",
				LayoutFactory.createSimpleHtmlLayout(false, true, bundle()).format(localized, keyMessage));

		String html = LayoutFactory.createSimpleHtmlLayout(bundle()).format(localized);
		// The default factory layout starts with an italic timestamp of the form yyyy-MM-dd
		// HH:mm:ss.
		assertTrue(html, html.matches("<html><body><i>\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d</i><br>"
				+ "FILE_MISSING - File a.txt is missing</body></html>"));
	}
}
