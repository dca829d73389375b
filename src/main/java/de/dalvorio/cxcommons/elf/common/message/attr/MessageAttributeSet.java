/*
 * A collection of message attributes looked up and removed by category class. get returns a single
 * attribute per category, and add, remove and contains work on these categories.
 */
package de.dalvorio.cxcommons.elf.common.message.attr;

import java.io.Serializable;

public interface MessageAttributeSet extends Serializable {
	<T extends MessageAttribute> T get(Class<T> category);

	boolean add(MessageAttribute attribute);

	boolean remove(Class<? extends MessageAttribute> category);
	boolean remove(MessageAttribute attribute);

	boolean containsKey(Class<? extends MessageAttribute> category);
	boolean containsValue(MessageAttribute attribute);

	int size();
	MessageAttribute[] toArray();
	void clear();
	boolean isEmpty();
}
