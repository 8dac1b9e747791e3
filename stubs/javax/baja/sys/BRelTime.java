/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A relative time in milliseconds.
 */
package javax.baja.sys;

public final class BRelTime extends BValue {

	public static final BRelTime DEFAULT = new BRelTime(0);

	private final long millis;

	private BRelTime(long millis) {
		this.millis = millis;
	}

	public static BRelTime make(long millis) {
		return new BRelTime(millis);
	}

	public static BRelTime makeSeconds(int seconds) {
		return new BRelTime(seconds * 1000L);
	}

	public static BRelTime makeMinutes(int minutes) {
		return new BRelTime(minutes * 60000L);
	}

	public static BRelTime makeHours(int hours) {
		return new BRelTime(hours * 3600000L);
	}

	public long getMillis() {
		return millis;
	}

	public int getMinutes() {
		return (int) (millis / 60000L);
	}

	public boolean equals(Object obj) {
		return obj instanceof BRelTime && millis == ((BRelTime) obj).millis;
	}

	public int hashCode() {
		return Long.hashCode(millis);
	}

	public String toString() {
		return millis + "ms";
	}
}
