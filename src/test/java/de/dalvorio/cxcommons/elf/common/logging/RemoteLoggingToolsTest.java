/*
 * Checks that translateLevel maps a log4j Level to its int and an int back to its Level, and that
 * an unknown int such as 12345 gives DEBUG.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.apache.log4j.Level;
import org.junit.Test;

public class RemoteLoggingToolsTest {

	@Test
	public void levelsTranslateBothWays() {
		assertEquals(Level.WARN_INT, RemoteLoggingTools.translateLevel(Level.WARN));
		assertSame(Level.TRACE, RemoteLoggingTools.translateLevel(Level.TRACE_INT));
		assertSame(Level.DEBUG, RemoteLoggingTools.translateLevel(12345));
	}
}
