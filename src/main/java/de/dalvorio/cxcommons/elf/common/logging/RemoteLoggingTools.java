/*
 * Converts between log4j Levels and the int values used by RemoteLoggingService.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import org.apache.log4j.Level;

public final class RemoteLoggingTools {
	private RemoteLoggingTools() {
		// No instantiation
	}


	public static int translateLevel(final Level level) {
		return level.toInt();
	}

	/**
	 * Level.toLevel returns DEBUG for an int that matches no level.
	 */
	public static Level translateLevel(final int level) {
		return Level.toLevel(level);
	}
}
