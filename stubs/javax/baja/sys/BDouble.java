/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class BDouble extends BValue {

	private final double value;

	private BDouble(double value) {
		this.value = value;
	}

	public static BDouble make(double value) {
		return new BDouble(value);
	}

	public String toString() {
		return String.valueOf(value);
	}
}
