package de.dalvorio.cxcommons.elf.common.handler;

/**
 * Receives uncaught throwables, see ElfTools.setDefaultUncaughtExceptionHandler and
 * ElfTools.setUncaughtExceptionHandler.
 */
public interface ExceptionHandler {
	void handle(Throwable t);
}
