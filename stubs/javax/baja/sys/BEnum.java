/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * The common part of frozen and dynamic enums: an ordinal, a range, and the tag it prints as.
 */
package javax.baja.sys;

public abstract class BEnum extends BValue {

	public abstract int getOrdinal();

	public abstract BEnumRange getRange();

	public String toString() {
		BEnumRange range = getRange();
		return range == null ? String.valueOf(getOrdinal()) : range.getTag(getOrdinal());
	}
}
