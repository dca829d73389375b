package de.dalvorio.cxcommons.elf.common.exception;

import de.dalvorio.cxcommons.elf.common.key.ElfKey;
import de.dalvorio.cxcommons.elf.common.util.ElfTools;

/**
 * The library's checked exception. It carries an {@link ElfKey}, a payload for the localized
 * pattern and its creation time. Its message is the key's message.
 */
public class BaseException extends Exception {
	private static final long serialVersionUID = 7742395307011248376L;

	private final long timestamp;
	private final ElfKey key;
	private final Object[] payload;

	public BaseException(final ElfKey key, final Object... payload) {
		this(key, (Throwable) null, payload);
	}

	public BaseException(final ElfKey key, final Throwable cause, final Object... payload) {
		// Timestamp is the creation time in milliseconds.
		this(System.currentTimeMillis(), key, cause, payload);
	}

	protected BaseException(final long timestamp, final ElfKey key, final Throwable cause,
			final Object... payload) {
		super((key != null) ? key.getMessage() : null, cause);
		this.timestamp = timestamp;
		this.key = key;
		// Prepared as in Message: every value becomes its string, null becomes "".
		this.payload = ElfTools.preparePayload(payload);
	}

	public long getTimestamp() {
		return timestamp;
	}

	public ElfKey getKey() {
		return key;
	}

	public Object[] getPayload() {
		return payload;
	}
}
