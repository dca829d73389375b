/*
 * Checks the static helpers of ElfTools. These are logger setup from a file path or an HTTP URL,
 * with a console warning when none is given. They also include installing uncaught exception
 * handlers per thread, by default and for AWT, payload and location preparation, and building
 * TransferKeys and localizer keys from elf keys or throwables. The @After reset keeps logger
 * levels set by one test out of the next.
 */
package de.dalvorio.cxcommons.elf.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.junit.After;
import org.junit.Test;

public class ElfToolsTest {
	/**
	 * Builds a minimal log4j XML configuration that only sets one named logger's level, so a test
	 * can see that it was read.
	 */
	private static String config(final String logger, final String level) {
		return "<?xml version=\"1.0\"?><!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">"
				+ "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">"
				+ "<logger name=\"" + logger + "\"><level value=\"" + level + "\"/></logger></log4j:configuration>";
	}

	@After
	public void resetLogging() {
		LogManager.resetConfiguration();
	}

	@Test
	public void initLoggerWithoutFileWarnsOnTheConsole() {
		PrintStream console = System.out;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// With no file, initLogger warns on the console, so System.out is captured and restored in
		// finally even if the call throws.
		System.setOut(new PrintStream(captured, true));
		try {
			ElfTools.initLogger(null);
		} finally {
			System.setOut(console);
		}

		assertTrue(captured.toString(), captured.toString().contains("WARN root  - initLogger: configuration file is null"));
	}

	@Test
	public void initLoggerReadsAFileAndAnHttpUrl() throws Exception {
		// A temporary file is deleted when the JVM exits.
		File file = File.createTempFile("log4j", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), config("elf.file", "WARN").getBytes(StandardCharsets.UTF_8));
		ElfTools.initLogger(file.getPath());
		assertSame(Level.WARN, Logger.getLogger("elf.file").getLevel());

		// Port 0 on the loopback address lets the system choose a free port, and the URL below
		// reads it back from the server.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		byte[] body = config("elf.url", "ERROR").getBytes(StandardCharsets.UTF_8);
		server.createContext("/log4j.xml", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			ElfTools.initLogger("http://localhost:" + server.getAddress().getPort() + "/log4j.xml");
		} finally {
			// The server is stopped right after initLogger returns, so the configuration has
			// already been read when the level is checked.
			server.stop(0);
		}
		assertSame(Level.ERROR, Logger.getLogger("elf.url").getLevel());
	}

	@Test
	public void uncaughtExceptionsReachTheHandler() throws Exception {
		AtomicReference<Throwable> handled = new AtomicReference<Throwable>();
		RuntimeException failure = new RuntimeException("uncaught");
		Thread thread = new Thread(() -> {
			throw failure;
		});
		// A handler set on one thread receives exactly the exception thrown there.
		ElfTools.setUncaughtExceptionHandler(thread, handled::set);
		thread.start();
		thread.join();
		assertSame(failure, handled.get());

		// Setting a default handler also sets the sun.awt.exception.handler property to
		// AwtExceptionHandler, whose handle passes the throwable to the same handler.
		ElfTools.setDefaultUncaughtExceptionHandler(handled::set);
		try {
			thread = new Thread(() -> {
				throw new IllegalStateException();
			});
			thread.start();
			thread.join();
			assertTrue(handled.get() instanceof IllegalStateException);

			assertEquals(ElfTools.AwtExceptionHandler.class.getName(), System.getProperty("sun.awt.exception.handler"));
			new ElfTools.AwtExceptionHandler().handle(failure);
			assertSame(failure, handled.get());
		} finally {
			// Passing null clears the default handler, which the check after the finally block
			// confirms.
			ElfTools.setDefaultUncaughtExceptionHandler(null);
		}
		assertNull(Thread.getDefaultUncaughtExceptionHandler());
	}

	@Test
	public void payloadAndLocationHelpers() {
		// Each value becomes its string and null becomes "", as 5, null, "a" gives "5", "", "a"; a
		// null array stays null.
		assertArrayEquals(new Object[] { "5", "", "a" }, ElfTools.preparePayload(new Object[] { 5, null, "a" }));
		assertNull(ElfTools.preparePayload(null));

		// A Class yields its name, a String is kept as is, any other object yields its class name,
		// and null stays null.
		assertEquals("java.lang.String", ElfTools.prepareLocation(String.class));
		assertEquals("here", ElfTools.prepareLocation("here"));
		assertEquals("java.lang.Integer", ElfTools.prepareLocation(5));
		assertNull(ElfTools.prepareLocation(null));

		IOException error = new IOException();
		error.setStackTrace(new StackTraceElement[] { new StackTraceElement("com.acme.Disk", "read", null, 1),
				new StackTraceElement("com.acme.Main", "main", null, 2) });
		// The location is the class of the top stack frame; an empty stack gives null.
		assertEquals("com.acme.Disk", ElfTools.getExceptionLocation(error));
		error.setStackTrace(new StackTraceElement[0]);
		assertNull(ElfTools.getExceptionLocation(error));
	}

	@Test
	public void keyHelpers() {
		// Number, key name, localizer key and message are copied from the enum key; a TransferKey
		// is returned itself, and null gives null.
		TransferKey key = ElfTools.toTransferKey(TestKey.FILE_MISSING);
		assertEquals(17, key.getKey());
		assertEquals("FILE_MISSING", key.getKeyName());
		assertEquals("file.missing", key.getLocalizerKey());
		assertEquals("File missing", key.getMessage());
		assertSame(key, ElfTools.toTransferKey(key));
		assertNull(ElfTools.toTransferKey((TestKey) null));

		// From a class name and message, the key is -1, the key name is ERR, the message is
		// "class: message", and the key is not localized.
		key = ElfTools.toTransferKey("java.io.IOException", "disk");
		assertEquals(-1, key.getKey());
		assertEquals("ERR", key.getKeyName());
		assertEquals("java.io.IOException: disk", key.getMessage());
		assertFalse(key.isLocalized());

		// A keyed BaseException gives its key's localizer key, any other throwable its class name,
		// and null gives null.
		assertEquals("file.missing", ElfTools.getLocalizerKey(new BaseException(TestKey.FILE_MISSING)));
		assertEquals("java.io.IOException", ElfTools.getLocalizerKey(new IOException()));
		assertNull(ElfTools.getLocalizerKey(null));
	}

	@Test(expected = IllegalArgumentException.class)
	public void transferKeyNeedsALocalizerKey() {
		// A null localizer key, here the class name argument, is rejected.
		ElfTools.toTransferKey(null, "message");
	}
}
