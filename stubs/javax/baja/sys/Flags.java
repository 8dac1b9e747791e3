/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

public final class Flags {

	public static final int READONLY = 1;
	public static final int TRANSIENT = 2;
	public static final int HIDDEN = 4;
	public static final int SUMMARY = 8;
	public static final int DEFAULT_ON_CLONE = 64;
	public static final int ASYNC = 1024;

	private Flags() {
	}
}
