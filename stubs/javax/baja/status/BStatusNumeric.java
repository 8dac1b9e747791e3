/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatusNumeric extends BStatusValue {

	private double value;

	public BStatusNumeric() {
		this(0.0);
	}

	public BStatusNumeric(double value) {
		this(value, BStatus.ok);
	}

	public BStatusNumeric(double value, BStatus status) {
		super(status);
		this.value = value;
	}

	public double getValue() {
		return value;
	}

	public double getNumeric() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public BValue newCopy() {
		return new BStatusNumeric(value, getStatus());
	}

	protected Object value() {
		return value;
	}
}
