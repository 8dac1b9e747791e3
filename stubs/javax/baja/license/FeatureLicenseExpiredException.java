/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.license;

public class FeatureLicenseExpiredException extends FeatureNotLicensedException {

	public FeatureLicenseExpiredException(String message) {
		super(message);
	}
}
