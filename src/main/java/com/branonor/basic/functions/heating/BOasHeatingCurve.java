/*
 * Computes a heating supply temperature from the outdoor temperature, the room setpoint, a
 * curvature and a gradient, then clamps it between a minimum and a maximum supply temperature. The
 * whole formula reruns in changed whenever any of its six inputs changes; start-up only sanitizes
 * the outdoor reading. checkInput runs before each calculation and replaces a NaN or null-status
 * outdoor temperature with 0. Without a license, out is replaced by 0 with null status and nothing
 * is calculated.
 */
package com.branonor.basic.functions.heating;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperties({
  // out is transient and read-only, so it is not persisted and only this component's own code
  // changes it.
  @NiagaraProperty(
    name = "out",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = Flags.DEFAULT_ON_CLONE | Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "2"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    }
  ),
  @NiagaraProperty(
    name = "parSetpointRoom",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = Flags.SUMMARY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "2"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    }
  ),
  @NiagaraProperty(
    name = "parMaxSupplyTemp",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = Flags.SUMMARY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "2"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    }
  ),
  @NiagaraProperty(
    name = "parMinSupplyTemp",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = Flags.SUMMARY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "2"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    }
  ),
  @NiagaraProperty(
    name = "inCurvature",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(1)",
    flags = Flags.SUMMARY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "3"),
      @Facet(name = "BFacets.MIN", value = "1"),
      @Facet(name = "BFacets.MAX", value = "2")
    }
  ),
  @NiagaraProperty(
    name = "inGradient",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0.4)",
    flags = Flags.SUMMARY,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "3"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "5")
    }
  ),
  @NiagaraProperty(
    name = "inOatged",
    type = "BStatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = Flags.SUMMARY | Flags.TRANSIENT,
    facets = {
      @Facet(name = "BFacets.PRECISION", value = "2"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")")
    }
  )
})
/**
 * The heating curve function module allows to calculate a flow temperature for heating
 * systems depending on the outside temperature and user defined parameters.
 */
public class BOasHeatingCurve extends BOasBaseFunction
{
  //region Properties

