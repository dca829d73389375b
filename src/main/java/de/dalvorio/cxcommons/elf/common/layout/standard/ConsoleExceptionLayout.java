/*
 * Builds a fixed plain-text report for a Throwable with "\n" line breaks and no resource bundles.
 * It picks a "possible source" frame from the outermost exception's stack by class-name prefix. It
 * then lists every class in the cause chain, with key and payload for BaseException entries, and
 * then the outermost exception's own stack frames. The filter list is the only state, and it is
 * read on every call to format.
 */
package de.dalvorio.cxcommons.elf.common.layout.standard;

import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.layout.ExceptionLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

public class ConsoleExceptionLayout implements ExceptionLayout {
	/**
	 * contains class name prefixes; the first stack frame whose class starts
	 * with one of them is reported as the possible source.
	 */
	private final List<String> exceptionFilterList = new ArrayList<String>();

	/**
	 * Passing null to the varargs constructor hands over a null array rather than a one-element
	 * array, which is why that constructor checks for null.
	 */
	public ConsoleExceptionLayout() {
		this(null);
	}

	public ConsoleExceptionLayout(final String... exceptionFilterStrings) {
		if (exceptionFilterStrings != null) {
			for (final String filter : exceptionFilterStrings) {
				exceptionFilterList.add(filter);
			}
		}
	}

	/**
	 * Returns the backing list itself, so later adds and removes show through it.
	 */
	public Iterable<String> getExceptionFilterIterable() {
		return exceptionFilterList;
	}

	public int getExceptionFilterCount() {
		return exceptionFilterList.size();
	}

	public void addExceptionFilter(final String filter) {
		exceptionFilterList.add(filter);
	}

	/**
	 * Removes only the first equal entry when a prefix was added more than once.
	 */
	public void removeExceptionFilter(final String filter) {
		exceptionFilterList.remove(filter);
	}

	@Override
	public String format(Throwable exception) {
		final StringBuffer text = new StringBuffer();
		StackTraceElement traceElement = null;
		text.append("\n<< BEGIN DETAILED EXCEPTION >>\n");
		if (exception != null) {
			text.append(exception.getClass().getName());

			// finds the stack frame which is probably the source of the
			// exception
			int i = 0;

			try {
				// Stops at the first frame whose class starts with any filter. If no frame
				// matches, traceElement is left at the last frame, so that frame is reported; with
				// no filters at all this always happens.
				while (i < exception.getStackTrace().length) {
					traceElement = exception.getStackTrace()[i];

					boolean doBreak = false;
					for (final String filter : exceptionFilterList) {
						if (traceElement.getClassName().startsWith(filter)) {
							doBreak = true;
						}
					}

					// filtered class: break, non filtered class: next
					if (doBreak) {
						break;
					}
					i += 1;
				}

				// Null only when the outermost exception has no stack frames, and then the
				// possible-source block is left out.
				if (traceElement != null) {
					text.append("\npossible source:\n  file   : ");
					text.append(traceElement.getFileName());
					text.append("\n  line   : ");
					text.append(traceElement.getLineNumber());
					text.append("\n  class  : ");
					text.append(traceElement.getClassName());
					text.append("\n  method : ");
					text.append(traceElement.getMethodName());
					text.append("\n  message: ");
					text.append(exception.getMessage());
				}

				// now walk through all exceptions in the chain

				text.append("\nexception chain:");
				Throwable throwable = exception;
				while (throwable != null) {
					text.append("\n  ");
					text.append(throwable.getClass().getName());

					// Sypa Exception
					if (throwable instanceof BaseException) {
						final BaseException bex = (BaseException) throwable;
						text.append("\n    key              : ");
						text.append(bex.getKey().getLocalizerKey());
						text.append(" - ");
						text.append(bex.getKey().getKeyName());

						// payload
						if (bex.getPayload() != null) {
							text.append("\n    payload          : ");
							Object[] payload = bex.getPayload();
							for (Object o : payload) {
								if (o != null) {
									text.append("\n      ");
									text.append(o.toString());
								} else {
									text.append("\n      null");
								}
							}
						}
					}
					throwable = throwable.getCause();
				}

				// the full stack trace of the outermost exception
				text.append("\nstack trace:");

				// Only the outermost exception's frames are listed here, each as class.method:
				// line; causes appear above by class name only.
				for (final StackTraceElement e : exception.getStackTrace()) {
					text.append("\n  ");
					text.append(e.getClassName());
					text.append('.');
					text.append(e.getMethodName());
					text.append(": ");
					text.append(e.getLineNumber());
				}
			}
			catch (final ArrayIndexOutOfBoundsException e) {
				text.append("\nno stack trace, tough luck");
			}
		} else {
			text.append("\nnull parameter");
		}

		text.append("\n<< END DETAILED EXCEPTION >>\n");

		return text.toString();
	}

	
	/**
	 * Resource bundles are not used: the getter returns null, the setter discards its argument,
	 * and the separator is always "\n", matching the literal "\n" written by format.
	 */
	public ResourceBundle[] getResourceBundles() {
		return null;
	}

	
	public void setResourceBundles(ResourceBundle... resourceBundles) {
	}

	
	public String getLineSeparator() {
		return "\n";
	}

}
