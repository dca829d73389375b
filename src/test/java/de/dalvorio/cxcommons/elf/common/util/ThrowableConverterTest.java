/*
 * Tests ThrowableConverter, which turns a throwable and its causes into Message objects. Full
 * conversion gives one message per throwable, outermost first, each tagged ERROR and RED.
 * ONLY_BASE_EXCEPTIONS keeps just keyed exceptions and falls back to full conversion when there
 * are none. A true first argument reverses the order so the root cause comes first.
 */
package de.dalvorio.cxcommons.elf.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.exception.BaseException;
import de.dalvorio.cxcommons.elf.common.message.Message;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageColor;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageType;
import de.dalvorio.cxcommons.elf.common.util.ThrowableConverter.ConversionPolicy;

import java.io.IOException;

import org.junit.Test;

public class ThrowableConverterTest {
	/**
	 * Shared three-level chain: a plain RuntimeException, a keyed BaseException, then a plain
	 * IOException.
	 */
	private final Throwable chain = new RuntimeException("outer",
			new BaseException(TestKey.FILE_MISSING, new IOException("disk"), "a.txt"));

	@Test
	public void fullConvertsEveryThrowable() {
		Message[] messages = ElfTools.throwableToMessages(chain);

		assertEquals(3, messages.length);
		assertEquals("java.lang.RuntimeException", messages[0].getKey().getLocalizerKey());
		// Plain throwables get key number -1, their class name as localizer key, and their message
		// as the only payload element.
		assertEquals(-1, messages[0].getKey().getKey());
		assertArrayEquals(new Object[] { "outer" }, messages[0].getPayload());
		assertEquals("file.missing", messages[1].getKey().getLocalizerKey());
		assertEquals("FILE_MISSING", messages[1].getKey().getKeyName());
		assertArrayEquals(new Object[] { "a.txt" }, messages[1].getPayload());
		assertEquals("java.io.IOException: disk", messages[2].getKey().getMessage());
		for (Message message : messages) {
			assertSame(MessageType.ERROR, message.getAttributeSet().get(MessageType.class));
			assertEquals(MessageColor.RED, message.getAttributeSet().get(MessageColor.class));
		}
		// A null throwable yields null, not an empty array.
		assertNull(ElfTools.throwableToMessages(null));
	}

	@Test
	public void onlyBaseExceptionsFallsBackToFull() {
		ThrowableConverter converter = new ThrowableConverter(false, ConversionPolicy.ONLY_BASE_EXCEPTIONS);

		Message[] messages = converter.convert(chain);
		assertEquals(1, messages.length);
		// Only the BaseException survives; 17 is the key number that TestKey.FILE_MISSING carries.
		assertEquals(17, messages[0].getKey().getKey());

		// This chain has no BaseException, so both throwables are converted as in full mode,
		// giving two messages.
		assertEquals(2, converter.convert(new RuntimeException(new IOException())).length);
	}

	@Test
	public void revertPutsTheRootCauseFirst() {
		// With a null policy all three levels are still converted; true flips the order to root
		// cause first.
		Message[] messages = new ThrowableConverter(true, null).convert(chain);

		assertEquals("java.io.IOException", messages[0].getKey().getLocalizerKey());
		assertEquals("file.missing", messages[1].getKey().getLocalizerKey());
		assertEquals("java.lang.RuntimeException", messages[2].getKey().getLocalizerKey());
	}
}
