package de.dalvorio.cxcommons.elf.common.util;

import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.exception.RemoteCheckedException;
import de.dalvorio.cxcommons.elf.common.key.ElfKey;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.message.Message;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A tool class for localization purpose. The major functionality is to lookup
 * the localized message of a {@code Throwable}.
 */
public class Localizer {
	/**
	 * Operating system line separator.
	 */
	public static final String NEWLINE = System.getProperty("line.separator");

	private static final String PATTERN_STRING = "%n";

	/**
	 * "%n" holds no regex metacharacters, so it matches only that literal two-character token.
	 */
	private static final Pattern PATTERN = Pattern.compile(PATTERN_STRING);

	/**
	 * With null bundles, every lookup returns null.
	 */
	private ResourceBundle[] resourceBundles = null;

	/**
	 * When this is null, getLocalizedText(String, Object...) leaves "%n" untouched, but the public
	 * formatLineSeparator(String) still replaces it with NEWLINE.
	 */
	private String lineSeparator = null;

	/**
	 * Constructor without line separator and resource bundles.
	 */
	public Localizer() {
		this((String) null, (ResourceBundle[]) null);
	}

	/**
	 * Constructor of the localizer with a different line separator as the platform
	 * default.
	 * 
	 * @param lineSeparator The line separator
	 */
	public Localizer(final String lineSeparator) {
		this(lineSeparator, (ResourceBundle[]) null);
	}

	/**
	 * Constructor of the localizer with the given resource bundles.
	 * 
	 * @param resourceBundles The array of resource bundles used by this localizer.
	 */
	public Localizer(final ResourceBundle... resourceBundles) {
		this((String) null, resourceBundles);
	}

	/**
	 * Constructor
	 * 
	 * @param lineSeparator The line separator
	 * 
	 * @param resourceBundles The array of resource bundles used by this localizer.
	 */
	public Localizer(final String lineSeparator, final ResourceBundle... resourceBundles) {
		// The array is stored without copying, so the caller's later changes to its elements are
		// visible here.
		this.resourceBundles = resourceBundles;
		this.lineSeparator = lineSeparator;
	}

	private String getResource(final String localizerKey) {
		return getResource(localizerKey, this.resourceBundles);
	}

	/**
	 * Formats the given message with the line separator configured for this
	 * localizer instance, by replacing the &lt;B&gt;"%n"&lt;/B&gt; token.
	 * 
	 * @param message The message
	 * 
	 * @return The given message in which all occurrences of &lt;B&gt;"%n"&lt;/B&gt;
	 *         are replaced by the configured &lt;B&gt;line separator&lt;/B&gt;.
	 */
	public String formatLineSeparator(final String message) {
		return formatLineSeparator(message, this.lineSeparator);
	}

	/**
	 * @param message The message to localize.
	 * 
	 * @return Returns the localized string from the message or returns
	 *         <b>null</b> if message is <b>null</b><br>
	 *         Localized representation of the given
	 *         <code><b>message</b></code> or <b>null</b> if message is
	 *         <b>null</b>. Use of this method is the same as:
	 * 
	 *         <pre>
	 * getLocalizedText(message.getKey(), message.getPayload())
	 * </pre>
	 */
	public String getLocalizedText(final Message message) {
		return message == null ? null : getLocalizedText(message.getKey(), message.getPayload());
	}

	/**
	 * Returns the localized message of the given exception. If it is no
	 * {@link BaseException}, then the exception's class name is used for lookup of
	 * the localized text.
	 * <dl>
	 * <dt><b>Note:</b>
	 * <dd>If the exception is from type {@link BaseException}, the containing elf
	 * key could be marked as allready localized. In this case the message of the
	 * elf key is returned.
	 * </dl>
	 * 
	 * @param error The {@link Throwable}
	 * @return A localized representation of the given <code>throwable</code> or
	 *         <b>null</b> if error is <b>null</b>
	 * @see Throwable
	 */
	public String getLocalizedText(final Throwable error) {
		String result = null;

		if (error == null) {
			result = null;
		} else if (error instanceof BaseException) {
			BaseException baseException = (BaseException) error;
			result = getLocalizedText(baseException.getKey(), baseException.getPayload());
		} else {
			// Only the class name is looked up, with no arguments, so the exception's own message
			// never appears in this result.
			result = getLocalizedText(error.getClass().getName());
		}

		return result;
	}

	/**
	 * Localizes the given {@link BaseException} instance.
	 * 
	 * @param baseException The base exception.
	 * 
	 * @return Returns the exception message. If <code>baseException</code> is
	 *         <code>null</code> then <code>null</code> is returned.
	 */
	public String getLocalizedText(final BaseException baseException) {
		return baseException == null ? null : getLocalizedText(baseException.getKey(), baseException.getPayload());
	}

	/**
	 * Creates a localized representation of elf key if the elf key is supported by
	 * the localizer service.
	 * 
	 * @param key the elf key. If the message of the elf key is marked as
	 *            "allready localized", this information is preferred.
	 * @param arguments Arguments if needed
	 * 
	 * @return Returns a localized representation of the given <code>key</code> if
	 *         the key can be found via the localizer service.
	 */
	public String getLocalizedText(final ElfKey key, final Object... arguments) {
		String result = null;

		if (key != null) {
			// A localized key's message is returned as is: no MessageFormat and no "%n"
			// replacement, even when a line separator is set.
			if (key.isLocalized()) {
				result = key.getMessage();
			} else {
				result = getLocalizedText(key.getLocalizerKey(), arguments);
			}
		}

		return result;
	}

