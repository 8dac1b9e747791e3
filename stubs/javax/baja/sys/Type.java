/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class Type {

	private final Class<?> typeClass;

	Type(Class<?> typeClass) {
		this.typeClass = typeClass;
	}

	public String toString() {
		return typeClass.getName();
	}
}
