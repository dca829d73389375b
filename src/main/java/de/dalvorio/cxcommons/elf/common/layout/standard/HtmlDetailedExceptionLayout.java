/*
 * Gives the detailed layout an HTML form wrapped in one html element. Titles are bold or h1
 * headings, and values sit in pre blocks indented by four spaces. The base class is given "<br>"
 * as its line separator. Error type and code pass through escapeXml. Horizontal rules divide the
 * possible-cause block from the stack section and each chain entry from the next.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import java.text.DateFormat;
import java.util.Date;
import java.util.ResourceBundle;

public class HtmlDetailedExceptionLayout extends AbstractDetailedExceptionLayout {
	public HtmlDetailedExceptionLayout(final ResourceBundle... resourceBundles) {
		// "<br>" becomes the Localizer's line separator, so the HTML output uses it wherever that
		// separator is used.
		super("<br>", resourceBundles);
	}

	@Override
	protected void appendMessageStart(final StringBuffer buffer) {
		buffer.append("<html>");
	}

	@Override
	protected void appendMessageEnd(final StringBuffer buffer) {
		buffer.append("</html>");
	}

	@Override
	protected void appendPossibleCause(final StringBuffer buffer, final Throwable initialError) {
		buffer.append("<h1>");
		buffer.append(getPossibleCauseTitle());
		buffer.append("</h1>");
		// True shows the timestamp in this block; appendStackInfo passes false.
		appendDetailsErrorHtml(buffer, initialError, true);
		buffer.append("<div></div>");
		buffer.append("<HR size='3' noshade>");
		buffer.append("<div></div>");
	}

	@Override
	protected void appendStacktraceTitle(final StringBuffer buffer) {
		buffer.append("<h1>");
		buffer.append(getStacktraceTitle());
		buffer.append("</h1>");
	}

	@Override
	protected void appendStackInfo(final StringBuffer buffer, final Throwable error) {
		buffer.append("<HR size='1'>");
		appendDetailsErrorHtml(buffer, error, false);
		buffer.append("<b>");
		buffer.append(getStackTitle());
		buffer.append("</b>");
		buffer.append("<pre>");
		// Inside pre, "\n" breaks the lines; "<init>" is escaped so constructor frames are not
		// read as a tag.
		for (final StackTraceElement el : error.getStackTrace()) {
			buffer.append("    " + el.toString().replace("<init>", "&lt;init&gt;") + "\n");
		}
		buffer.append("</pre>");
	}

	@Override
	protected void appendPayload(final StringBuffer buffer, final Object[] payload) {
		if (payload == null || payload.length <= 0) {
			return;
		}
		buffer.append("<b>");
		buffer.append(getPayloadTitle());
		buffer.append("</b>");
		buffer.append("<pre>");
		// A null or empty payload writes no title and no pre block; items are numbered from 1, and
		// null items print as "null".
		for (int i = 0; i < payload.length; i++) {
			buffer.append("    #");
			buffer.append(i + 1);
			buffer.append(": ");
			buffer.append(String.valueOf(payload[i]));
			buffer.append('\n');
		}
		buffer.append("</pre>");
	}

	@Override
	protected void appendDetailMessage(final StringBuffer buffer, final String message) {
		buffer.append("<b>");
		buffer.append(getMessageTitle());
		buffer.append("</b>");
		buffer.append("<pre>    ");
		buffer.append(message);
		buffer.append("</pre>");
	}

	@Override
	protected void appendErrorType(final StringBuffer buffer, final String errorType) {
		if (errorType != null) {
			buffer.append("<b>");
			buffer.append(getErrorTypeTitle());
			buffer.append("</b>");
			buffer.append("<pre>    ");
			// Escaped so that class names with "<", ">" or "&" display as text.
			buffer.append(escapeXml(errorType));
			buffer.append("</pre>");
		}
	}

	@Override
	protected void appendTimestamp(final StringBuffer buffer, final long timestamp) {
		// The -1 default and zero write nothing, the same as in the plain-text layout.
		if (timestamp > 0) {
			buffer.append("<b>");
			buffer.append(getTimestampTitle());
			buffer.append("</b>");
			buffer.append("<pre>    ");
			buffer.append(DateFormat.getDateTimeInstance().format(new Date(timestamp)));
			buffer.append("</pre>");
		}
	}

	@Override
	protected void appendErrorKey(final StringBuffer buffer, final int errorKey) {
		if (errorKey > 0) {
			// Printed in italics followed by a break, not in a pre block; the -1 default writes
			// nothing.
			buffer.append("<i>");
			buffer.append(getErrorKeyTitle());
			buffer.append(' ');
			buffer.append(errorKey);
			buffer.append("</i><br>");
		}
	}

	@Override
	protected void appendErrorCode(final StringBuffer buffer, final String errorCode) {
		if (errorCode != null) {
			buffer.append("<b>");
			buffer.append(getErrorCodeTitle());
			buffer.append("</b>");
			buffer.append("<pre>    ");
			buffer.append(escapeXml(errorCode));
			buffer.append("</pre>");
		}
	}
}
