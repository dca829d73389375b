package de.dalvorio.cxcommons.elf.common.key;

/**
 * A serializable copy of an {@link ElfKey} that can be tunneled to another process. Its message
 * and localized flag can be set, so a receiver can store the localized text in it.
 */
public class TransferKey implements ElfKey {
	private static final long serialVersionUID = -2838152446271693408L;

	private final int key;
	private final String keyName;
	private final String localizerKey;
	private String message;
	private boolean localized;

	public TransferKey(final int key, final String keyName, final String localizerKey, final String message,
			final boolean localized) {
		this.key = key;
		this.keyName = keyName;
		this.localizerKey = localizerKey;
		this.message = message;
		this.localized = localized;
	}

	@Override
	public int getKey() {
		return key;
	}

	@Override
	public String getKeyName() {
		return keyName;
	}

	@Override
	public String getLocalizerKey() {
		return localizerKey;
	}

	@Override
	public String getMessage() {
		return message;
	}

	public void setMessage(final String message) {
		this.message = message;
	}

	@Override
	public boolean isLocalized() {
		return localized;
	}

	public void setLocalized(final boolean localized) {
		this.localized = localized;
	}
}
