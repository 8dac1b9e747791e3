/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * The status part shared by the status values; they print as "value {status}".
 */
package javax.baja.status;

import javax.baja.sys.BValue;

public abstract class BStatusValue extends BValue {

	private BStatus status;

	protected BStatusValue(BStatus status) {
		this.status = status;
	}

	public BStatus getStatus() {
		return status;
	}

	public void setStatus(BStatus status) {
		this.status = status;
	}

	public boolean isNull() {
		return status.isNull();
	}

	protected abstract Object value();

	public boolean equals(Object obj) {
		return obj != null && obj.getClass() == getClass() && status == ((BStatusValue) obj).status
				&& value().equals(((BStatusValue) obj).value());
	}

	public int hashCode() {
		return value().hashCode();
	}

	public String toString() {
		return value() + " {" + status + "}";
	}
}
