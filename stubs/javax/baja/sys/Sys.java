/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.sys;

import javax.baja.license.LicenseManager;

public final class Sys {

	private static final LicenseManager licenseManager = new LicenseManager();

	private Sys() {
	}

	public static Type loadType(Class<?> typeClass) {
		return new Type(typeClass);
	}

	public static LicenseManager getLicenseManager() {
		return licenseManager;
	}
}
