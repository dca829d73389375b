package de.dalvorio.cxcommons.elf.common.util;

import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.key.ElfKey;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.message.Message;
import de.dalvorio.cxcommons.elf.common.message.attr.HashMessageAttributeSet;
import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttributeSet;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageColor;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Converter for throwables and messages. Use this class to convert a throwable
 * (regardless if it is a checked or runtime exception) to an array of
 * messages. <br>
 * <br>
 * There are many ways to use this converter. Some examples:
 * 
 * <pre>
 * // Example #1 (all exceptions): Always convert all exceptions of the throwable as instances of {@link Message}.
 * final Message[] messages = ElfTools.throwableToMessages(error);
 * </pre>
 * 
 * <pre>
 * // Example #2 (all base exceptions): Convert only base exceptions as instances of {@link Message}.
 * ThrowableConverter converter = new ThrowableConverter(false, ConversionPolicy.ONLY_BASE_EXCEPTIONS);
 * final Message[] messages = converter.convert(error);
 * </pre>
 * 
 * <pre>
 * // Example #3 (all base exceptions, reverted): Convert only base exceptions as instances of {@link Message} and return them in reverted order.
 * ThrowableConverter converter = new ThrowableConverter(true, ConversionPolicy.ONLY_BASE_EXCEPTIONS);
 * final Message[] messages = converter.convert(error);
 * </pre>
 */
public class ThrowableConverter {
	/**
	 * Policy to handle exception hierarchy. Standard policy is to return all
	 * throwables in a converted message array.
	 */
	public enum ConversionPolicy {
		/**
		 * Convert all exception in hierachy.
		 */
		FULL,
		/**
		 * Convert only instances of {@link BaseException} in hierachy. If no base
		 * exception instances are found, then this policy switches to
		 * {@link ConversionPolicy#FULL}.
		 */
		ONLY_BASE_EXCEPTIONS
	}

	private boolean revert = false;

	/**
	 * Never null after construction, because setPolicyInternal replaces null with FULL.
	 */
	private ConversionPolicy policy = null;

	/**
	 * Creates a default converter instance.
	 */
	public ThrowableConverter() {
		this(false, ConversionPolicy.FULL);
	}

	/**
	 * Creates a converter instance with the given parameters.
	 * 
	 * @param revert <code>true</code> if the converter should return the message
	 *            array in reverted order (the root cause is the first element)
	 *            and <code>false</code> if message array should be returned in
	 *            natural order (i.e. the <code>throwable</code> parameter of
	 *            {@link #convert(Throwable)} is the first element of the message
	 *            array).
	 * @param policy The policy that is used for conversion.
	 */
	public ThrowableConverter(final boolean revert, final ConversionPolicy policy) {
		this.revert = revert;
		setPolicyInternal(policy);
	}

	/**
	 * Converts the given throwable (regardless if it is a checked or runtime
	 * exception) to an array of messages.
	 * 
	 * @param exception The exception to convert in full cause hierarchy.
	 * 
	 * @return Returns the throwable converted to array of messages or
	 *         <code>null</code> if <code>throwable</code> was <code>null</code>.
	 */
	public Message[] convert(final Throwable exception) {
		return convert(exception, this.policy);
	}

	private Message[] convert(final Throwable exception, final ConversionPolicy currentPolicy) {
		Message[] result = null;

		if (exception != null) {
			List<Message> messageList = new ArrayList<Message>();

			Throwable cause = exception;

			// Walks from the given throwable to the root cause through getCause().
			while (cause != null) {
				// Get message from base exceptions
				TransferKey key = null;
				Object[] payload = null;

				// BaseExceptions are converted under every policy.
				if (cause instanceof BaseException) {
					BaseException be = (BaseException) cause;
					key = ElfTools.toTransferKey(be.getKey());
					payload = be.getPayload();

				} else if (currentPolicy == ConversionPolicy.FULL) {
					// Set non base exception as message.
					key = ElfTools.toTransferKey(ElfTools.getLocalizerKey(cause), cause.getMessage());
					payload = createPayload(cause.getMessage());
				}

				// key is null when the policy skips this throwable, or when a BaseException
				// carries a null key; either way no message is added.
				if (key != null) {
					Message message = createErrorMessage(key, payload);

					if (this.revert) {
						// Invert the messages
						messageList.add(0, message);
					} else {
						messageList.add(message);
					}
				}

				// Continue with next cause, if any
				cause = cause.getCause();
			}// while

			// Recurses at most once, because FULL never reaches this branch. If the chain's only
			// BaseExceptions have null keys, FULL skips them too, and the result can be an empty
			// array.
			if (currentPolicy == ConversionPolicy.ONLY_BASE_EXCEPTIONS && messageList.isEmpty()) {
				// Missing base exceptions in {@link ConversionPolicy#ONLY_BASE_EXCEPTIONS}
				// mode. Switch policy and convert to full mode.
				return convert(exception, ConversionPolicy.FULL);
			}

			// Empty when no throwable in the chain produced a key.
			result = new Message[messageList.size()];
			result = messageList.toArray(result);

			return result;

		} else {
			return result;
		}
	}

	/**
	 * Builds the exception payload. This method is used by
	 * {@link #convert(Throwable)} if an exception which is not an instance of
	 * {@link BaseException} is reached. The payload is used to build the messages
	 * pattern.
	 * 
	 * @param message The exception's message. May be <code>null</code>.
	 * @return Returns the payload for the localization pattern of the exception.
	 */
	private Object[] createPayload(final String message) {
		// Always one element, even for a null message; MessageFormat then renders {0} as "null".
		return new Object[] { message };
	}

	/**
	 * Builds the message for the given elf key and payload objects.
	 * 
	 * @param key The elf key with message attributes.
	 * @param payload The payload extracted from the {@link BaseException}.
	 * @return Returns a localizable {@link Message} for the given key and payload
	 *         objetcs.
	 */
	private Message createErrorMessage(final ElfKey key, final Object[] payload) {
		// Every converted message is marked ERROR and RED, whatever kind of throwable it came
		// from.
		MessageAttributeSet attributeSet = new HashMessageAttributeSet();
		// Set a default error message.
		attributeSet.add(MessageType.ERROR);
		attributeSet.add(MessageColor.RED);
		return new Message(key, attributeSet, payload);
	}

	/**
	 * Returns the conversion policy.
	 * 
	 * @return the policy.
	 */
	public ConversionPolicy getPolicy() {
		return this.policy;
	}

	/**
	 * Sets the conversion policy to use. If <code>policy</code> is
	 * <code>null</code> then the converter uses {@link ConversionPolicy#FULL}.
	 * 
	 * @param policy the policy to set to.
	 */
	public void setPolicy(final ConversionPolicy policy) {
		setPolicyInternal(policy);
	}

	private void setPolicyInternal(final ConversionPolicy policy) {
		this.policy = policy != null ? policy : ConversionPolicy.FULL;
	}

	/**
	 * Returns whether the converter returns the message array in reverted order
	 * (the root cause is the first element) instead of natural order.
	 * 
	 * @return the revert.
	 */
	public boolean isRevert() {
		return this.revert;
	}

	/**
	 * Sets whether the converter returns the message array in reverted order
	 * (the root cause is the first element) instead of natural order.
	 * 
	 * @param revert <code>true</code> if the converter should return the message
	 *            array in reverted order and <code>false</code> if message array
	 *            should be returned in natural order (i.e. the
	 *            <code>throwable</code> parameter of {@link #convert(Throwable)}
	 *            is the first element of the message array).
	 */
	public void setRevert(final boolean revert) {
		this.revert = revert;
	}
}
