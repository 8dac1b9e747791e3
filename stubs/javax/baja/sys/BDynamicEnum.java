/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class BDynamicEnum extends BEnum {

	private final int ordinal;
	private final BEnumRange range;

	private BDynamicEnum(int ordinal, BEnumRange range) {
		this.ordinal = ordinal;
		this.range = range;
	}

	public static BDynamicEnum make(int ordinal) {
		return new BDynamicEnum(ordinal, null);
	}

	/**
	 * Throws if the ordinal is not in the range.
	 */
	public static BDynamicEnum make(int ordinal, BEnumRange range) {
		if (range != null) {
			range.indexOf(ordinal);
		}
		return new BDynamicEnum(ordinal, range);
	}

	public int getOrdinal() {
		return ordinal;
	}

	public BEnumRange getRange() {
		return range;
	}

	public boolean equals(Object obj) {
		return obj instanceof BDynamicEnum && ordinal == ((BDynamicEnum) obj).ordinal;
	}

	public int hashCode() {
		return ordinal;
	}
}
