/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class BFloat extends BValue {

	private final float value;

	private BFloat(float value) {
		this.value = value;
	}

	public static BFloat make(float value) {
		return new BFloat(value);
	}

	public float getFloat() {
		return value;
	}
}
