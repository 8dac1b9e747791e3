/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * Only the two states this module uses: ok and null.
 */
package javax.baja.status;

public final class BStatus {

	public static final BStatus ok = new BStatus("ok");
	public static final BStatus nullStatus = new BStatus("null");
	public static final BStatus DEFAULT = ok;

	private final String name;

	private BStatus(String name) {
		this.name = name;
	}

	public boolean isValid() {
		return !isNull();
	}

	public boolean isNull() {
		return this == nullStatus;
	}

	public String toString() {
		return name;
	}
}
