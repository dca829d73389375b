package de.dalvorio.cxcommons.elf.common.key;

import java.io.Serializable;

/**
 * Identifies a message or an error. Callers of the library implement it with their own keys; the
 * localizer looks up {@link #getLocalizerKey()} unless the key is already localized.
 */
public interface ElfKey extends Serializable {
	/**
	 * The numeric key, for example an error code.
	 */
	int getKey();

	String getKeyName();

	/**
	 * The key looked up in the resource bundles.
	 */
	String getLocalizerKey();

	/**
	 * The plain message, returned as is by the localizer when the key is localized.
	 */
	String getMessage();

	boolean isLocalized();
}
