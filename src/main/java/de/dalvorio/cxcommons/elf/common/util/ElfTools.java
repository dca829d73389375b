package de.dalvorio.cxcommons.elf.common.util;

import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.handler.ExceptionHandler;
import de.dalvorio.cxcommons.elf.common.key.ElfKey;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.message.Message;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.FactoryConfigurationError;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Static helpers only; the private constructor keeps the class from being instantiated.
 */
public final class ElfTools {
	public static final String EMPTY_STRING = "";

	private ElfTools() {
	}

	/**
	 * This exception handler is used as a wrapper for AWT thread uncaught
	 * exceptions, which are handed to the class named by the system property
	 * <code>sun.awt.exception.handler</code>.
	 */
	public static class AwtExceptionHandler {
		/**
		 * Shared by every instance; written only through setUncaughtExceptionHandler when the AWT
		 * flag is set.
		 */
		private static ExceptionHandler exceptionHandler = null;

		private static void setExceptionHandler(ExceptionHandler exceptionHandler) {
			AwtExceptionHandler.exceptionHandler = exceptionHandler;
		}

		public void handle(Throwable t) {
			// The field is read once into a local, so a concurrent reset to null between the check
			// and the call cannot cause a NullPointerException.
			ExceptionHandler handler = exceptionHandler;
			// When no handler is registered, the throwable is not passed on anywhere.
			if (handler != null) {
				handler.handle(t);
			}
		}
	}

	/**
	 * Sets the default uncaught exception handler. The handler is also
	 * registered for AWT uncaught exceptions.
	 * 
	 * @param handler
	 *            The handler to use. If it is <code>null</code> then default
	 *            handler will be reset to its default state.
	 * @see Thread#setDefaultUncaughtExceptionHandler(Thread.UncaughtExceptionHandler)
	 * @see #setUncaughtExceptionHandler(Thread, ExceptionHandler)
	 */
	public static void setDefaultUncaughtExceptionHandler(final ExceptionHandler handler) {
		setUncaughtExceptionHandler(null, handler, true);
	}

	/**
	 * Sets uncaught exceptions handler for the given thread.
	 * 
	 * @param thread
	 *            The thread. If it is <code>null</code> then the default
	 *            uncaught exception handler is set.
	 * @param handler
	 *            The handler to use. If it is <code>null</code> then the
	 *            handler will be reset to its default state.
	 * @see Thread#setUncaughtExceptionHandler(Thread.UncaughtExceptionHandler)
	 * @see #setDefaultUncaughtExceptionHandler(ExceptionHandler)
	 */
	public static void setUncaughtExceptionHandler(final Thread thread, final ExceptionHandler handler) {
		setUncaughtExceptionHandler(thread, handler, false);
	}

