package com.branonor.basic.functions.heating;

import com.branonor.basic.functions.base.BOasBaseFunction;

import java.util.logging.Logger;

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
 * Logic function for a heating buffer.
 * 
 */
@NiagaraType
@NiagaraProperties
({
  @NiagaraProperty(
    name = "out",
    type = "baja:StatusBoolean",
    defaultValue = "new BStatusBoolean(false, BStatus.nullStatus)",
    flags = 75,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"Off\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"On\"")
    }
  ),

  @NiagaraProperty(
    name = "displUpperCharged",
    type = "boolean",
    defaultValue = "false",
    flags = 67,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"NotCharged\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"Charged\"")
    }
  ),

  @NiagaraProperty(
    name = "displUpperEmpty",
    type = "boolean",
    defaultValue = "false",
    flags = 67,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"NotEmpty\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"Empty\"")
    }
  ),

  @NiagaraProperty(
    name = "displLowerCharged",
    type = "boolean",
    defaultValue = "false",
    flags = 67,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"NotCharged\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"Charged\"")
    }
  ),

  @NiagaraProperty(
    name = "displLowerEmpty",
    type = "boolean",
    defaultValue = "false",
    flags = 67,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"NotEmpty\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"Empty\"")
    }
  ),

  @NiagaraProperty(
    name = "parSetpointCharged",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    facets = {
      @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"celsius\")")
    }
  ),

  @NiagaraProperty(
    name = "parSetpointEmpty",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    facets = {
      @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"celsius\")")
    }
  ),

  @NiagaraProperty(
    name = "parHysteresis",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    facets = {
      @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"kelvin\")"),
      @Facet(name="BFacets.MIN",value="0"),
      @Facet(name="BFacets.MAX",value="100")
    }
  ),

  @NiagaraProperty(
    name = "inEnabled",
    type = "boolean",
    defaultValue = "false",
    flags = 8,
    facets = {
      @Facet(name="BFacets.FALSE_TEXT",value="\"Off\""),
      @Facet(name="BFacets.TRUE_TEXT",value="\"On\"")
    }
  ),

  @NiagaraProperty(
    name = "inUpperSensor",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10,
    facets = {
      @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"celsius\")")
    }
  ),

  @NiagaraProperty(
    name = "inLowerSensor",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10,
    facets = {
      @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"celsius\")")
    }
  )
})
public class BOasHeatingBuffer
  extends
    BOasBaseFunction
{
  //<editor-fold defaultstate="collapsed" desc=" Properties ">
  
  // <editor-fold defaultstate="collapsed" desc=" Property: out ">

  public static final Property out = newProperty(75, new BStatusBoolean(false, BStatus.nullStatus), BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));
  
  /**
   * Get the {@code out} property.
   * @see #out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
  
  /**
   * Set the {@code out} property.
   * @see #out
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: displUpperCharged ">

  public static final Property displUpperCharged = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotCharged"), BFacets.make("trueText", "Charged")));
  
  /**
   * Get the {@code displUpperCharged} property.
   * @see #displUpperCharged
   */
  public boolean getDisplUpperCharged() { return getBoolean(displUpperCharged); }
  
  /**
   * Set the {@code displUpperCharged} property.
   * @see #displUpperCharged
   */
  public void setDisplUpperCharged(boolean v) { setBoolean(displUpperCharged, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: displUpperEmpty ">

  public static final Property displUpperEmpty = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotEmpty"), BFacets.make("trueText", "Empty")));
  
  /**
   * Get the {@code displUpperEmpty} property.
   * @see #displUpperEmpty
   */
  public boolean getDisplUpperEmpty() { return getBoolean(displUpperEmpty); }
  
  /**
   * Set the {@code displUpperEmpty} property.
   * @see #displUpperEmpty
   */
  public void setDisplUpperEmpty(boolean v) { setBoolean(displUpperEmpty, v, null); }

  //</editor-fold>
  

  // <editor-fold defaultstate="collapsed" desc=" Property: displLowerCharged ">

  public static final Property displLowerCharged = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotCharged"), BFacets.make("trueText", "Charged")));
  
  /**
   * Get the {@code displLowerCharged} property.
   * @see #displLowerCharged
   */
  public boolean getDisplLowerCharged() { return getBoolean(displLowerCharged); }
  
  /**
   * Set the {@code displLowerCharged} property.
   * @see #displLowerCharged
   */
  public void setDisplLowerCharged(boolean v) { setBoolean(displLowerCharged, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: displLowerEmpty ">

  public static final Property displLowerEmpty = newProperty(67, false, BFacets.make(BFacets.make("falseText", "NotEmpty"), BFacets.make("trueText", "Empty")));
  
  /**
   * Get the {@code displLowerEmpty} property.
   * @see #displLowerEmpty
   */
  public boolean getDisplLowerEmpty() { return getBoolean(displLowerEmpty); }
  
  /**
   * Set the {@code displLowerEmpty} property.
   * @see #displLowerEmpty
   */
  public void setDisplLowerEmpty(boolean v) { setBoolean(displLowerEmpty, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: parSetpointCharged ">

  public static final Property parSetpointCharged = newProperty(0, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));
  
  /**
   * Get the {@code parSetpointCharged} property.
   * @see #parSetpointCharged
   */
  public BStatusNumeric getParSetpointCharged() { return (BStatusNumeric)get(parSetpointCharged); }
  
  /**
   * Set the {@code parSetpointCharged} property.
   * @see #parSetpointCharged
   */
  public void setParSetpointCharged(BStatusNumeric v) { set(parSetpointCharged, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: parSetpointEmpty ">

  public static final Property parSetpointEmpty = newProperty(0, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));
  
  /**
   * Get the {@code parSetpointEmpty} property.
   * @see #parSetpointEmpty
   */
  public BStatusNumeric getParSetpointEmpty() { return (BStatusNumeric)get(parSetpointEmpty); }
  
  /**
   * Set the {@code parSetpointEmpty} property.
   * @see #parSetpointEmpty
   */
  public void setParSetpointEmpty(BStatusNumeric v) { set(parSetpointEmpty, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: parHysteresis ">

  public static final Property parHysteresis = newProperty(0, new BStatusNumeric(), BFacets.make(BFacets.make(BFacets.make("units", BUnit.getUnit("kelvin")), BFacets.make("min", 0)), BFacets.make("max", 100)));
  
  /**
   * Get the {@code parHysteresis} property.
   * @see #parHysteresis
   */
  public BStatusNumeric getParHysteresis() { return (BStatusNumeric)get(parHysteresis); }
  
  /**
   * Set the {@code parHysteresis} property.
   * @see #parHysteresis
   */
  public void setParHysteresis(BStatusNumeric v) { set(parHysteresis, v, null); }

  //</editor-fold>
 
  // <editor-fold defaultstate="collapsed" desc=" Property: inEnabled ">

  public static final Property inEnabled = newProperty(8, false, BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));
  
  /**
   * Get the {@code inEnabled} property.
   * @see #inEnabled
   */
  public boolean getInEnabled() { return getBoolean(inEnabled); }
  
  /**
   * Set the {@code inEnabled} property.
   * @see #inEnabled
   */
  public void setInEnabled(boolean v) { setBoolean(inEnabled, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inUpperSensor ">

  public static final Property inUpperSensor = newProperty(10, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));
  
  /**
   * Get the {@code inUpperSensor} property.
   * @see #inUpperSensor
   */
  public BStatusNumeric getInUpperSensor() { return (BStatusNumeric)get(inUpperSensor); }
  
  /**
   * Set the {@code inUpperSensor} property.
   * @see #inUpperSensor
   */
  public void setInUpperSensor(BStatusNumeric v) { set(inUpperSensor, v, null); }

  //</editor-fold>
  
  // <editor-fold defaultstate="collapsed" desc=" Property: inLowerSensor ">

  public static final Property inLowerSensor = newProperty(10, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));
  
  /**
   * Get the {@code inLowerSensor} property.
   * @see #inLowerSensor
   */
  public BStatusNumeric getInLowerSensor() { return (BStatusNumeric)get(inLowerSensor); }
  
  /**
   * Set the {@code inLowerSensor} property.
   * @see #inLowerSensor
   */
  public void setInLowerSensor(BStatusNumeric v) { set(inLowerSensor, v, null); }

  //</editor-fold>
  
  //</editor-fold>
  
  //<editor-fold defaultstate="collapsed" desc=" Type ">
  
  @Override 
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasHeatingBuffer.class);
  
  //</editor-fold>
  
  protected static final Logger LOG = Logger.getLogger("oasBasicFunctions");
  
  // On start the display flags are recomputed from the current inputs. out itself is only
  // recomputed later, when a sensor or inEnabled changes.
  @Override
  public void started()
    throws
      Exception
  {
    // A license failure in super.started() forces out to false with null status and then rethrows,
    // so the display flags are not updated.
    try
    {
      super.started();
    }
    catch (FeatureLicenseExpiredException fnle)
    {
      setOut(new BStatusBoolean(false, BStatus.nullStatus));
      throw fnle;
    }
    
    updateBufferStatus();
  }
  
  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning())
      return;

    // Every change rechecks the license. An unlicensed change only resets out and skips all other
    // handling, including the hysteresis clamp.
    if (!isLicensed())
    {
      handleUnlicensed();
      return;
    }
    
    // Only the sensors and inEnabled trigger evaluation. A new setpoint or hysteresis takes effect
    // at the next change of one of these.
    if (property.equals(inUpperSensor) ||
        property.equals(inLowerSensor) ||
        property.equals(inEnabled))
    {
      // Must run before hasDemand(), which reads the displ flags written here. The flags update
      // even while inEnabled is false.
      updateBufferStatus();
      setOut(hasDemand());
    }
    
    //Check if hysteresis is between 0 and 100 kelvin
    if(property.equals(parHysteresis))
    {
      // Writing a clamped value fires changed() again for parHysteresis. That pass finds the value
      // in range and sets nothing, so it stops. The replacement carries only the number, not the
      // previous status.
      if(getParHysteresis().getValue() < 0)
        setParHysteresis(new BStatusNumeric(0));
      
      if(getParHysteresis().getValue() > 100)
        setParHysteresis(new BStatusNumeric(100));
    }
  }

  @Override
  protected void handleUnlicensed()
  {
    // Null status keeps this forced false apart from the false that hasDemand() computes.
    setOut(new BStatusBoolean(false, BStatus.nullStatus));
  }

  /**
   * Updates the on/off status for all displ properties.
   */
  private void updateBufferStatus()
  {
    // Each check falls back on its flag's previous value inside the hysteresis band, so the flags
    // must not be reset before this call.
    setDisplUpperCharged(isTopCharged());
    setDisplUpperEmpty(isTopDischarged());
    setDisplLowerCharged(isBottomCharged());
    setDisplLowerEmpty(isBottomDischarged());
  }
  
  /**
   * Calculate the output of the buffer.
   * @return The new output value.
   */
  private BStatusBoolean hasDemand()
  {
    // Disabled always gives false, whatever the buffer flags say.
    if (!getInEnabled())
    {
      return new BStatusBoolean(false);
    }
    //If both tanks are empty set output to true
    //If both tanks are charged set output to false
    else if (getDisplUpperEmpty() && getDisplLowerEmpty())
    {
      return new BStatusBoolean(true);
    }
    else if (getDisplUpperCharged() && getDisplLowerCharged())
    {
      return new BStatusBoolean(false);
    }
    else
    {
      // Between the two cases out keeps its previous value. Demand therefore starts once both
      // parts are empty and stays on until both are charged. For example, upper charged with lower
      // still empty leaves out unchanged.
      return getOut();
    }
  }
  
  /**
   * Check if the upper tank charged.
   * @return True, if the upper tank is charged.
   */
  private boolean isTopCharged()
  {
    // Sets above setpointCharged, clears below setpointCharged - hysteresis, and keeps the
    // previous flag in between, bounds included. Example: setpoint 60, hysteresis 5. Then 61 gives
    // true, 54 gives false, and 55 to 60 leaves it unchanged. A hysteresis of 0 leaves only
    // exactly 60 unchanged.
    double upperSensor = getInUpperSensor().getValue();
    double setpointCharged = getParSetpointCharged().getValue();
    double hysteresis = getParHysteresis().getValue();
    
    if (upperSensor > setpointCharged)
      return true;
    else if (upperSensor < setpointCharged - hysteresis)
      return false;
    else
      return getDisplUpperCharged();
  }
  
  /**
   * Check if the upper tank empty.
   * @return True, if the upper tank is empty.
   */
  private boolean isTopDischarged()
  {
    // Mirror of the charged check: sets below setpointEmpty and clears above setpointEmpty +
    // hysteresis. Example: setpoint 30, hysteresis 5. Then 29 gives true, 36 gives false, and 30
    // to 35 leaves it unchanged.
    double upperSensor = getInUpperSensor().getValue();
    double setpointEmpty = getParSetpointEmpty().getValue();
    double hysteresis = getParHysteresis().getValue();
    
    if (upperSensor < setpointEmpty)
      return true;
    else if (upperSensor > setpointEmpty + hysteresis)
      return false;
    else
      return getDisplUpperEmpty();
  }
  
  /**
   * Check if the lower tank is charged.
   * @return True, if the lower tank is charged.
   */
  private boolean isBottomCharged()
  {
    // Same band rule as isTopCharged, on the lower sensor. Both parts share setpoints and
    // hysteresis, but each keeps its own previous state.
    double lowerSensor = getInLowerSensor().getValue();
    double setpointCharged = getParSetpointCharged().getValue();
    double hysteresis = getParHysteresis().getValue();
    
    if (lowerSensor > setpointCharged)
      return true;
    else if (lowerSensor < setpointCharged - hysteresis)
      return false;
    else
      return getDisplLowerCharged();
  }
  
  /**
   * Check if the bottom tank empty.
   * @return True, if the bottom tank is empty.
   */
  private boolean isBottomDischarged()
  {
    // Same band rule as isTopDischarged, applied to the lower sensor and its own flag.
    double lowerSensor = getInLowerSensor().getValue();
    double setpointEmpty = getParSetpointEmpty().getValue();
    double hysteresis = getParHysteresis().getValue();
    
    if (lowerSensor < setpointEmpty)
      return true;
    else if (lowerSensor > setpointEmpty + hysteresis)
      return false;
    else
      return getDisplLowerEmpty();
  }
}
