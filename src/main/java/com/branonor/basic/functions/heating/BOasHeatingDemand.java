/*
 * Ramps a demand value up or down once a minute depending on how far a valve position sits from 50
 * percent, within a minimum and a maximum demand. A one-shot clock ticket invokes the hidden
 * calculate action, whose handler doCalculate adjusts out and schedules the next ticket, so the
 * ticks form a chain that stops once disabled. Changes to the enable or valve inputs zero out,
 * restart the chain, or seed out with the start demand when the valve opens past 1 percent.
 * oldValvePosition, shared by setStartValue and doCalculate, remembers the last position so that
 * the opening can be detected.
 */
package com.branonor.basic.functions.heating;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperties({
  // out is transient, and started and stopped both reset it to 0.
  @NiagaraProperty(
    name = "out",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = Flags.SUMMARY | Flags.READONLY | Flags.TRANSIENT,
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
      @Facet(name = "BFacets.PRECISION", value = "1"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "150")
    }),
  @NiagaraProperty(
    name = "parStartDemand",
    type = "double",
    defaultValue = "15.0",
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
      @Facet(name = "BFacets.PRECISION", value = "1"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "150")
    }),
  @NiagaraProperty(
    name = "parMinDemand",
    type = "double",
    defaultValue = "10.0",
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
      @Facet(name = "BFacets.PRECISION", value = "1"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "150")
    }),
  @NiagaraProperty(
    name = "parMaxDemand",
    type = "double",
    defaultValue = "100.0",
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
      @Facet(name = "BFacets.PRECISION", value = "1"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "150")
    }),
  @NiagaraProperty(
    name = "parDemandIncreasePerMinute",
    type = "double",
    defaultValue = "5.0",
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kelvin degrees\")"),
      @Facet(name = "BFacets.PRECISION", value = "0"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "150")
    }),
  @NiagaraProperty(
    name = "parValveThreshold",
    type = "double",
    defaultValue = "1.0",
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")"),
      @Facet(name = "BFacets.PRECISION", value = "0"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "100")
    }),
  @NiagaraProperty(
    name = "inValve",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = Flags.SUMMARY | Flags.TRANSIENT,
    facets = {
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")"),
      @Facet(name = "BFacets.PRECISION", value = "0"),
      @Facet(name = "BFacets.MIN", value = "0"),
      @Facet(name = "BFacets.MAX", value = "100")
    }),
  @NiagaraProperty(
    name = "inEnabled",
    type = "boolean",
    defaultValue = "false",
    flags = Flags.SUMMARY | Flags.TRANSIENT,
    facets = {
      @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
      @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
    }),
})
@NiagaraAction(
  name = "calculate",
  flags = Flags.HIDDEN
)
/**
 * Calculate the heating demand from valve positions.
 */
public class BOasHeatingDemand extends BOasBaseFunction
{
  //region Properties

