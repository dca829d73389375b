/*
 * An attribute attached to a message and filed under a category class; HashMessageAttributeSet
 * requires that class to be the attribute's own.
 */
package de.dalvorio.cxcommons.elf.common.message.attr;

import java.io.Serializable;

public interface MessageAttribute extends Serializable {
	Class<? extends MessageAttribute> getCategory();
	String getName();
}
