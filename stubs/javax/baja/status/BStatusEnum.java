/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.status;

import javax.baja.sys.BEnum;
import javax.baja.sys.BValue;

public final class BStatusEnum extends BStatusValue {

	private BEnum value;

	public BStatusEnum(BEnum value) {
		super(BStatus.ok);
		this.value = value;
	}

	public BEnum getValue() {
		return value;
	}

	public BEnum getEnum() {
		return value;
	}

	public BValue newCopy() {
		BStatusEnum copy = new BStatusEnum(value);
		copy.setStatus(getStatus());
		return copy;
	}

	protected Object value() {
		return value;
	}
}
