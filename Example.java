/*
 * Builds a keyed exception that wraps an I/O failure and prints it twice. The first print turns
 * its chain into messages rendered by the simple HTML layout over an inline resource bundle. The
 * second prints it as a console exception report.
 */
import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.layout.standard.ConsoleExceptionLayout;
import de.dalvorio.cxcommons.elf.common.util.ElfTools;
import de.dalvorio.cxcommons.elf.common.util.LayoutFactory;

import java.io.IOException;
import java.io.StringReader;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

/**
 * The README's example: a two-level exception chain as HTML messages and as a console report.
 */
public class Example {
	public static void main(final String[] args) throws IOException {
		ResourceBundle bundle = new PropertyResourceBundle(new StringReader(
				"config.unreadable=Configuration {0} cannot be read\njava.io.IOException=Input failed: {0}"));
		// Key 42 has the localizer key config.unreadable, which the bundle above maps to a
		// pattern, and its localized flag is false.
		TransferKey key = new TransferKey(42, "CONFIG_UNREADABLE", "config.unreadable", "Configuration unreadable",
				false);
		// The payload app.xml fills {0}, and the IOException becomes the cause, the second link of
		// the chain.
		Exception error = new BaseException(key, new IOException("permission denied"), "app.xml");

		System.out.println(LayoutFactory.createSimpleHtmlLayout(bundle).format(ElfTools.throwableToMessages(error)));
		System.out.println(new ConsoleExceptionLayout("Example").format(error));
	}
}
