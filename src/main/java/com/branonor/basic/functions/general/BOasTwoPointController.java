package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Two point (on/off) controller switching its output around a setpoint with a hysteresis.
 */
@NiagaraProperties({
  @NiagaraProperty(
    name = "out",
    type = "BStatusBoolean",
    defaultValue = "new BStatusBoolean()",
    flags = 11
  ),
  @NiagaraProperty(
    name = "in",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10
  ),
  @NiagaraProperty(
    name = "inSetpoint",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(60.0D)",
    flags = 8
  ),
  @NiagaraProperty(
    name = "parHysteresis",
    type = "double",
    defaultValue = "5.0",
    flags = 8,
    facets = {
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "1000"),
    }
  ),
  @NiagaraProperty(
    name = "parHysteresisType",
    type = "boolean",
    defaultValue = "false",
    flags = 8,
    facets = {
      @Facet(name = "BFacets.TRUE_TEXT", value = "\"setpoint centered\""),
      @Facet(name = "BFacets.FALSE_TEXT", value = "\"setpoint upper limit\""),
    }
  )
})
public class BOasTwoPointController extends BOasBaseFunction
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#getOut
   * @see com.branonor.basic.functions.general.BOasTwoPointController#setOut
   */
  public static final Property out = newProperty(11, new BStatusBoolean(), null);

  /**
   * Get the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }

  /**
   * Set the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#out
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  //endregion

  //region Property "in"

  /**
   * Slot for the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#getIn
   * @see com.branonor.basic.functions.general.BOasTwoPointController#setIn
   */
  public static final Property in = newProperty(10, new BStatusNumeric(), null);

  /**
   * Get the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#in
   */
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }

  /**
   * Set the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#in
   */
  public void setIn(BStatusNumeric v) { set(in, v, null); }

  //endregion

  //region Property "inSetpoint"

  /**
   * Slot for the {@code inSetpoint} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#getInSetpoint
   * @see com.branonor.basic.functions.general.BOasTwoPointController#setInSetpoint
   */
  public static final Property inSetpoint = newProperty(8, new BStatusNumeric(60.0), null);

  /**
   * Get the {@code inSetpoint} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#inSetpoint
   */
  public BStatusNumeric getInSetpoint() { return (BStatusNumeric)get(inSetpoint); }

  /**
   * Set the {@code inSetpoint} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#inSetpoint
   */
  public void setInSetpoint(BStatusNumeric v) { set(inSetpoint, v, null); }

  //endregion

  //region Property "parHysteresis"

  /**
   * Slot for the {@code parHysteresis} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#getParHysteresis
   * @see com.branonor.basic.functions.general.BOasTwoPointController#setParHysteresis
   */
  public static final Property parHysteresis = newProperty(8, 5.0,
    BFacets.make(BFacets.make("min",0),BFacets.make("max",1000)));

  /**
   * Get the {@code parHysteresis} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#parHysteresis
   */
  public double getParHysteresis() { return getDouble(parHysteresis); }

  /**
   * Set the {@code parHysteresis} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#parHysteresis
   */
  public void setParHysteresis(double v) { setDouble(parHysteresis, v, null); }

  //endregion

  //region Property "parHysteresisType"

  /**
   * Slot for the {@code parHysteresisType} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#getParHysteresisType
   * @see com.branonor.basic.functions.general.BOasTwoPointController#setParHysteresisType
   */
  public static final Property parHysteresisType = newProperty(8, false,
    BFacets.make(BFacets.make("trueText","setpoint centered"),BFacets.make("falseText","setpoint upper limit")));

  /**
   * Get the {@code parHysteresisType} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#parHysteresisType
   */
  public boolean getParHysteresisType() { return getBoolean(parHysteresisType); }

  /**
   * Set the {@code parHysteresisType} property.
   *
   * @see com.branonor.basic.functions.general.BOasTwoPointController#parHysteresisType
   */
  public void setParHysteresisType(boolean v) { setBoolean(parHysteresisType, v, null); }

  //endregion

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /**
   * Type for {@link BOasTwoPointController}.
   */
  public static final Type TYPE = Sys.loadType(BOasTwoPointController.class);

  //endregion

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void changed(Property property, Context context)
  {
    // The output is recomputed on any property change, including parameter edits and the write to
    // out itself.
    if (!isRunning())
    {
      return;
    }

    if (!isLicensed())
    {
      handleUnlicensed();
      return;
    }
    // True places the hysteresis band evenly around the setpoint. False places it wholly below the
    // setpoint.
    if (getParHysteresisType())
    {
      calculateWithHalfHysteresis();
    }
    else
    {
      calculateWithFullHysteresis();
    }
  }
  
  /**
   * Two point controller with the hysteresis centered around the setpoint.
   */
  public void calculateWithHalfHysteresis()
  {
    final double inValue = getIn().getValue();
    final double hysteresisValue = getParHysteresis();
    final double setpointValue = getInSetpoint().getValue();

    // The current output selects which limit applies; this is what gives the hysteresis.
    if (getOut().getValue())
    {
      // A strict comparison, so a value exactly on the limit does not switch.
      if (inValue > (setpointValue + hysteresisValue / 2))
      {
        this.setOut(new BStatusBoolean(false));
      }
    }
    else
    {
      if (inValue < (setpointValue - hysteresisValue / 2))
      {
        this.setOut(new BStatusBoolean(true));
      }
    }
  }

  /**
   * Two point controller with the setpoint as upper limit of the hysteresis.
   */
  public void calculateWithFullHysteresis()
  {
    final double inValue = getIn().getValue();
    final double hysteresisValue = getParHysteresis();
    final double setpointValue = getInSetpoint().getValue();

    if (getOut().getValue())
    {
      // A strict comparison, so out stays on while in equals the setpoint.
      if (inValue > setpointValue)
      {
        this.setOut(new BStatusBoolean(false));
      }
    }
    else
    {
      // A strict comparison, so out stays off while in equals setpoint minus hysteresis.
      if (inValue < (setpointValue - hysteresisValue))
      {
        this.setOut(new BStatusBoolean(true));
      }
    }
  }

  @Override
  protected void handleUnlicensed()
  {
    // Unlicensed, out is forced off with null status so it is not read as a real control decision.
    setOut(new BStatusBoolean(false, BStatus.nullStatus));
  }
}
