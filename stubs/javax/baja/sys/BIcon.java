/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * An icon keeps its ord, e.g. "module://icons/x16/badges/error.png".
 */
package javax.baja.sys;

public final class BIcon extends BValue {

	private final String ord;

	private BIcon(String ord) {
		this.ord = ord;
	}

	public static BIcon make(String ord) {
		return new BIcon(ord);
	}

	public String toString() {
		return ord;
	}
}
