package de.dalvorio.cxcommons.elf.common.util;

import de.dalvorio.cxcommons.elf.common.layout.standard.SimplePatternLayout;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.PatternFormat;
import de.dalvorio.cxcommons.elf.common.layout.standard.pattern.PatternParser;

import java.util.ResourceBundle;

public final class LayoutFactory {
	private LayoutFactory() {
	}

	public static SimplePatternLayout createSimpleHtmlLayout(ResourceBundle... rb) {
		// Defaults to showing both the timestamp header and the key name on each entry.
		return createSimpleHtmlLayout(true, true, rb);
	}

	/**
	 * Creates a simple pattern-layout that transforms messages to html
	 * code. It only formats the output using the body tag.
	 * 
	 * @param showTimeStamp Whether the header shows a timestamp
	 * @param showKeyName Whether each entry shows the message key
	 * @param rb The resource bundles array
	 */
	public static SimplePatternLayout createSimpleHtmlLayout(boolean showTimeStamp, boolean showKeyName, ResourceBundle... rb) {
		String headerLayout = showTimeStamp ? "<html><body><i>%d{yyyy-MM-dd HH:mm:ss}</i>%n" : "<html><body>";
		// With the key name, an entry renders as key, dash, message; without it, only the message.
		String entryLayout = showKeyName ? "%k - %m" : "%m";

		PatternFormat header = PatternParser.compile(headerLayout);
		PatternFormat entry = PatternParser.compile(entryLayout);
		// Entries are separated by the %n token; each entry's text still depends on how
		// SimplePatternLayout handles the "<br>" argument.
		PatternFormat entrySeparator = PatternParser.compile("%n");
		PatternFormat footer = PatternParser.compile("</body></html>");

		return new SimplePatternLayout("<br>", header, entry, entrySeparator,
				footer, rb);
	}
}
