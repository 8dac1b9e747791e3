package com.branonor.basic.functions.cooling;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.license.FeatureLicenseExpiredException;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * A layer reads charged when its sensor is below parSetpointCharged and empty when above
 * parSetpointEmpty, and parHysteresis widens each release threshold. out turns true when both
 * layers read empty and false when both read charged, and holds its value in between.
 */
@NiagaraType
@NiagaraProperties
({
	@NiagaraProperty(
	    name = "out",
	    type = "baja:StatusBoolean",
	    defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)",
	    flags = 75,
	    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"") }
	  ),
	@NiagaraProperty(
			    name = "displUpperCharged",
			    type = "boolean",
			    defaultValue = "false",
			    flags = 67,
			    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"NotCharged\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"Charged\"") }
			  ),
	@NiagaraProperty(
		    name = "displUpperEmpty",
		    type = "boolean",
		    defaultValue = "false",
		    flags = 67,
		    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"NotEmpty\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"Empty\"") }
		  ),
	@NiagaraProperty(
			    name = "displLowerCharged",
			    type = "boolean",
			    defaultValue = "false",
			    flags = 67,
			    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"NotCharged\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"Charged\"") }
			  ),
	@NiagaraProperty(
		    name = "displLowerEmpty",
		    type = "boolean",
		    defaultValue = "false",
		    flags = 67,
		    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"NotEmpty\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"Empty\"") }
		  ),
	  
	  @NiagaraProperty(
	    name = "parSetpointCharged",
	    type = "baja:StatusNumeric",
	    defaultValue = "new BStatusNumeric()",
	    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
	  ),
	  @NiagaraProperty(
	    name = "parSetpointEmpty",
	    type = "baja:StatusNumeric",
	    defaultValue = "new BStatusNumeric()",
	    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
	  ),
	  @NiagaraProperty(
			    name = "parHysteresis",
			    type = "baja:StatusNumeric",
			    defaultValue = "new BStatusNumeric()",
			    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kelvin\")"),@Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "100") }
	  ),
	  @NiagaraProperty(
			    name = "inEnabled",
			    type = "boolean",
			    defaultValue = "false",
			    flags = 8,
			    facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),@Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"") }
	  ),
	  @NiagaraProperty(
		    name = "inUpperSensor",
		    type = "baja:StatusNumeric",
		    defaultValue = "new BStatusNumeric()",
		    flags = 10,
		    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
	  ),
	  @NiagaraProperty(
			    name = "inLowerSensor",
			    type = "baja:StatusNumeric",
			    defaultValue = "new BStatusNumeric()",
			    flags = 10,
			    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")") }
	  ),
})


public class BOasCoolingBuffer extends BOasBaseFunction {
/*+ ------------------------------------------------------------------------------------------ +*/
/*+ ------------ BEGIN AUTOMATICALLY INJECTED CODE (DO NOT REMOVE OR MODIFY) ----------------- +*/
/*+ Name: out +*/
/*@ The slot "out" property. */
  public static final Property out = newProperty(75, new BStatusBoolean(false, BStatus.nullStatus), BFacets.make(BFacets.make("falseText", "Off"),BFacets.make("trueText", "On")));

