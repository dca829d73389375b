package de.dalvorio.cxcommons.elf.common.exception;

import de.dalvorio.cxcommons.elf.common.util.ElfTools;

/**
 * A copy of any throwable, made for transport from a server. It keeps the class name, message and
 * stack trace of the original, and its cause chain as RemoteCheckedExceptions. Its key is always a
 * {@link de.dalvorio.cxcommons.elf.common.key.TransferKey}: that of a {@link BaseException} with a
 * key, whose payload and timestamp are kept too; for any other throwable, the key and payload that
 * ThrowableConverter builds for it, and {@link #isKeyValid()} is <code>false</code>.
 */
public class RemoteCheckedException extends BaseException {
	private static final long serialVersionUID = -5079021647409352286L;

	private final String exceptionClassName;
	private final String exceptionMessage;
	private final boolean keyValid;

	/**
	 * @param exception
	 *            The throwable to copy. Must not be <code>null</code>.
	 */
	public RemoteCheckedException(final Throwable exception) {
		this(exception, ((exception instanceof BaseException) && (((BaseException) exception).getKey() != null))
				? (BaseException) exception : null);
	}

	private RemoteCheckedException(final Throwable exception, final BaseException keyed) {
		// Without an elf key, the class name is the localizer key, as in ElfTools.getLocalizerKey.
		super((keyed != null) ? keyed.getTimestamp() : System.currentTimeMillis(),
				(keyed != null) ? ElfTools.toTransferKey(keyed.getKey())
						: ElfTools.toTransferKey(exception.getClass().getName(), exception.getMessage()),
				(exception.getCause() != null) ? new RemoteCheckedException(exception.getCause()) : null,
				(keyed != null) ? keyed.getPayload() : new Object[] { exception.getMessage() });
		exceptionClassName = exception.getClass().getName();
		exceptionMessage = exception.getMessage();
		keyValid = (keyed != null);
		setStackTrace(exception.getStackTrace());
	}

	public String getExceptionClassName() {
		return exceptionClassName;
	}

	public String getExceptionMessage() {
		return exceptionMessage;
	}

	/**
	 * @return <code>true</code> if the key is that of the original {@link BaseException}.
	 */
	public boolean isKeyValid() {
		return keyValid;
	}
}
