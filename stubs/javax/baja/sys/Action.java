/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class Action extends Slot {

	Action(int flags, BFacets facets) {
		super(flags, facets);
	}
}
