/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * The range of a frozen enum is made of its class's public static final constants of its own
 * type, each tagged with its field name; a constant that repeats an ordinal (DEFAULT) adds none.
 */
package javax.baja.sys;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BFrozenEnum extends BEnum {

	private static final Map<Class<?>, BEnumRange> ranges = new ConcurrentHashMap<>();

	private final int ordinal;

	protected BFrozenEnum(int ordinal) {
		this.ordinal = ordinal;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public BEnumRange getRange() {
		return ranges.computeIfAbsent(getClass(), BEnumRange::make);
	}
}
