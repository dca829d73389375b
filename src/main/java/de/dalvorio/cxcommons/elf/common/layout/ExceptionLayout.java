package de.dalvorio.cxcommons.elf.common.layout;

/**
 * Formats a throwable, with its cause chain, as text.
 */
public interface ExceptionLayout {
	String format(Throwable error);
}
