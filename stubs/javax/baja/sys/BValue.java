/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public abstract class BValue {

	/**
	 * Immutable values are their own copy; mutable ones override this.
	 */
	public BValue newCopy() {
		return this;
	}

	public <T> T as(Class<T> type) {
		return type.cast(this);
	}
}
