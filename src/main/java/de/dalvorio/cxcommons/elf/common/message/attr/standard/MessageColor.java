/*
 * Wraps an AWT colour as a message attribute named message-color whose category is its own class.
 * Equality and hash code depend only on the wrapped colour, so two instances with the same colour
 * count as one attribute.
 */
package de.dalvorio.cxcommons.elf.common.message.attr.standard;

import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttribute;

import java.awt.Color;

/**
 * The colour in which a message is shown. Two instances are equal when their colours are.
 */
public final class MessageColor implements MessageAttribute {
	private static final long serialVersionUID = 6418225320179430852L;

	public static final MessageColor RED = new MessageColor(Color.RED);

	private static final String ATTR_NAME = "message-color";

	private final Color color;

	public MessageColor(final Color color) {
		this.color = color;
	}

	public Color getColor() {
		return color;
	}

	@Override
	public Class<? extends MessageAttribute> getCategory() {
		return MessageColor.class;
	}

	@Override
	public String getName() {
		return ATTR_NAME;
	}

	@Override
	public boolean equals(final Object object) {
		// Equal colours make equal attributes: adding MessageColor.RED to a set that already holds
		// red returns false in MessageTest.
		return (object instanceof MessageColor) && color.equals(((MessageColor) object).color);
	}

	@Override
	public int hashCode() {
		return color.hashCode();
	}
}
