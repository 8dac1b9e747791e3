/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A path geometry keeps its path string, e.g. "M40,210 L60,200".
 */
package javax.baja.gx;

import javax.baja.sys.BValue;

public final class BPathGeom extends BValue {

	public static final String NULL = "";
	public static final BPathGeom DEFAULT = new BPathGeom(NULL);

	private final String path;

	private BPathGeom(String path) {
		this.path = path;
	}

	public static BPathGeom make(String path) {
		return new BPathGeom(path);
	}

	public boolean equals(Object obj) {
		return obj instanceof BPathGeom && path.equals(((BPathGeom) obj).path);
	}

	public int hashCode() {
		return path.hashCode();
	}

	public String toString() {
		return path;
	}
}
