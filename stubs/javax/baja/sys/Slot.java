/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A slot is named after the public static final field that holds it.
 */
package javax.baja.sys;

public abstract class Slot {

	String name;
	final int flags;
	final BFacets facets;

	Slot(int flags, BFacets facets) {
		this.flags = flags;
		this.facets = facets;
	}

	public String getName() {
		return name;
	}

	/**
	 * Every slot here is declared by a class, so every one is frozen.
	 */
	public boolean isFrozen() {
		return true;
	}

	public String toString() {
		return name;
	}
}