  /*@ Gets property "out". */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }

  /*@ Sets property "out". */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  
  /*+ Name: displUpperCharged +*/
  /*@ The slot "displUpperCharged" property. */
  public static final Property displUpperCharged = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotCharged"),BFacets.make("trueText", "Charged")));

  /*@ Gets property "displUpperCharged".
    * True once the upper sensor drops below the charged setpoint, until it rises above the charged setpoint + hysteresis
    */
  public boolean getDisplUpperCharged() { return getBoolean(displUpperCharged); }

  /*@ Sets property "displUpperCharged". */
  public void setDisplUpperCharged(boolean v) { setBoolean(displUpperCharged, v, null); }
  
  
  /**
   * Name: displUpperEmpty
   * The slot "displUpperEmpty" property.
   */
  public static final Property displUpperEmpty = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotEmpty"),BFacets.make("trueText", "Empty")));

  /**
   * @return property "displUpperEmpty".
   * True once the upper sensor rises above the empty setpoint, until it drops below the empty setpoint - hysteresis
   */
  public boolean getDisplUpperEmpty() { return getBoolean(displUpperEmpty); }

  /** Sets property "displUpperEmpty". */
  public void setDisplUpperEmpty(boolean v) { setBoolean(displUpperEmpty, v, null); }

  
  
  /**
   * Name: displLowerCharged
   * The slot "displLowerCharged" property.
   */
  public static final Property displLowerCharged = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotCharged"),BFacets.make("trueText", "Charged")));

  /**
   * @return property "displLowerCharged".
   * True once the lower sensor drops below the charged setpoint, until it rises above the charged setpoint + hysteresis
   */
  public boolean getDisplLowerCharged() { return getBoolean(displLowerCharged); }

  /** Sets property "displLowerCharged". */
  public void setDisplLowerCharged(boolean v) { setBoolean(displLowerCharged, v, null); }
  
  
  /**
   * Name: displLowerEmpty
   *The slot "displLowerEmpty" property.
   */
  public static final Property displLowerEmpty = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotEmpty"),BFacets.make("trueText", "Empty")));

  /**
   *@return property "displLowerEmpty".
   * True once the lower sensor rises above the empty setpoint, until it drops below the empty setpoint - hysteresis
   */
  public boolean getDisplLowerEmpty() { return getBoolean(displLowerEmpty); }

  /** Sets property "displLowerEmpty". */
  public void setDisplLowerEmpty(boolean v) { setBoolean(displLowerEmpty, v, null); }
  
  
  
  /*+ Name: parSetpointCharged +*/
  /*@ The slot "parSetpointCharged" property. 
  * */
  public static final Property parSetpointCharged = newProperty(0, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));

  /*@ Gets property "parSetpointCharged". */
  public BStatusNumeric getParSetpointCharged() { return (BStatusNumeric)get(parSetpointCharged); }

  /*@ Sets property "parSetpointCharged". */
  public void setParSetpointCharged(BStatusNumeric v) { set(parSetpointCharged, v, null); }

  /*+ Name: parSetpointEmpty +*/
  /*@ The slot "parSetpointEmpty" property. 
  *  */
  public static final Property parSetpointEmpty = newProperty(0, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));

  /*@ Gets property "parSetpointEmpty". */
  public BStatusNumeric getParSetpointEmpty() { return (BStatusNumeric)get(parSetpointEmpty); }

  /*@ Sets property "parSetpointEmpty". */
  public void setParSetpointEmpty(BStatusNumeric v) { set(parSetpointEmpty, v, null); }
  
  /*+ Name: parHysteresis +*/
  /*@ The slot "parHysteresis" property. */
  public static final Property parHysteresis = newProperty(0, new BStatusNumeric(), BFacets.make(BFacets.make(BFacets.make("units", BUnit.getUnit("kelvin")),BFacets.make("min", 0)),BFacets.make("max", 100)));

  /*@ Gets property "parHysteresis". */
  public BStatusNumeric getParHysteresis() { return (BStatusNumeric)get(parHysteresis); }

  /*@ Sets property "parHysteresis". */
  public void setParHysteresis(BStatusNumeric v) { set(parHysteresis, v, null); }
  
  
  /*+ Name: inEnabled +*/
  /*@ The slot "inEnabled" property. */
  public static final Property inEnabled = newProperty(8, false, BFacets.make(BFacets.make("falseText", "Off"),BFacets.make("trueText", "On")));

  /*@ Gets property "inEnabled". */
  public boolean getInEnabled() { return getBoolean(inEnabled); }

  /*@ Sets property "inEnabled". */
  public void setInEnabled(boolean v) { setBoolean(inEnabled, v, null); }
  
  
  
  /*+ Name: inUpperSensor +*/
  /*@ The slot "inUpperSensor" property. */
  public static final Property inUpperSensor = newProperty(10, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));

  /*@ Gets property "inUpperSensor". */
  public BStatusNumeric getInUpperSensor() { return (BStatusNumeric)get(inUpperSensor); }

  /*@ Sets property "inUpperSensor". */
  public void setInUpperSensor(BStatusNumeric v) { set(inUpperSensor, v, null); }
  
  
  /*+ Name: inLowerSensor +*/
  /*@ The slot "inLowerSensor" property. */
  public static final Property inLowerSensor = newProperty(10, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));

  /*@ Gets property "inLowerSensor". */
  public BStatusNumeric getInLowerSensor() { return (BStatusNumeric)get(inLowerSensor); }

  /*@ Sets property "inLowerSensor". */
  public void setInLowerSensor(BStatusNumeric v) { set(inLowerSensor, v, null); }
  


  /*@ The type for this class */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasCoolingBuffer.class);
