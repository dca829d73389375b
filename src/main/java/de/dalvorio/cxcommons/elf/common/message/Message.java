/*
 * A serializable message identified by a non-null ElfKey, stamped with the creation time unless a
 * timestamp is given, and carrying an attribute set and a payload. Every constructor chains to the
 * four-argument one. That constructor rejects a null key, replaces a null attribute set with an
 * empty HashMessageAttributeSet and passes the arguments through ElfTools.preparePayload. setColor
 * and setType edit the attribute set in place.
 */
package de.dalvorio.cxcommons.elf.common.message;

import de.dalvorio.cxcommons.elf.common.key.ElfKey;
import de.dalvorio.cxcommons.elf.common.message.attr.HashMessageAttributeSet;
import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttributeSet;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageColor;
import de.dalvorio.cxcommons.elf.common.message.attr.standard.MessageType;
import de.dalvorio.cxcommons.elf.common.util.ElfTools;

import java.awt.Color;
import java.io.Serializable;

public class Message implements Serializable {
	private static final long serialVersionUID = 385923490919878463L;

	private final long timestamp;
	private final ElfKey key;
	private MessageAttributeSet attributeSet = null;
	private Object[] payload = null;

	public Message(final ElfKey key) {
		// The casts choose the full constructor without overload ambiguity and pass a null array
		// rather than an array holding one null.
		this(key, (MessageAttributeSet) null, (Object[]) null);
	}

	public Message(final ElfKey key, final Object... arguments) {
		this(key, (MessageAttributeSet) null, arguments);
	}

	public Message(final ElfKey key, final MessageAttributeSet attributeSet, final Object... arguments) {
		this(System.currentTimeMillis(), key, attributeSet, arguments);
	}

	public Message(final long timestamp, final ElfKey key) {
		this(timestamp, key, (MessageAttributeSet) null, (Object[]) null);
	}

	public Message(final long timestamp, final ElfKey key, final Object... arguments) {
		this(timestamp, key, (MessageAttributeSet) null, arguments);
	}

	public Message(final long timestamp, final ElfKey key,
			final MessageAttributeSet attributeSet, final Object... arguments) {
		if (key == null) {
			throw new IllegalArgumentException("Key must not be null.");
		}

		this.timestamp = timestamp;
		this.key = key;
		setAttributeSetInternal(attributeSet);
		setPayloadInternal(arguments);
	}


	public long getTimestamp() {
		return timestamp;
	}

	public ElfKey getKey() {
		return key;
	}

	/**
	 * Returns the stored array itself, so a caller's changes to it reach this message.
	 */
	public Object[] getPayload() {
		return payload;
	}

	public void setPayload(final Object... arguments) {
		setPayloadInternal(arguments);
	}

	public MessageAttributeSet getAttributeSet() {
		return attributeSet;
	}

	public void setAttributeSet(final MessageAttributeSet attributeSet) {
		setAttributeSetInternal(attributeSet);
	}

	/**
	 * The attribute set is never null here; a null color removes any MessageColor, as a null type
	 * removes any MessageType.
	 */
	public void setColor(final Color color) {
		if (color != null) {
			attributeSet.add(new MessageColor(color));
		} else {
			attributeSet.remove(MessageColor.class);
		}
	}

	public void setType(final MessageType type) {
		if (type != null) {
			attributeSet.add(type);
		} else {
			attributeSet.remove(MessageType.class);
		}
	}


	private void setPayloadInternal(final Object[] arguments) {
		payload = ElfTools.preparePayload(arguments);
	}

	private void setAttributeSetInternal(final MessageAttributeSet attributeSet) {
		// Substituting an empty set keeps setColor and setType from hitting null.
		this.attributeSet = (attributeSet != null) ? attributeSet : new HashMessageAttributeSet();
	}
}
