/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 */
package javax.baja.license;

public class FeatureNotLicensedException extends RuntimeException {

	public FeatureNotLicensedException(String message) {
		super(message);
	}
}
