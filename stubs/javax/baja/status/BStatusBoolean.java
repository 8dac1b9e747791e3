/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.status;

import javax.baja.sys.BValue;

public final class BStatusBoolean extends BStatusValue {

	private boolean value;

	public BStatusBoolean() {
		this(false);
	}

	public BStatusBoolean(boolean value) {
		this(value, BStatus.ok);
	}

	public BStatusBoolean(boolean value, BStatus status) {
		super(status);
		this.value = value;
	}

	public boolean getValue() {
		return value;
	}

	public boolean getBoolean() {
		return value;
	}

	public void setValue(boolean value) {
		this.value = value;
	}

	public BValue newCopy() {
		return new BStatusBoolean(value, getStatus());
	}

	protected Object value() {
		return value;
	}
}