	/**
	 * Creates a localized representation of the given localizer key if it is
	 * supported by the localizer service.
	 * 
	 * @param localizerKey The key used for localization retrieval
	 * @param arguments Arguments if needed
	 * @return Returns the localized text or <code>null</code> if no resource
	 *         is found for the key.
	 */
	public String getLocalizedText(final String localizerKey, final Object... arguments) {
		String result = null;

		if (localizerKey != null) {
			String pattern = getResource(localizerKey);
			if (pattern != null) {
				result = formatPattern(pattern, arguments);
			}
		}

		// result may still be null here; formatLineSeparator passes null through.
		if (this.lineSeparator != null) {
			// pattern may contain newline placeholders.
			result = formatLineSeparator(result);
		}

		return result;
	}

	private String formatPattern(final String pattern, final Object... arguments) {
		String result = null;

		if (pattern != null) {
			// MessageFormat quoting only applies when arguments exist; with none, a pattern such
			// as "it''s" keeps the doubled quote.
			if (arguments != null && arguments.length > 0) {
				result = MessageFormat.format(pattern, arguments);

			} else {
				// no arguments
				result = pattern;
			}
		}

		return result;
	}

	/**
	 * Localizes the given remote checked exception.
	 * <ul>
	 * <li>Finds the localized string of the exceptions key message
	 * ({@link RemoteCheckedException#getKey()}).</li>
	 * <li>If message lookup was successfull, sets the keys message with the
	 * localized string and sets the keys <code>locallized</code> property to
	 * <code>true</code> ({@link TransferKey#setMessage(String)},
	 * {@link TransferKey#isLocalized()}).</li>
	 * <li>If an underlying cause ({@link Throwable#getCause()}) is present, then
	 * this method calls itself for this cause.</li>
	 * </ul>
	 * <dl>
	 * <dt><b>Note:</b>
	 * <dd>For this method to work, the keys of the {@link RemoteCheckedException}
	 * must have the runtime class type of {@link TransferKey}, and every cause
	 * must be a {@link RemoteCheckedException}. If this is not the case, then an
	 * {@link IllegalStateException} is thrown.
	 * </dl>
	 * 
	 * @param exception The {@link RemoteCheckedException} to localize. May be
	 *            <code>null</code>.
	 * @throws IllegalStateException If the {@link RemoteCheckedException} contain
	 *             an {@link ElfKey} other than {@link TransferKey}.
	 */
	public void localize(final RemoteCheckedException exception) {
		if (exception != null) {
			ElfKey key = exception.getKey();

			// A null key also fails here, because instanceof is false for null.
			if (!(key instanceof TransferKey)) {
				throw new IllegalStateException("Internal error. Invalid type of elf key. " +
						"Estimated: " + TransferKey.class.getName() + "; " +
						"Current: " + (key == null ? "null" : key.getClass().getName()));

			} else {
				TransferKey transferKey = (TransferKey) key;
				// A key that is already localized returns its stored message, so localizing the
				// same exception twice does not look it up again.
				String message = getLocalizedText(transferKey, exception.getPayload());

				// When the lookup fails, the key stays unlocalized and the walk still continues to
				// the cause.
				if (message != null) {
					transferKey.setMessage(message);
					transferKey.setLocalized(true);
				}

				Throwable cause = exception.getCause();

				if (cause != null) {
					if (!(cause instanceof RemoteCheckedException)) {
						throw new IllegalStateException("Internal error. Invalid type of exception cause. " +
								"Estimated: " + RemoteCheckedException.class.getName() + "; " +
								"Current: " + cause.getClass().getName());

					} else {
						// Each link in the cause chain adds one level of recursion.
						localize((RemoteCheckedException) cause);
					}
				}
			}
		}
	}

	/**
	 * @return Returns the array of <B>resource bundles</B> used by this localizer.
	 */
	public ResourceBundle[] getResourceBundles() {
		return this.resourceBundles;
	}

	/**
	 * Sets the array of <B>resource bundles</B> used by this localizer.
	 * 
	 * @param resourceBundles The resource bundles to set.
	 */
	public void setResourceBundles(final ResourceBundle... resourceBundles) {
		this.resourceBundles = resourceBundles;
	}

	/**
	 * Returns the configured <B>line separator</B>.
	 * 
	 * @return Returns the <B>line separator</B>.
	 */
	public String getLineSeparator() {
		return this.lineSeparator;
	}

	/**
	 * Sets the <B>line separator</B> used by this localizer.
	 * 
	 * @param lineSeparator The lineSeparator to set.
	 */
	public void setLineSeparator(final String lineSeparator) {
		this.lineSeparator = lineSeparator;
	}

	private static String formatLineSeparator(String message, final String lineSeparator) {
		String result = message;

		if (message != null) {
			Matcher matcher = Localizer.PATTERN.matcher(message);
			// Matcher.replaceAll treats '$' and '\' in the replacement specially. For example,
			// "a%nb" with "<br>" becomes "a<br>b".
			result = matcher.replaceAll(lineSeparator != null ? lineSeparator : Localizer.NEWLINE);
		}

		return result;
	}

	private static String getResource(final String localizerKey, final ResourceBundle... resourceBundles) {
		String result = null;

		if (resourceBundles != null && localizerKey != null) {
			// Find the param localizer key in the bundles
			for (ResourceBundle bundle : resourceBundles) {
				// Null entries in the array are skipped.
				if (bundle != null) {
					try {
						// Bundles are searched in array order and the first non-empty value wins.
						// An empty value does not stop the search, so the result is whatever the
						// last bundle gave: "" or null.
						result = bundle.getString(localizerKey);
					} catch (MissingResourceException mrex) {
						result = null;
					}
					if (result != null && result.length() > 0) {
						// Stop lookup
						break;
					}
				}
			}
		}

		return result;
	}
}