/*+ ------------ END AUTOMATICALLY INJECTED CODE (DO NOT REMOVE OR MODIFY) ------------------- +*/
/*+ ------------------------------------------------------------------------------------------ +*/


	
	/**
	 * Called when the component is started.
	 */
	@Override
	public void started() throws Exception {
		// Any exception from the license check skips updateBufferStatus below, so the display
		// flags keep their previous values.
		try {
			super.started();
		} catch (FeatureLicenseExpiredException fnle) {
			setOut(new BStatusBoolean(false, BStatus.nullStatus));
			throw fnle;
		}
		// Only the display flags are refreshed at start; out is first recomputed on the next
		// sensor or enable change.
		updateBufferStatus();
	}

	/**
	 * This method is called when a slot changes its value. In case a sensor or the enable input has changed, the demand calculation is done.
	 */
	@Override
	public void changed(Property property, Context context) {
		// first check if the component is running
		if (!isRunning())
			return;

		// first check if we're licensed at all
		if (!isLicensed()) {
			// While unlicensed, every change resets out and skips all evaluation, including the
			// hysteresis clamp below.
			handleUnlicensed();
			return;
		}
		
		// The displays must be refreshed before hasDemand, which reads them. Setpoint and
		// hysteresis edits do not reach this branch and take effect only on the next sensor or
		// enable change.
		if (property.equals(inUpperSensor) || property.equals(inLowerSensor) || property.equals(inEnabled)) {
			updateBufferStatus();
			setOut(hasDemand()); 	    		
		}
		
		// The clamp keeps the value within the 0..100 range of the facets. Each set re-enters
		// changed with parHysteresis, and that pass finds the value in range and stops.
		if (property.equals(parHysteresis)) {
			if (getParHysteresis().getValue() < 0) {
				setParHysteresis(new BStatusNumeric(0));
			}
			if (getParHysteresis().getValue() > 100) {
				setParHysteresis(new BStatusNumeric(100));
			}
		}
	}


	// Only out is reset, to false with null status; the display flags keep their last values.
	@Override
	protected void handleUnlicensed() {
		setOut(new BStatusBoolean(false, BStatus.nullStatus));
	}


	// Each flag's evaluation falls back only on its own previous value, so the four calls are
	// independent of each other's order.
	private void updateBufferStatus() {
		setDisplUpperCharged(isTopCharged());
		setDisplUpperEmpty(isTopDischarged());
		setDisplLowerCharged(isBottomCharged());
		setDisplLowerEmpty(isBottomDischarged());		
	}
	
	
	
	// With charged 6, empty 12 and hysteresis 2, both layers at 13 give true. When the lower layer
	// cools to 9 it stops reading empty, but out stays true. Once both are below 6 out becomes
	// false, and it stays false until both are above 12 again.
	private BStatusBoolean hasDemand() {    	
		// When disabled, the result is false regardless of the buffer state.
		if (!getInEnabled()) 
			return new BStatusBoolean(false);

		// Empty is tested before charged, so if overlapping setpoints let both layers read both,
		// the result is true.
		if (getDisplUpperEmpty() && getDisplLowerEmpty()) {
			return new BStatusBoolean(true);	
		} 

		if (getDisplUpperCharged() && getDisplLowerCharged()) {
			return new BStatusBoolean(false);	
		}
		
		// Inside the band out is returned unchanged, status included, so the null status from the
		// default or from handleUnlicensed stays until one of the rules above fires.
		return getOut();
	}
	
	
	// check if the buffer is charged
	private boolean isTopCharged() {
		// The flag is set below the setpoint and released above setpoint + hysteresis. In between,
		// including exactly at the setpoint, the previous flag is kept; setpoint 6 with hysteresis
		// 2 holds it from 6 to 8.
		double upperSensor = getInUpperSensor().getValue();
		double setpointCharged = getParSetpointCharged().getValue();
		double hysteresis = getParHysteresis().getValue();
		
		// turn off
		if (upperSensor < setpointCharged) {
			return true;
		}
		
		// turn on
		if (upperSensor > (setpointCharged + hysteresis)) {
			return false;
		}
		
		return getDisplUpperCharged();
		
	}
	
	
	// check if the buffer is empty
	private boolean isTopDischarged() {
		// The flag is set above the setpoint and released below setpoint - hysteresis; setpoint 12
		// with hysteresis 2 holds it from 10 to 12. With hysteresis 0, only a reading exactly at
		// the setpoint keeps the old value.
		double upperSensor = getInUpperSensor().getValue();
		double setpointEmpty = getParSetpointEmpty().getValue();
		double hysteresis = getParHysteresis().getValue();
		
		// turn on
		if (upperSensor > setpointEmpty) {
			return true;
		}
		
		// turn off
		if (upperSensor < (setpointEmpty - hysteresis)) {
			return false;
		}
		
		return getDisplUpperEmpty();
		
	}
	
	
	
	// check if the buffer is charged
	private boolean isBottomCharged() {
		// The thresholds are the same as in isTopCharged, applied to the lower sensor and its own
		// display flag.
		double lowerSensor = getInLowerSensor().getValue();
		double setpointCharged = getParSetpointCharged().getValue();
		double hysteresis = getParHysteresis().getValue();
		
		// turn off
		if (lowerSensor < setpointCharged) {
			return true;
		}
		
		// turn on
		if (lowerSensor > (setpointCharged + hysteresis)) {
			return false;
		}
		
		return getDisplLowerCharged();
		
	}
	
	
	// check if the buffer is empty
	private boolean isBottomDischarged() {
		// The thresholds are the same as in isTopDischarged, applied to the lower sensor and its
		// own display flag.
		double lowerSensor = getInLowerSensor().getValue();
		double setpointEmpty = getParSetpointEmpty().getValue();
		double hysteresis = getParHysteresis().getValue();
		
		// turn on
		if (lowerSensor > setpointEmpty) {
			return true;
		}
		
		// turn off
		if (lowerSensor < (setpointEmpty - hysteresis)) {
			return false;
		}
		
		return getDisplLowerEmpty();
		
	}
	
	
	
	
	
}
