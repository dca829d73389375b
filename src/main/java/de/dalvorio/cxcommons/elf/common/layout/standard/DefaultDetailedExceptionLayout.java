/*
 * Gives the detailed layout a plain-text form that uses the platform line separator. Each section
 * title stands on its own line and its value is indented by four spaces below it. A line of '#'
 * closes the possible-cause block, and a line of '-' opens each exception in the chain. Error type
 * and code pass through escapeXml even in this text form.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class DefaultDetailedExceptionLayout extends AbstractDetailedExceptionLayout {
	/**
	 * Read once from the system property when the class loads, and also handed to the base class
	 * as the Localizer separator.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	public DefaultDetailedExceptionLayout(final ResourceBundle... resourceBundles) {
		super(NEWLINE, resourceBundles);
	}

	@Override
	protected void appendMessageStart(final StringBuffer buffer) {
		buffer.append(NEWLINE);
		buffer.append("<< BEGIN DETAILED EXCEPTION >>");
		buffer.append(NEWLINE);
	}

	@Override
	protected void appendMessageEnd(final StringBuffer buffer) {
		buffer.append("<< END DETAILED EXCEPTION >>");
		buffer.append(NEWLINE);
	}

	@Override
	protected void appendPossibleCause(final StringBuffer buffer, final Throwable initialError) {
		buffer.append(getPossibleCauseTitle());
		buffer.append(NEWLINE);
		// The timestamp is shown here only; chain entries pass false.
		appendDetailsErrorHtml(buffer, initialError, true);
		buffer.append(NEWLINE);
		buffer.append("############################################");
		buffer.append(NEWLINE);
		buffer.append(NEWLINE);
	}

	@Override
	protected void appendStacktraceTitle(final StringBuffer buffer) {
		buffer.append(getStacktraceTitle());
		buffer.append(NEWLINE);
	}

	@Override
	protected void appendStackInfo(final StringBuffer buffer, final Throwable error) {
		buffer.append("-------------------------------------------");
		buffer.append(NEWLINE);
		appendDetailsErrorHtml(buffer, error, false);
		buffer.append(getStackTitle());
		buffer.append(NEWLINE);
		// The frames of each throwable are printed in full, so frames shared with an outer
		// exception repeat under each cause.
		for (final StackTraceElement el : error.getStackTrace()) {
			// "<init>" is written as "&lt;init&gt;" here as well, so constructor frames read the
			// same as in the HTML layout.
			buffer.append("    " + el.toString().replace("<init>", "&lt;init&gt;"));
			buffer.append(NEWLINE);
		}
	}

	@Override
	protected void appendPayload(final StringBuffer buffer, final Object[] payload) {
		if (payload == null || payload.length <= 0) {
			return;
		}
		buffer.append(getPayloadTitle());
		buffer.append(NEWLINE);
		// Numbering starts at 1 and uses String.valueOf, so a payload {"a", null} prints "    #1:
		// a" and "    #2: null". A null or empty payload prints nothing, not even the title.
		for (int i = 0; i < payload.length; i++) {
			buffer.append("    #");
			buffer.append(i + 1);
			buffer.append(": ");
			buffer.append(String.valueOf(payload[i]));
			buffer.append(NEWLINE);
		}
	}

	@Override
	protected void appendDetailMessage(final StringBuffer buffer, final String message) {
		buffer.append(getMessageTitle());
		buffer.append(NEWLINE);
		buffer.append("    ");
		buffer.append(message);
		buffer.append(NEWLINE);
	}

	@Override
	protected void appendErrorType(final StringBuffer buffer, final String errorType) {
		if (errorType != null) {
			buffer.append(getErrorTypeTitle());
			buffer.append(NEWLINE);
			buffer.append("    ");
			// escapeXml turns a value such as "A<B>" into "A&lt;B&gt;" in this text as well.
			buffer.append(escapeXml(errorType));
			buffer.append(NEWLINE);
		}
	}

	@Override
	protected void appendTimestamp(final StringBuffer buffer, final long timestamp) {
		// Skips the -1 default and zero; the date is formatted with the default locale's date-time
		// style.
		if (timestamp > 0) {
			buffer.append(getTimestampTitle());
			buffer.append(NEWLINE);
			buffer.append("    ");
			buffer.append(DateFormat.getDateTimeInstance().format(new Date(timestamp)));
			buffer.append(NEWLINE);
		}
	}

	@Override
	protected void appendErrorKey(final StringBuffer buffer, final int errorKey) {
		// Only positive keys are printed, after the title on the same line; the -1 default prints
		// nothing.
		if (errorKey > 0) {
			buffer.append(getErrorKeyTitle());
			buffer.append(' ');
			buffer.append(errorKey);
			buffer.append(NEWLINE);
		}
	}

	@Override
	protected void appendErrorCode(final StringBuffer buffer, final String errorCode) {
		if (errorCode != null) {
			buffer.append(getErrorCodeTitle());
			buffer.append(NEWLINE);
			buffer.append("    ");
			buffer.append(escapeXml(errorCode));
			buffer.append(NEWLINE);
		}
	}

}
