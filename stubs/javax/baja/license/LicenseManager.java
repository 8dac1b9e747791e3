/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * No licence can be had here: every feature is refused.
 */
package javax.baja.license;

public final class LicenseManager {

	/**
	 * Always throws: no vendor's feature is licensed on this machine.
	 */
	public void getFeature(String vendor, String feature) throws FeatureNotLicensedException {
		throw new FeatureNotLicensedException(vendor + "." + feature + " is not licensed");
	}
}
