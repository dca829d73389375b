/*
 * Attribute set holding at most one attribute per category, in a map keyed by the category class.
 * The map is transient. Custom serialization writes the count, then each attribute, and reading
 * rebuilds the map through add, so the category check runs again. Equality and hash depend only on
 * the attributes held, so this set compares with any MessageAttributeSet.
 */
package de.dalvorio.cxcommons.elf.common.message.attr;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class HashMessageAttributeSet implements MessageAttributeSet,  Serializable {
	private static final long serialVersionUID = -4226409885920163058L;

	private transient Map<Class<? extends MessageAttribute>, MessageAttribute> attrMap =
			new HashMap<Class<? extends MessageAttribute>, MessageAttribute>();

	private void writeObject(final ObjectOutputStream s) throws IOException {
		s.defaultWriteObject();

		MessageAttribute[] attrs = toArray();
		s.writeInt(attrs.length);

		for (int i = 0; i < attrs.length; i++) {
			s.writeObject(attrs[i]);
		}
	}

	/**
	 * Field initializers do not run during deserialization, so the map must be created here before
	 * add is called.
	 */
	private void readObject(final ObjectInputStream s) throws ClassNotFoundException, IOException {
		s.defaultReadObject();

		attrMap = new HashMap<Class<? extends MessageAttribute>, MessageAttribute>();

		int count = s.readInt();

		for (int i = 0; i < count; i++) {
			MessageAttribute attr = (MessageAttribute) s.readObject();
			add(attr);
		}
	}


	/**
	 * A null array or null elements are skipped.
	 */
	public HashMessageAttributeSet(MessageAttribute... attributes) {
		if (attributes != null) {
			for (MessageAttribute attr : attributes) {
				addInternal(attr);
			}
		}
	}


	@SuppressWarnings("unchecked")
	@Override
	public <T extends MessageAttribute> T get(final Class<T> category) {
		T result = null;

		if (category != null) {
			result = (T) attrMap.get(category);
		}

		return result;
	}

	@Override
	public boolean add(final MessageAttribute attribute) {
		return addInternal(attribute);
	}

	private boolean addInternal(final MessageAttribute attribute) {
		boolean result = false;

		if (attribute != null) {
			// Requires the category to be the attribute's exact runtime class, so a subclass
			// reporting its parent's category is rejected.
			if (attribute.getClass() != attribute.getCategory()) {
				throw new IllegalArgumentException("Attribute category differs from attribute class");
			}

			Object oldAttribute = attrMap.put(attribute.getCategory(), attribute);
			// True for a new or different attribute; re-adding an equal one returns false but
			// still replaces the stored instance.
			result = !attribute.equals(oldAttribute);
		}

		return result;
	}

	@Override
	public boolean remove(final Class<? extends MessageAttribute> category) {
		boolean result = false;

		if (category != null) {
			result = (attrMap.remove(category) != null);
		}

		return result;
	}

	@Override
	public boolean remove(final MessageAttribute attribute) {
		// Removes whatever is stored under the attribute's category, even if it is not equal to
		// the given attribute.
		return ((attribute != null) && (attrMap.remove(attribute.getCategory()) != null));
	}

	@Override
	public boolean containsKey(final Class<? extends MessageAttribute> category) {
		return (get(category) != null);
	}

	@Override
	public boolean containsValue(final MessageAttribute attribute) {
		boolean result = false;

		if (attribute != null) {
			result = attribute.equals(get(attribute.getCategory()));
		}

		return result;
	}

	@Override
	public int size() {
		return attrMap.size();
	}

	@Override
	public MessageAttribute[] toArray() {
		MessageAttribute[] attrs = new MessageAttribute[size()];
		attrMap.values().toArray(attrs);

		return attrs;
	}

	@Override
	public void clear() {
		attrMap.clear();
	}

	@Override
	public boolean isEmpty() {
		return attrMap.isEmpty();
	}


	@Override
	public boolean equals(Object object) {
		// Same size plus each attribute found in the other set means the contents match, since
		// each category holds one attribute.
		if (!(object instanceof MessageAttributeSet)) {
			return false;
		}

		final MessageAttributeSet aset = (MessageAttributeSet) object;

		if (aset.size() != size()) {
			return false;
		}

		MessageAttribute[] attrs = toArray();
		for (int i = 0; i < attrs.length; i++) {
			if (!aset.containsValue(attrs[i])) {
				return false;
			}
		}

		return true;
	}

	@Override
	public int hashCode() {
		// A sum of attribute hashes is independent of map order, so equal sets get equal hashes.
		int hcode = 0;

		MessageAttribute[] attrs = toArray();

		for (int i = 0; i < attrs.length; i++) {
			hcode += attrs[i].hashCode();
		}

		return hcode;
	}
}