	private static void setUncaughtExceptionHandler(final Thread thread, final ExceptionHandler handler,
			final boolean awtExceptionHandler) {
		// Stays null for a null handler, which hands the thread or the JVM default back to its
		// built-in behaviour.
		Thread.UncaughtExceptionHandler uncaughtHandler = null;
		if (handler != null) {
			uncaughtHandler = new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread t, Throwable e) {
					// The thread argument is not passed on; the handler only sees the throwable.
					handler.handle(e);
				}
			};
		}
		if (thread != null) {
			thread.setUncaughtExceptionHandler(uncaughtHandler);
		} else {
			Thread.setDefaultUncaughtExceptionHandler(uncaughtHandler);
		}

		// AWT uncaught exceptions are routed to the handler class named by
		// this system property.
		if (awtExceptionHandler) {
			// A null handler is stored as well, so afterwards AWT exceptions still reach handle
			// but go nowhere; the system property is never cleared.
			AwtExceptionHandler.setExceptionHandler(handler);
			System.setProperty("sun.awt.exception.handler", AwtExceptionHandler.class.getName());
		}
	}

	/**
	 * Initializer method. Adds a console appender to the root logger and
	 * configures log4j with the given <b>xml</b> configuration, which is either
	 * a file name or an http, https or ftp URL.
	 * 
	 * @param configurationFile
	 *            The configuration file as String. May be <code>null</code>,
	 *            in which case only a warning is logged.
	 */
	public static void initLogger(final String configurationFile) {

		Logger rootLogger = Logger.getRootLogger();
		// Writes to the system console. Each call adds one more console appender, so calling this
		// twice prints every log line twice to the console.
		rootLogger.addAppender(new ConsoleAppender(new PatternLayout(PatternLayout.TTCC_CONVERSION_PATTERN)));

		if (configurationFile == null) {
			rootLogger.warn("initLogger: configuration file is null");
		} else if (configurationFile.startsWith("http://") || configurationFile.startsWith("https://")
				|| configurationFile.startsWith("ftp://")) {
			try {
				// Only these three schemes are loaded as URLs; anything else, including a "file:"
				// URL, goes to the file name branch below.
				URL configurationFileURL = new URL(configurationFile);
				DOMConfigurator.configure(configurationFileURL);
			} catch (MalformedURLException ex) {
				rootLogger.warn("initLogger: malformed URL", ex);
			} catch (FactoryConfigurationError ex) {
				rootLogger.warn("Warning!", ex);
			}
		} else {
			try {
				// Treated as a file name.
				DOMConfigurator.configure(configurationFile);
			} catch (FactoryConfigurationError ex) {
				rootLogger.warn("Warning!", ex);
			}
		}
	}

	/**
	 * Converts each value of the given payload to its string representation
	 * and replaces <code>null</code> values with empty strings.
	 * 
	 * @param payload
	 *            The payload array. May be <code>null</code>.
	 * @return Returns a new array of the payload's strings without
	 *         <code>null</code> values, or <code>null</code> if
	 *         <code>payload</code> was <code>null</code>.
	 */
	public static Object[] preparePayload(final Object[] payload) {
		Object[] result = null;
		Object arg = null;

		// The result has the same length and order as payload, for example {5, null, "a"} becomes
		// {"5", "", "a"}.
		if (payload != null) {
			result = new Object[payload.length];

			for (int i = 0; i < payload.length; i++) {
				arg = payload[i];

				if (arg != null) {
					arg = arg.toString();
				}
				// Also covers an element whose toString() returns null.
				if (arg == null) {
					arg = ElfTools.EMPTY_STRING;
				}

				result[i] = arg;
			}

			return result;
		} else {
			return result;
		}
	}

	/**
	 * Converts some common types to a string.
	 * 
	 * @param location
	 *            Location instance object. May be <code>null</code>
	 * @return Returns the string representation of the given object or
	 *         <code>null</code> if <code>location</code> is <code>null</code>.
	 */
	public static String prepareLocation(final Object location) {
		String result = null;

		if (location != null) {
			// Other objects give their runtime class name, not their toString(); for example, the
			// Integer 5 gives "java.lang.Integer".
			if (location instanceof Class) {
				result = ((Class<?>) location).getName();
			} else if (location instanceof String) {
				result = (String) location;
			} else {
				result = location.getClass().getName();
			}
		}

		return result;
	}

	/**
	 * Returns the first exception stack entry's class name or <code>null</code>
	 * if stack is empty.
	 * 
	 * @param t
	 *            Exeption instance. May be <code>null</code>.
	 * @return first entry of exception stack or null
	 */
	public static String getExceptionLocation(final Throwable t) {
		String result = null;

		if (t != null) {
			StackTraceElement[] stackTrace = t.getStackTrace();
			// An empty trace gives null. Index 0 is the innermost frame, where the throwable was
			// created.
			if (stackTrace != null && stackTrace.length > 0) {
				result = stackTrace[0].getClassName();
			}
		}

		return result;
	}

	/**
	 * Creates an {@link TransferKey} object from a given {@link ElfKey}. If the
	 * given key already is a transfer key, it is returned as it is.
	 * 
	 * @see ElfKey#getKey()
	 * @see ElfKey#isLocalized()
	 * 
	 * @param key
	 *            The elf key. May be <code>null</code>.
	 * @return Returns a transfer key, or the key based if it is instance of
	 *         {@link TransferKey} or <code>null</code> if given
	 *         <code>key</code> was <code>null</code>.
	 */
	public static TransferKey toTransferKey(final ElfKey key) {
		TransferKey result = null;

		if (key != null) {
			// The same instance is returned, not a copy, so Localizer.localize calling setMessage
			// on it changes the caller's key too.
			if (key instanceof TransferKey) {
				// This key can be tunneled.
				result = (TransferKey) key;
			} else {
				// Create a transfer key.
				result = new TransferKey(key.getKey(), key.getKeyName(), key.getLocalizerKey(), key.getMessage(),
						key.isLocalized());
			}
		}

		return result;
	}

	/**
	 * Creates an {@link TransferKey} object from the given parameters. <br>
	 * 
	 * @param localizerKey
	 *            The bundle localizer key. Must not be <code>null</code>.
	 * @param exceptionMessage
	 *            The exception message for composition of a most plausible user
	 *            message. May be <code>null</code>.
	 * @return Returns a transfer key.
	 * @throws IllegalArgumentException
	 *             If <code>localizerKey</code> is <code>null</code>.
	 */
	public static TransferKey toTransferKey(final String localizerKey, final String exceptionMessage) {
		if (localizerKey == null) {
			throw new IllegalArgumentException("Localizer key must not be null");
		}

		// The message combines the localizer key with the exception message, if there is one.
		String fullMessage = (exceptionMessage != null) ? localizerKey + ": " + exceptionMessage : localizerKey;

		// Every key built here gets -1 and "ERR". Passing false for localized makes Localizer look
		// up localizerKey instead of returning fullMessage.
		return new TransferKey(-1, "ERR", localizerKey, fullMessage, false);
	}

	/**
	 * Shorthand for new {@link ThrowableConverter}<code>.</code>{@link ThrowableConverter#convert(Throwable)}<code>.</code>
	 * @see ThrowableConverter
	 * @see ThrowableConverter#convert(Throwable)
	 */
	public static Message[] throwableToMessages(final Throwable exception) {
		return new ThrowableConverter().convert(exception);
	}

	/**
	 * Creates the localizer key from exception class name or uses the keys
	 * localizer key in the case t is from type {@link BaseException}.
	 * 
	 * @param t
	 *            The throwable. May be <code>null</code>.
	 * @return Returns the localizer key or <code>null</code> if t was
	 *         <code>null</code>. If t is from type {@link BaseException} then
	 *         its localizer key will be used. If t has no underlying elf key,
	 *         then the classes name is returned.
	 */
	public static String getLocalizerKey(final Throwable t) {
		String result = null;

		if (t != null) {
			if (t instanceof BaseException) {
				// A BaseException whose getKey() returns null makes this line throw
				// NullPointerException.
				result = ((BaseException) t).getKey().getLocalizerKey();
			} else {
				// For example, an IOException gives "java.io.IOException", which then serves as
				// the bundle key.
				result = t.getClass().getName();
			}
		}

		return result;
	}
}
