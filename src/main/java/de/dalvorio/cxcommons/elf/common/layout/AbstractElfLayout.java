package de.dalvorio.cxcommons.elf.common.layout;

import de.dalvorio.cxcommons.elf.common.message.Message;
import de.dalvorio.cxcommons.elf.common.util.Localizer;

import java.util.ResourceBundle;

/**
 * Base class of the message layouts. It holds the line separator and a {@link Localizer} for the
 * given resource bundles that uses the same separator.
 */
public abstract class AbstractElfLayout {
	private final String lineSeparator;
	private final Localizer localizer;

	/**
	 * @param lineSeparator
	 *            The line separator. May be <code>null</code>, in which case the platform's is used.
	 * @param resourceBundles
	 *            The resource bundles used for localizing messages.
	 */
	public AbstractElfLayout(final String lineSeparator, final ResourceBundle... resourceBundles) {
		this.lineSeparator = (lineSeparator != null) ? lineSeparator : Localizer.NEWLINE;
		this.localizer = new Localizer(this.lineSeparator, resourceBundles);
	}

	public Localizer getLocalizer() {
		return localizer;
	}

	public String getLineSeparator() {
		return lineSeparator;
	}

	/**
	 * Formats the given messages as one text.
	 */
	public abstract String format(Message... messages);
}