  public static final Property out = newProperty(Flags.SUMMARY | Flags.READONLY | Flags.TRANSIENT,
    new BStatusNumeric(),
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
          BFacets.make(BFacets.PRECISION, 1)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 150)));
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  public void setOut(BStatusNumeric v) { set(out, v, null); }

  // The value out jumps to when the valve opens, passed through limitDemand first.
  public static final Property parStartDemand = newProperty(0,
    15.0,
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
          BFacets.make(BFacets.PRECISION, 1)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 150)));
  public double getParStartDemand() { return getDouble(parStartDemand); }
  public void setParStartDemand(double v) { setDouble(parStartDemand, v, null); }

  public static final Property parMinDemand = newProperty(0,
    10.0,
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
          BFacets.make(BFacets.PRECISION, 1)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 150)));
  public double getParMinDemand() { return getDouble(parMinDemand); }
  public void setParMinDemand(double v) { setDouble(parMinDemand, v, null); }

  public static final Property parMaxDemand = newProperty(0,
    100.0,
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
          BFacets.make(BFacets.PRECISION, 1)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 150)));
  public double getParMaxDemand() { return getDouble(parMaxDemand); }
  public void setParMaxDemand(double v) { setDouble(parMaxDemand, v, null); }

  // Step added or subtracted on each one-minute tick.
  public static final Property parDemandIncreasePerMinute = newProperty(0,
    5.0,
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("kelvin degrees")),
          BFacets.make(BFacets.PRECISION, 0)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 150)));
  public double getParDemandIncreasePerMinute() { return getDouble(parDemandIncreasePerMinute); }
  public void setParDemandIncreasePerMinute(double v) { setDouble(parDemandIncreasePerMinute, v, null); }

  // Half-width of the dead band around 50 percent; with the default 1, positions from 49 to 51
  // leave the demand unchanged.
  public static final Property parValveThreshold = newProperty(0,
    1.0,
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("percent")),
          BFacets.make(BFacets.PRECISION, 0)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 100)));
  public double getParValveThreshold() { return getDouble(parValveThreshold); }
  public void setParValveThreshold(double v) { setDouble(parValveThreshold, v, null); }

  // Positions above ONE_PERCENT count as open; at or below it out is forced to 0.
  public static final Property inValve = newProperty(Flags.SUMMARY | Flags.TRANSIENT,
    new BStatusNumeric(),
    BFacets.make(
      BFacets.make(
        BFacets.make(
          BFacets.make(BFacets.UNITS, BUnit.getUnit("percent")),
          BFacets.make(BFacets.PRECISION, 0)),
        BFacets.make(BFacets.MIN, 0)),
      BFacets.make(BFacets.MAX, 100)));
  public BStatusNumeric getInValve() { return (BStatusNumeric)get(inValve); }
  public void setInValve(BStatusNumeric v) { set(inValve, v, null); }

  public static final Property inEnabled = newProperty(Flags.SUMMARY | Flags.TRANSIENT,
    false,
    BFacets.make(
      BFacets.make(BFacets.FALSE_TEXT, "Off"),
      BFacets.make(BFacets.TRUE_TEXT, "On")));
  public boolean getInEnabled() { return getBoolean(inEnabled); }
  public void setInEnabled(boolean v) { setBoolean(inEnabled, v, null); }

  //endregion Properties

  //region Actions

  public static final Action calculate = newAction(Flags.HIDDEN, null);
  // Invoking the action runs doCalculate; updateTimer schedules it once a minute.
  public void calculate() { invoke(calculate, null, null); }

  //endregion Actions

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasHeatingDemand.class);

  //endregion Type

  //region Static Variables

  private static final int ONE_MINUTE = 1;
  // Valve position a valve must exceed to count as open.
  private static final int ONE_PERCENT = 1;
  // Center of the dead band that decides between raising and lowering the demand.
  private static final int FIFTY_PERCENT = 50;

  //endregion Static Variables

  //region Member Variables

  private double oldValvePosition = 0.0;
  // Pending one-shot schedule for the next calculate, cancelled before any replacement so at most
  // one stays pending.
  private Clock.Ticket ticket;

  //endregion Member Variables

  //region Lifecycle

  @Override
  public void started() throws Exception
  {
    super.started();
    // Any leftover ticket is cancelled before a fresh chain starts.
    if (null != ticket) { ticket.cancel(); }
    setOut(new BStatusNumeric(0.0));
    // The chain is started even while disabled; its first tick then returns early without
    // rescheduling.
    updateTimer();
  }

  @Override
  public void stopped() throws Exception
  {
    if (null != ticket) { ticket.cancel(); }
    setOut(new BStatusNumeric(0.0));
  }

  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning()) return;
    if (!isLicensed()) { handleUnlicensed(); return; }

    if (property.equals(inEnabled) || property.equals(inValve))
    {
      // Disabling cancels the pending tick, which ends the chain, and zeroes out.
      if (!getInEnabled())
      {
        if (null != ticket) { ticket.cancel(); }
        setOut(new BStatusNumeric(0.0));
      }
      // Only a switch to enabled restarts the chain; a valve change while enabled keeps the
      // current tick.
      if (property.equals(inEnabled) && getInEnabled()) { updateTimer(); }
      // Runs on every enable or valve change so that opening seeds the start demand, closing
      // zeroes out and disabling clears the remembered position.
      setStartValue();
    }

    // Re-clamps the current out of an open valve to the new limits immediately. While disabled
    // this yields 0; a closed valve keeps 0.
    if ((property.equals(parMinDemand) || property.equals(parMaxDemand)) && getInValve().getValue() > ONE_PERCENT)
    {
      setOut(new BStatusNumeric(limitDemand(getOut().getValue())));
    }
  }

  @Override
  protected void handleUnlicensed()
  {
    setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
  }

  //endregion Lifecycle

  //region Methods

  public double limitDemand(double demand)
  {
    // Disabled always yields 0, whatever the limits are.
    if (!getInEnabled()) { return 0.0; }
    // The minimum is checked first, so if it exceeds the maximum the minimum wins, for example min
    // 60 and max 50 turn 55 into 60.
    if (demand < getParMinDemand()) { return getParMinDemand(); }
    if (demand > getParMaxDemand()) { return getParMaxDemand(); }
    return demand;
  }

  public void setStartValue()
  {
    if (!getInEnabled())
    {
      // Forgetting the position makes the next enable with an open valve count as a fresh opening.
      oldValvePosition = 0.0;
      return;
    }
    double valvePosition = getInValve().getValue();
    if (valvePosition > ONE_PERCENT)
    {
      // Only the transition from at most 1 percent to above it seeds out; staying open keeps the
      // current demand.
      if (oldValvePosition <= ONE_PERCENT)
      {
        setOut(new BStatusNumeric(limitDemand(getParStartDemand())));
      }
    }
    else { setOut(new BStatusNumeric(0.0)); }
    // Updated on every enabled call, so the next call compares against this position.
    oldValvePosition = valvePosition;
  }

  public void doCalculate()
  {
    // Returning here skips updateTimer, so the tick chain ends while disabled.
    if (!getInEnabled()) { return; }
    double valvePosition = getInValve().getValue();
    double threshold = getParValveThreshold();
    BStatusNumeric demand;

    if (valvePosition > ONE_PERCENT)
    {
      setStartValue();
      // An opening edge seeds out, so demand is read after it.
      demand = getOut();
      // With the defaults, a valve at 30 lowers the demand by 5 per minute down to the minimum of
      // 10, and a valve at 80 raises it from 15 to 20 and on to the maximum of 100.
      if (valvePosition < FIFTY_PERCENT - threshold)
      {
        demand = (new BStatusNumeric(demand.getValue() - getParDemandIncreasePerMinute()));
      }
      else if (valvePosition > FIFTY_PERCENT + threshold)
      {
        demand = (new BStatusNumeric(demand.getValue() + getParDemandIncreasePerMinute()));
      }
      // The stepped value is kept within the minimum and maximum demand.
      demand = (new BStatusNumeric(limitDemand(demand.getValue())));
    }
    else
    {
      demand = new BStatusNumeric(0.0);
    }
    setOut(demand);
    // Each tick schedules the next one, which keeps the one-minute chain running while enabled.
    updateTimer();
  }

  private void updateTimer()
  {
    if (null != ticket) { ticket.cancel(); }
    // Clock.schedule fires once after one minute, invoking calculate on this component with no
    // argument.
    ticket = Clock.schedule(this, BRelTime.makeMinutes(ONE_MINUTE), calculate, null);
  }

  //endregion Methods
}