  public static final Property out = newProperty(Flags.DEFAULT_ON_CLONE | Flags.SUMMARY | Flags.TRANSIENT | Flags.READONLY,
    new BStatusNumeric(0),
    BFacets.make(
      BFacets.make(BFacets.PRECISION, 2),
      BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius"))));
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  public void setOut(BStatusNumeric v) { set(out, v, null); }

  public static final Property parSetpointRoom = newProperty(Flags.SUMMARY,
    new BStatusNumeric(0),
    BFacets.make(
      BFacets.make(BFacets.PRECISION, 2),
      BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius"))));
  public BStatusNumeric getParSetpointRoom() { return (BStatusNumeric)get(parSetpointRoom); }
  public void setParSetpointRoom(BStatusNumeric v) { set(parSetpointRoom, v, null); }

  public static final Property parMaxSupplyTemp = newProperty(Flags.SUMMARY,
    new BStatusNumeric(0),
    BFacets.make(
      BFacets.make(BFacets.PRECISION, 2),
      BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius"))));
  public BStatusNumeric getParMaxSupplyTemp() { return (BStatusNumeric)get(parMaxSupplyTemp); }
  public void setParMaxSupplyTemp(BStatusNumeric v) { set(parMaxSupplyTemp, v, null); }

  // Both supply limits default to 0, and changed clamps to the minimum and then to the maximum, so
  // out stays 0 until the maximum is raised.
  public static final Property parMinSupplyTemp = newProperty(Flags.SUMMARY,
    new BStatusNumeric(0),
    BFacets.make(
      BFacets.make(BFacets.PRECISION, 2),
      BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius"))));
  public BStatusNumeric getParMinSupplyTemp() { return (BStatusNumeric)get(parMinSupplyTemp); }
  public void setParMinSupplyTemp(BStatusNumeric v) { set(parMinSupplyTemp, v, null); }

  // The facet range 1 to 2 only guides editing; changed maps the value into three bands and never
  // uses it in the formula directly.
  public static final Property inCurvature = newProperty(Flags.SUMMARY,
    new BStatusNumeric(1),
    BFacets.make(
      BFacets.make(
        BFacets.make(BFacets.PRECISION, 3),
        BFacets.make(BFacets.MIN, 1)),
      BFacets.make(BFacets.MAX, 2)));
  public BStatusNumeric getInCurvature() { return (BStatusNumeric)get(inCurvature); }
  public void setInCurvature(BStatusNumeric v) { set(inCurvature, v, null); }

  // The gradient scales the curve's rise above the setpoint, so a gradient of 0 gives out equal to
  // the setpoint before clamping.
  public static final Property inGradient = newProperty(Flags.SUMMARY,
    new BStatusNumeric(0.4),
    BFacets.make(
      BFacets.make(
        BFacets.make(BFacets.PRECISION, 3),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 5)));
  public BStatusNumeric getInGradient() { return (BStatusNumeric)get(inGradient); }
  public void setInGradient(BStatusNumeric v) { set(inGradient, v, null); }

  // Transient, so after a restart this holds its default 0 until a new value is written.
  public static final Property inOatged = newProperty(Flags.SUMMARY | Flags.TRANSIENT,
    new BStatusNumeric(0),
    BFacets.make(
      BFacets.make(BFacets.PRECISION, 2),
      BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius"))));
  public BStatusNumeric getInOatged() { return (BStatusNumeric)get(inOatged); }
  public void setInOatged(BStatusNumeric v) { set(inOatged, v, null); }

  //endregion Properties

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasHeatingCurve.class);

  //endregion Type

  //region Lifecycle

  @Override
  public void started() throws Exception
  {
    super.started();
    // The outdoor input is sanitized at start so that a NaN or null value is not left in place
    // until the first change.
    checkInput();
  }

  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning()) return;
    if (!isLicensed()) { handleUnlicensed(); return; }
    // Any other property change, including one to out, leaves the result untouched.
    if (property.equals(inCurvature) || property.equals(inGradient)
    || property.equals(inOatged) || property.equals(parSetpointRoom)
    || property.equals(parMaxSupplyTemp) || property.equals(parMinSupplyTemp))
    {
      checkInput();
      double curvature    = getInCurvature().getValue();
      double gradient     = getInGradient().getValue();
      double oat          = getInOatged().getValue();
      double setpoint     = getParSetpointRoom().getValue();
      double maxSupplyTemp= getParMaxSupplyTemp().getValue();
      double minSupplyTemp= getParMinSupplyTemp().getValue();
      // These defaults also cover a NaN curvature, because every comparison below is false for
      // NaN.
      double factor       = 1.44613;
      double alpha        = 0.9;
      double temperature  = 0.0;
      BStatusNumeric newOut = getOut();
      // The curvature chooses a fixed factor and exponent by band, for example 1.3 falls in the
      // middle band and gives factor 2.09128 and exponent 0.8.
      if (curvature < 1.25)
      {
        factor  = 1.44613;
        alpha   = 0.9;
      }
      else if (curvature > 1.41)
      {
        factor  = 3.02425;
        alpha   = 0.7;
      }
      else if (curvature >= 1.25 && curvature <= 1.41)
      {
        factor  = 2.09128;
        alpha   = 0.8;
      }
      // Outdoor temperatures above 20 are treated as 20.
      if (oat > 20.0) { oat = 20.0; }
      temperature = setpoint - oat;
      // When the outdoor temperature reaches the setpoint, the difference is replaced by 1e-6 so
      // the logarithm stays finite, and the result then ends up almost exactly at the setpoint.
      if (temperature <= 0.0) { temperature = 0.000001; }
      // These three steps compute the difference raised to alpha as exp(alpha times
      // ln(difference)).
      temperature = Math.log(temperature);
      temperature = temperature * alpha;
      temperature = Math.exp(temperature);
      temperature = temperature * gradient;
      temperature = temperature * factor;
      // Setpoint 20, outdoor 0, gradient 0.4 and curvature 1 give 20^0.9 ≈ 14.82, times 0.4 ≈
      // 5.93, times 1.44613 ≈ 8.57, plus 20 ≈ 28.57 before clamping.
      temperature = temperature + setpoint;
      // The maximum is applied last, so if the minimum exceeds it the maximum wins, for example
      // min 50 and max 40 give 40.
      if (temperature < minSupplyTemp) { temperature = minSupplyTemp; }
      if (temperature > maxSupplyTemp) { temperature = maxSupplyTemp; }
      // The result is written into the BStatusNumeric that out currently holds rather than set as
      // a new value.
      newOut.setValue(temperature);
    }
  }

  @Override
  protected void handleUnlicensed()
  {
    setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
  }

  //endregion Lifecycle

  //region Methods

  private void checkInput()
  {
    BStatusNumeric inOat = getInOatged();
    // A value that is NaN or has null status is replaced by a plain 0, so the formula always reads
    // a number.
    if (Double.isNaN(inOat.getValue()) || inOat.isNull())
    {
      setInOatged(new BStatusNumeric(0.0));
    }
  }

  //endregion Methods
}
