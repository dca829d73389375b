/*
 * Turns a Throwable into a detailed report and leaves the concrete markup to subclasses through
 * the abstract append hooks. Both public entry points first pick a "possible cause" from the cause
 * chain: the first BaseException (unless switched off) or the first throwable whose top stack
 * frame's class matches a configured pattern. getMessage prints only that cause's key and message.
 * getDetails prints the cause's full details and then, from the outermost exception inward, the
 * details and stack frames of every throwable in the chain. Each hook call adds to one shared
 * StringBuffer, so the fixed order of calls is the order of the output.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.exception.RemoteCheckedException;
import de.dalvorio.cxcommons.elf.common.layout.ExceptionLayout;
import de.dalvorio.cxcommons.elf.common.util.Localizer;

import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.regex.Pattern;

public abstract class AbstractDetailedExceptionLayout implements ExceptionLayout {
	/**
	 * Loaded once when the class initialises and holds every section title and the fallback
	 * message, so a missing bundle makes loading this class fail, and a missing key makes
	 * getString throw when that title is needed.
	 */
	private static final ResourceBundle BUNDLE = ResourceBundle.getBundle("exceptionDialog");

	/**
	 * Flat holder filled by getErrorInfo; the -1 and null defaults mean "not available", and
	 * subclasses skip a timestamp or key that is not positive and a type or code that is null.
	 */
	private static class SypaErrorInfo {
		private long timestamp = -1;
		private String errorType = null;
		private int errorKey = -1;
		private String errorCode = null;
		private String message = null;
		private Object[] payload = null;
	}

	/**
	 * Each pattern must match the whole class name, because matchPackages uses matches(), not
	 * find(); "org\\.example\\..*" matches "org.example.Foo", but "org.example" alone does not.
	 */
	private final Set<Pattern> possibleCausesPackages = new HashSet<Pattern>();
	/**
	 * When true, a BaseException in the chain wins as possible cause before any package test is
	 * made for that throwable.
	 */
	private boolean possibleCauseBaseException = true;

	private final Localizer localizer;

	/**
	 * The separator and bundles go only to the Localizer, which supplies localized message text in
	 * getErrorInfo.
	 */
	public AbstractDetailedExceptionLayout(final String lineSeparator, final ResourceBundle... resourceBundles) {
		localizer = new Localizer(lineSeparator, resourceBundles);
	}

	@Override
	public final String format(final Throwable error) {
		return getDetails(error);
	}

	public final void addPossibleCausesPackage(final String packageName) {
		if (packageName != null) {
			addPossibleCausesPackage(Pattern.compile(packageName));
		}
	}

	/**
	 * A null pattern is ignored; adding an equal pattern twice has no effect, since the set does
	 * not hold duplicates.
	 */
	public final void addPossibleCausesPackage(final Pattern packagePattern) {
		if (packagePattern != null) {
			possibleCausesPackages.add(packagePattern);
		}
	}

	public final void setPossibleCauseBaseException(boolean val) {
		possibleCauseBaseException = val;
	}

	public final boolean isPossibleCauseBaseException() {
		return possibleCauseBaseException;
	}

	/**
	 * Method to get the message for an exception without any details.
	 * 
	 * @param error
	 *            the exception for which to get the message
	 * @return the message, or null if error is null
	 */
	public final String getMessage(final Throwable error) {
		return error == null ? null : getMessageInternal(error);
	}

	/**
	 * Method to get all details for an exception.
	 * 
	 * @param error
	 *            the exception for which to get the message
	 * @return the detail information, or null if error is null
	 */
	public final String getDetails(final Throwable error) {
		return (error == null) ? null : getDetailsInternal(error);
	}

	/**
	 * Retrieves an exception that is used for generating exception details.<br>
	 * This is the first exception in the cause chain that is a BaseException
	 * (if enabled) or whose top stack frame lies in one of the configured
	 * packages; otherwise the exception itself is returned.
	 */
	public Throwable getPossibleCause(final Throwable error) {
		return findPossibleCause(error);
	}

	/**
	 * The error key is written only here, not by appendDetailsErrorHtml, so it appears in the
	 * short message but not in the detailed report.
	 */
	private String getMessageInternal(final Throwable error) {
		final StringBuffer buffer = new StringBuffer();
		final Throwable initialError = findPossibleCause(error);
		final SypaErrorInfo errorInfo = getErrorInfo(initialError);
		appendMessageStart(buffer);
		appendErrorKey(buffer, errorInfo.errorKey);
		buffer.append(errorInfo.message);
		appendMessageEnd(buffer);

		return buffer.toString();
	}

	/**
	 * The possible-cause section is written before the stack section, and the stack loop starts at
	 * the given error, not at the chosen cause, so the chosen cause shows up twice: once on its
	 * own and once inside the chain.
	 */
	private String getDetailsInternal(final Throwable error) {
		final StringBuffer buffer = new StringBuffer();
		final Throwable initialError = findPossibleCause(error);

		appendMessageStart(buffer);
		appendPossibleCause(buffer, initialError);

		appendStacktraceTitle(buffer);
		for (Throwable currentError = error; currentError != null; currentError = currentError
				.getCause()) {
			appendStackInfo(buffer, currentError);
		}
		appendMessageEnd(buffer);

		return buffer.toString();
	}

	/**
	 * XML-escapes the characters &amp;, &lt; and &gt;; null becomes an empty
	 * string.
	 */
	public static String escapeXml(String input) {
		// "&" must be replaced first; otherwise the "&" in the "&lt;" and "&gt;" just inserted
		// would be escaped again.
		String s = (input == null) ? "" : input.replace("&", "&amp;");
		s = s.replace("<", "&lt;");
		s = s.replace(">", "&gt;");
		return s;
	}

	/**
	 * A null error gives an info object with all defaults, which the hooks treat as nothing to
	 * print. A RemoteCheckedException with a valid key gives key, code and payload; one without a
	 * valid key gives its class name and message. Any other BaseException gives key, code and
	 * payload. Every other throwable gives only its class name.
	 */
	private SypaErrorInfo getErrorInfo(final Throwable error) {
		final SypaErrorInfo result = new SypaErrorInfo();
		if (error != null) {
			if (error instanceof RemoteCheckedException) {
				final RemoteCheckedException remoteCheckedException = (RemoteCheckedException) error;
				result.timestamp = remoteCheckedException.getTimestamp();
				if (remoteCheckedException.isKeyValid()) {
					result.errorKey = remoteCheckedException.getKey().getKey();
					result.errorCode = remoteCheckedException.getKey().getKeyName();
					result.payload = remoteCheckedException.getPayload();
				} else {
					result.errorType = remoteCheckedException.getExceptionClassName();
					result.message = remoteCheckedException.getExceptionMessage();
				}
			} else if (error instanceof BaseException) {
				final BaseException baseException = (BaseException) error;
				result.timestamp = baseException.getTimestamp();
				result.errorKey = baseException.getKey().getKey();
				result.errorCode = baseException.getKey().getKeyName();
				result.payload = baseException.getPayload();
			} else {
				result.errorType = error.getClass().getName();
			}

			// Message fallback order: the value already set, then the localized text, then
			// getMessage(), and finally the bundle's unknown-error text, so for a non-null error
			// the message is never null.
			if (result.message == null) {
				result.message = localizer.getLocalizedText(error);
			}
			if (result.message == null) {
				result.message = error.getMessage();
			}
			if (result.message == null) {
				result.message = BUNDLE.getString("unknown_error_message");
			}
		}
		return result;
	}

	/**
	 * Walks the getCause() chain from the outermost throwable and stops at the first hit; with no
	 * hit, or with a null error, the given error itself is returned.
	 */
	private Throwable findPossibleCause(final Throwable error) {
		Throwable result = error;
		for (Throwable t = error; t != null; t = t.getCause()) {
			// A RemoteCheckedException counts as a cause here only when its key is valid;
			// otherwise it can still be chosen by the package test below.
			if (possibleCauseBaseException && t instanceof BaseException) {
				if (!(t instanceof RemoteCheckedException)) {
					result = t;
					break;
				}
				if (((RemoteCheckedException) t).isKeyValid()) {
					result = t;
					break;
				}
			}
			// A throwable with an empty stack trace has no class name and so never matches a
			// package pattern.
			if (matchIncludedPackages(getCauseClassName(t))) {
				result = t;
				break;
			}
		}
		return (result != null) ? result : error;
	}

	private boolean matchIncludedPackages(final String className) {
		return matchPackages(className, possibleCausesPackages);
	}

	private static boolean matchPackages(final String className, Set<Pattern> possibleCausesPackages) {
		boolean result = false;

		if (className != null) {
			for (final Pattern packagePattern : possibleCausesPackages) {
				if (packagePattern.matcher(className).matches()) {
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Uses only frame 0, the place where the throwable was created, so a throwable created inside
	 * a matching package matches even when it is thrown further out.
	 */
	private static String getCauseClassName(final Throwable error) {
		String result = null;
		if (error != null) {
			final StackTraceElement[] stackTraceElements = error.getStackTrace();
			if (stackTraceElements != null && stackTraceElements.length > 0) {
				result = stackTraceElements[0].getClassName();
			}
		}
		return result;
	}

	protected final String getPayloadTitle() {
		return BUNDLE.getString("payload_title");
	}

	protected final String getMessageTitle() {
		return BUNDLE.getString("message_title");
	}

	protected final String getErrorTypeTitle() {
		return BUNDLE.getString("error_type_title");
	}

	protected final String getErrorKeyTitle() {
		return BUNDLE.getString("error_key_title");
	}

	protected final String getErrorCodeTitle() {
		return BUNDLE.getString("error_code_title");
	}

	protected final String getTimestampTitle() {
		return BUNDLE.getString("timestamp_title");
	}

	protected final String getStackTitle() {
		return BUNDLE.getString("stack_title");
	}

	protected final String getStacktraceTitle() {
		return BUNDLE.getString("stacktrace_title");
	}

	protected final String getPossibleCauseTitle() {
		return BUNDLE.getString("possible_cause_title");
	}

	/**
	 * Shared by both the possible-cause block and each chain entry; the timestamp is shown only in
	 * the possible-cause block. The order of output is timestamp, code, type, message, payload.
	 */
	protected final void appendDetailsErrorHtml(final StringBuffer buffer, final Throwable error, final boolean showTimestamp) {
		final SypaErrorInfo errorInfo = getErrorInfo(error);
		if (showTimestamp) {
			appendTimestamp(buffer, errorInfo.timestamp);
		}
		appendErrorCode(buffer, errorInfo.errorCode);
		appendErrorType(buffer, errorInfo.errorType);
		appendDetailMessage(buffer, errorInfo.message);
		appendPayload(buffer, errorInfo.payload);
	}

	/**
	 * Hooks each append their part to the given buffer. Start and end frame the whole output of
	 * both getMessage and getDetails.
	 */
	protected abstract void appendMessageStart(final StringBuffer buffer);

	protected abstract void appendMessageEnd(final StringBuffer buffer);

	protected abstract void appendPossibleCause(final StringBuffer buffer, final Throwable initialError);

	protected abstract void appendStacktraceTitle(final StringBuffer buffer);

	protected abstract void appendStackInfo(final StringBuffer buffer, final Throwable error);

	protected abstract void appendPayload(final StringBuffer buffer, final Object[] payload);

	protected abstract void appendDetailMessage(final StringBuffer buffer, final String message);

	protected abstract void appendErrorType(final StringBuffer buffer, final String errorType);

	protected abstract void appendTimestamp(final StringBuffer buffer, final long timestamp);

	protected abstract void appendErrorKey(final StringBuffer buffer, final int errorKey);

	protected abstract void appendErrorCode(final StringBuffer buffer, final String errorCode);
}
