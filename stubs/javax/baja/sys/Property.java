/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class Property extends Slot {

	final Object defaultValue;

	Property(int flags, Object defaultValue, BFacets facets) {
		super(flags, facets);
		this.defaultValue = defaultValue;
	}
}
