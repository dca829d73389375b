/*
 * Tests how Localizer turns keys, messages and throwables into text taken from two property
 * bundles. It checks that the first bundle with a non-empty value for a key wins, and that payload
 * arguments fill the {n} slots. It checks that %n becomes the given line-break string. The last
 * test checks that localize rewrites a remote exception chain in place, giving each cause a
 * localized key.
 */
package de.dalvorio.cxcommons.elf.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.exception.RemoteCheckedException;
import de.dalvorio.cxcommons.elf.common.key.TransferKey;
import de.dalvorio.cxcommons.elf.common.message.Message;

import java.io.IOException;
import java.io.StringReader;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import org.junit.Test;

public class LocalizerTest {
	/**
	 * Builds an in-memory bundle from properties text. The IOException is rethrown unchecked so
	 * the helper can be used in a field initializer.
	 */
	static ResourceBundle bundle(final String properties) {
		try {
			return new PropertyResourceBundle(new StringReader(properties));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The first bundle holds greeting and an empty value for empty. The second supplies fallbacks,
	 * plus a key named after an exception class.
	 */
	private final Localizer localizer = new Localizer("<br>",
			bundle("greeting={0} greets%n{1}\nempty=\n"),
			bundle("greeting=second\nempty=from second\nfile.missing=File {0} is missing\n"
					+ "java.io.IOException=Input failed\n"));

	@Test
	public void textComesFromTheFirstBundleThatHasIt() {
		assertEquals("Ann greets<br>Bob", localizer.getLocalizedText("greeting", "Ann", "Bob"));
		// The empty value in the first bundle counts as missing, so the lookup falls through to
		// the second bundle.
		assertEquals("from second", localizer.getLocalizedText("empty"));
		// A key that no bundle holds yields null rather than an exception.
		assertNull(localizer.getLocalizedText("absent"));
		// A Localizer built from the same bundles without the line-break argument, and called with
		// no arguments, returns the raw pattern: no %n replacement and no {n} filling.
		assertEquals("{0} greets%n{1}", new Localizer(localizer.getResourceBundles()).getLocalizedText("greeting"));
	}

	@Test
	public void keysMessagesAndThrowablesAreLocalized() {
		// TestKey.FILE_MISSING resolves through its localizer key file.missing, with a.txt filling
		// {0}.
		assertEquals("File a.txt is missing", localizer.getLocalizedText(TestKey.FILE_MISSING, "a.txt"));
		assertEquals("File a.txt is missing", localizer.getLocalizedText(new Message(TestKey.FILE_MISSING, "a.txt")));
		assertEquals("File b is missing", localizer.getLocalizedText(new BaseException(TestKey.FILE_MISSING, "b")));
		// A plain throwable is looked up by its class name. Its message text is not used here.
		assertEquals("Input failed", localizer.getLocalizedText(new IOException("disk")));
		// A TransferKey whose last argument is true returns its own text unchanged, even though
		// file.missing exists in a bundle.
		assertEquals("done %n", localizer.getLocalizedText(new TransferKey(1, "K", "file.missing", "done %n", true)));
	}

	@Test
	public void localizeWalksARemoteChain() {
		BaseException base = new BaseException(TestKey.FILE_MISSING, new IOException("disk"), "a.txt");
		RemoteCheckedException remote = new RemoteCheckedException(new IllegalStateException("outer", base));

		// localize mutates the given exception and its converted cause chain rather than returning
		// new objects.
		localizer.localize(remote);

		// The outer IllegalStateException carries no key, so the key is invalid and its message
		// falls back to the throwable's toString form.
		assertFalse(remote.isKeyValid());
		assertFalse(remote.getKey().isLocalized());
		assertEquals("java.lang.IllegalStateException: outer", remote.getKey().getMessage());

		// Each cause in the chain was itself replaced by a RemoteCheckedException. The
		// BaseException level keeps its timestamp and stack trace.
		RemoteCheckedException remoteBase = (RemoteCheckedException) remote.getCause();
		assertTrue(remoteBase.isKeyValid());
		assertEquals("File a.txt is missing", remoteBase.getKey().getMessage());
		assertTrue(remoteBase.getKey().isLocalized());
		assertEquals(base.getTimestamp(), remoteBase.getTimestamp());
		assertArrayEquals(base.getStackTrace(), remoteBase.getStackTrace());

		RemoteCheckedException remoteIo = (RemoteCheckedException) remoteBase.getCause();
		assertEquals("java.io.IOException", remoteIo.getExceptionClassName());
		assertEquals("disk", remoteIo.getExceptionMessage());
		// A plain exception's message becomes its payload, and its class name becomes the lookup
		// key.
		assertArrayEquals(new Object[] { "disk" }, remoteIo.getPayload());
		assertEquals("Input failed", remoteIo.getKey().getMessage());
		assertNull(remoteIo.getCause());
	}
}
