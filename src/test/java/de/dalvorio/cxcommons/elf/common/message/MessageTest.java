/*
 * Checks Message: a serialization round trip that keeps timestamp, key, prepared payload and
 * attributes, the attribute set's rule of one attribute per category, and the rejection of a null
 * key or of an attribute whose category does not match its class.
 */
package de.dalvorio.cxcommons.elf.common.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.dalvorio.cxcommons.elf.common.TestKey;
import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttribute;
import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttributeSet;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageColor;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageType;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;

public class MessageTest {

	@Test
	public void messageWithAttributesSurvivesSerialization() throws Exception {
		// The payload 5, null, "a.txt" is prepared to "5", "", "a.txt" on construction, which is
		// what the copy must hold.
		Message message = new Message(TestKey.FILE_MISSING, 5, null, "a.txt");
		message.setColor(Color.BLUE);
		message.setType(MessageType.WARNING);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(message);
		}
		// The message is written to bytes and read back, so the copy comes only from serialized
		// state.
		Message copy = (Message) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();

		assertEquals(message.getTimestamp(), copy.getTimestamp());
		// The enum key comes back as the same constant, so identity and not just equality holds.
		assertSame(TestKey.FILE_MISSING, copy.getKey());
		assertArrayEquals(new Object[] { "5", "", "a.txt" }, copy.getPayload());
		assertEquals(message.getAttributeSet(), copy.getAttributeSet());
		assertEquals(Color.BLUE, copy.getAttributeSet().get(MessageColor.class).getColor());
		assertSame(MessageType.WARNING, copy.getAttributeSet().get(MessageType.class));
	}

	@Test
	public void attributeSetHoldsOneAttributePerCategory() {
		Message message = new Message(TestKey.FILE_MISSING);
		// Without a payload, getPayload is null, not an empty array.
		assertNull(message.getPayload());
		MessageAttributeSet set = message.getAttributeSet();

		// setColor(RED) puts red in the set, so adding an equal MessageColor.RED returns false.
		// Adding green returns true and takes the colour slot, so with the type the size is 2.
		message.setColor(Color.RED);
		assertFalse(set.add(MessageColor.RED));
		assertTrue(set.add(new MessageColor(Color.GREEN)));
		message.setType(MessageType.ERROR);
		assertEquals(2, set.size());
		assertTrue(set.containsValue(new MessageColor(Color.GREEN)));

		// Setting null removes the attribute of that category, leaving the set empty.
		message.setColor(null);
		message.setType(null);
		assertTrue(set.isEmpty());
	}

	@Test(expected = IllegalArgumentException.class)
	public void attributeOfAnotherCategoryIsRejected() {
		// The attribute claims the MessageColor category without being a MessageColor, and the set
		// refuses it.
		new Message(TestKey.FILE_MISSING).getAttributeSet().add(new MessageAttribute() {
			private static final long serialVersionUID = 1L;

			@Override
			public Class<? extends MessageAttribute> getCategory() {
				return MessageColor.class;
			}

			@Override
			public String getName() {
				return "fake";
			}
		});
	}

	@Test(expected = IllegalArgumentException.class)
	public void messageWithoutKeyIsRejected() {
		new Message(null, "payload");
	}
}
