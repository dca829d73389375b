/*
 * Contract for logging a message at an int level on a remote side and reading its level; both
 * calls can fail with RemoteCheckedException.
 */
package de.dalvorio.cxcommons.elf.common.logging;

import de.dalvorio.cxcommons.elf.common.exception.RemoteCheckedException;

public interface RemoteLoggingService {
	void log(int logLevel, CharSequence message) throws RemoteCheckedException;
	int getLogLevel() throws RemoteCheckedException;
}
