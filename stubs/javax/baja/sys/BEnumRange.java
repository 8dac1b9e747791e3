/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A range pairs ordinals with tags; an ordinal or tag that is not in it throws.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class BEnumRange {

	private final int[] ordinals;
	private final String[] tags;
	// The constants of a frozen enum, or null for a dynamic range.
	private final BEnum[] frozen;

	private BEnumRange(int[] ordinals, String[] tags, BEnum[] frozen) {
		this.ordinals = ordinals;
		this.tags = tags;
		this.frozen = frozen;
	}

	public static BEnumRange make(String[] tags) {
		int[] ordinals = new int[tags.length];
		Arrays.setAll(ordinals, i -> i);
		return make(ordinals, tags);
	}

	public static BEnumRange make(int[] ordinals, String[] tags) {
		return new BEnumRange(ordinals.clone(), tags.clone(), null);
	}

	static BEnumRange make(Class<?> frozenType) {
		List<BEnum> constants = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Field field : frozenType.getDeclaredFields()) {
			int modifiers = field.getModifiers();
			if (field.getType() == frozenType && Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers)
					&& Modifier.isFinal(modifiers)) {
				BEnum constant;
				try {
					constant = (BEnum) field.get(null);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
				if (constants.stream().noneMatch(c -> c.getOrdinal() == constant.getOrdinal())) {
					constants.add(constant);
					names.add(field.getName());
				}
			}
		}
		return new BEnumRange(constants.stream().mapToInt(BEnum::getOrdinal).toArray(),
				names.toArray(new String[0]), constants.toArray(new BEnum[0]));
	}

	public BEnum get(int ordinal, boolean unused) {
		int index = indexOf(ordinal);
		return frozen != null ? frozen[index] : BDynamicEnum.make(ordinal, this);
	}

	public BEnum get(String tag) {
		int index = Arrays.asList(tags).indexOf(tag);
		if (index < 0) {
			throw new IllegalArgumentException("tag " + tag + " is not in the range " + this);
		}
		return get(ordinals[index], false);
	}

	String getTag(int ordinal) {
		return tags[indexOf(ordinal)];
	}

	int indexOf(int ordinal) {
		for (int i = 0; i < ordinals.length; i++) {
			if (ordinals[i] == ordinal) {
				return i;
			}
		}
		throw new IllegalArgumentException("ordinal " + ordinal + " is not in the range " + this);
	}

	public String toString() {
		return Arrays.toString(tags);
	}
}
