/*
 * Severity levels as a message attribute; all three constants report this enum class as their
 * category and one shared attribute name.
 */
package de.dalvorio.cxcommons.elf.common.message.attr.standard;

import de.dalvorio.cxcommons.elf.common.message.attr.MessageAttribute;

public enum MessageType implements MessageAttribute {
	INFO, WARNING, ERROR;

	/**
	 * Shared by every constant, so getName alone never tells INFO, WARNING and ERROR apart.
	 */
	private static final String ATTR_NAME = "message-type";

	@Override
	public Class<? extends MessageAttribute> getCategory() {
		return MessageType.class;
	}

	@Override
	public String getName() {
		return ATTR_NAME;
	}
}
