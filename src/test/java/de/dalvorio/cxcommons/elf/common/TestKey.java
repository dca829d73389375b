/*
 * Two ElfKeys for the tests. The key name is the enum constant's name, the number, localizer key
 * and message come from the constructor, and no constant reports itself as localized.
 */
package de.dalvorio.cxcommons.elf.common;

import de.dalvorio.cxcommons.elf.common.key.ElfKey;

/**
 * A caller's own keys, as the tests use them.
 */
public enum TestKey implements ElfKey {
	FILE_MISSING(17, "file.missing", "File missing"),
	/**
	 * A null message gives the tests a key that has no plain text to fall back on.
	 */
	NO_TEXT(18, "no.text", null);

	private final int key;
	private final String localizerKey;
	private final String message;

	TestKey(final int key, final String localizerKey, final String message) {
		this.key = key;
		this.localizerKey = localizerKey;
		this.message = message;
	}

	@Override
	public int getKey() {
		return key;
	}

	@Override
	public String getKeyName() {
		return name();
	}

	@Override
	public String getLocalizerKey() {
		return localizerKey;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public boolean isLocalized() {
		return false;
	}
}
