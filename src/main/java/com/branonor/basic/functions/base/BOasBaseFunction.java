package com.branonor.basic.functions.base;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.baja.license.FeatureNotLicensedException;
import javax.baja.license.LicenseManager;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BComponent;
import javax.baja.sys.BIcon;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This class is a base class that ensures a module is licensed before any function can run.
 *
 */
@NiagaraType
public abstract class BOasBaseFunction extends BComponent {
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOasBaseFunction.class);
	
	private static final BIcon normalIcon = BIcon.make("module://oasBasicFunctions/res/icons/x16/oaMacroLogo.png");
	private static final BIcon notLicensedIcon = BIcon.make("module://icons/x16/badges/error.png");

	// vendor and feature name used for the license lookup
	private static final String VENDOR = "ProSystems";
	private static final String FEATURE = "oasBasicFunctions";
	protected static final Logger moduleLogger = Logger.getLogger(FEATURE);

	/**
	 * Called when the component is started.
	 */
	public void started() throws Exception {
		// Subclasses get handleUnlicensed before the exception is rethrown, so their outputs are
		// reset even though the start fails.
		try {
			checkLicense();
		} catch (Exception e) {
			handleUnlicensed();
			throw e;
		}
	}

	
	/**
	 * The check runs again at steady state, and a failure resets the outputs through
	 * handleUnlicensed and propagates the same way as in started.
	 */
	public void atSteadyState() throws Exception {
		try {
			checkLicense();
		} catch (Exception e) {
			handleUnlicensed();
			throw e;
		}
		
	}

	/**
	 * A full license check runs on every icon request.
	 */
	public BIcon getIcon() {
		if (!isLicensed())
			return notLicensedIcon;
		else
			return normalIcon;
	}

	/**
	 * This methods checks if the module is licensed and logs a message if it is not.
	 */
	protected final boolean isLicensed() {
		// Only FeatureNotLicensedException becomes false; any other exception from the check
		// propagates to the caller.
		try {
			checkLicense();
			return true;
			
		} catch (FeatureNotLicensedException fnle) {
			if (moduleLogger.isLoggable(Level.FINER)) {
				moduleLogger.log(Level.SEVERE, () -> "Module not licensed! Got get a license from Acme, please.");
			}
			return false;
		}
	}

	
	/**
	 * This methods checks if the module is licensed.
	 */
	private final void checkLicense() throws FeatureNotLicensedException  {
		// The returned feature is not used; the call matters only for the exception it throws.
		final LicenseManager licenseManager = Sys.getLicenseManager();
		// FeatureNotLicensedException gets thrown if the license is invalid, missing or not unlocked.
		licenseManager.getFeature(VENDOR, FEATURE);
	}

	/**
	 * This method is called when the license check reveals that the module is not licensed. 
	 * Some basic action should be performed, e.g. disabling slots or setting things to false
	 */
	protected abstract void handleUnlicensed();
}
