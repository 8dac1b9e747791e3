package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import java.text.MessageFormat;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BDouble;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * The function OASSetpointRamp is used for changing setpoints continuously by a defined delta in a defined time interval.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "out",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric(0, BStatus.nullStatus)",
    flags = 11
  ),
  @NiagaraProperty(
    name = "facets",
    type = "baja:Facets",
    defaultValue = "BFacets.makeNumeric()"
  ),
  @NiagaraProperty(
    name = "parTime",
    type = "int",
    defaultValue = "60",
    facets = {
      @Facet(name = "BFacets.MIN", value = "1"),
      @Facet(name = "BFacets.MAX", value = "3600"),
      @Facet(name = "BFacets.PRECISION", value = "0"),
      @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")")
    }
  ),
  @NiagaraProperty(
    name = "parStep",
    type = "double",
    defaultValue = "5",
    facets = {
      @Facet(name = "BFacets.MIN", value = "BDouble.make(0.01)"),
      @Facet(name = "BFacets.MAX", value = "50"),
      @Facet(name = "BFacets.PRECISION", value = "BDouble.make(2)"),
    }
  ),
  @NiagaraProperty(
    name = "displDirection",
    type = "baja:StatusEnum",
    defaultValue = "new BStatusEnum(BDynamicEnum.make(0))",
    flags = 67,
    facets = {@Facet(name = "BFacets.RANGE", value = "BEnumRange.make(new String[] { \"Neutral\", \"Up\", \"Down\"})")}
  ),
  @NiagaraProperty(
    name = "in",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric(0)",
    flags = 10
  )
})
@NiagaraAction(
  name = "timeout",
  flags = 4
)
public class BOasSetpointRamp extends BOasBaseFunction {

  /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getOut 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setOut
   */
  public static final Property out = newProperty(11, new BStatusNumeric(0.0, BStatus.nullStatus), null);

  /**
   * Get the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#out
   */
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }

  /**
   * Set the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#out
   */
  public void setOut(BStatusNumeric v) { set(out, v, null); }

  //endregion

  //region Property "facets"

  /**
   * Slot for the {@code facets} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getFacets 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setFacets
   */
  public static final Property facets = newProperty(0, BFacets.makeNumeric(), null);

  /**
   * Get the {@code facets} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#facets
   */
  public BFacets getFacets() { return (BFacets)get(facets); }

  /**
   * Set the {@code facets} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#facets
   */
  public void setFacets(BFacets v) { set(facets, v, null); }

  //endregion

  //region Property "parTime"

  /**
   * Slot for the {@code parTime} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getParTime 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setParTime
   */
  public static final Property parTime = newProperty(0, 60,
     BFacets.make(BFacets.make(BFacets.make(BFacets.make("min",1),BFacets.make("max",3600)),BFacets.make("precision",0)),BFacets.make("units",BUnit.getUnit("second"))));

  /**
   * Get the {@code parTime} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#parTime
   */
  public int getParTime() { return getInt(parTime); }

  /**
   * Set the {@code parTime} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#parTime
   */
  public void setParTime(int v) { setInt(parTime, v, null); }

  //endregion

  //region Property "parStep"

  /**
   * Slot for the {@code parStep} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getParStep 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setParStep
   */
  public static final Property parStep = newProperty(0, 5.0,
     BFacets.make(BFacets.make(BFacets.make("min",BDouble.make(0.01)),BFacets.make("max",50)),BFacets.make("precision",BDouble.make(2))));

  /**
   * Get the {@code parStep} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#parStep
   */
  public double getParStep() { return getDouble(parStep); }

  /**
   * Set the {@code parStep} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#parStep
   */
  public void setParStep(double v) { setDouble(parStep, v, null); }

  //endregion

  //region Property "displDirection"

  /**
   * Slot for the {@code displDirection} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getDisplDirection 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setDisplDirection
   */
  public static final Property displDirection = newProperty(67, new BStatusEnum(BDynamicEnum.make(0)),
     BFacets.make("range",BEnumRange.make(new String[] { "Neutral", "Up", "Down"})));

  /**
   * Get the {@code displDirection} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#displDirection
   */
  public BStatusEnum getDisplDirection() { return (BStatusEnum)get(displDirection); }

  /**
   * Set the {@code displDirection} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#displDirection
   */
  public void setDisplDirection(BStatusEnum v) { set(displDirection, v, null); }

  //endregion

  //region Property "in"

  /**
   * Slot for the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#getIn 
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#setIn
   */
  public static final Property in = newProperty(10, new BStatusNumeric(0.0), null);

  /**
   * Get the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#in
   */
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }

  /**
   * Set the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#in
   */
  public void setIn(BStatusNumeric v) { set(in, v, null); }

  //endregion

  //region Action "timeout"

  /**
   * Slot for the {@code timeout} action.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#timeout()
   */
  public static final Action timeout = newAction(4, null);

  /**
   * Invoke the {@code timeout} action.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp#timeout
   */
  public void timeout() { invoke(timeout, null, null); }

  //endregion

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /**
   * {@link Type} instance Type for {@link BOasSetpointRamp}.
   *
   * @see com.branonor.basic.functions.general.BOasSetpointRamp
   */
  public static final Type TYPE = Sys.loadType(BOasSetpointRamp.class);

  //endregion

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
  
  private Clock.Ticket ticket;
  
  // Seeds out with a copy of in so the ramp starts from the current input instead of the null
  // default. No timer is scheduled here; ramping begins on the next change of in.
  @Override
  public void started() throws Exception
  {
    if (!isRunning())
    {
      return;
    }
    super.started();
    moduleLogger.finest(() -> MessageFormat.format("OasSetpointRamp.started() set In as Out = {0}", getIn().getNumeric()));
    // The copy keeps out from sharing the in instance, so later writes to out leave in untouched.
    setOut(getIn().newCopy().as(BStatusNumeric.class));
  }
  
  // Reacts only while running and licensed. Unlicensed, out goes to null status and any pending
  // step is cancelled.
  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning())
    {
      return;
    }

    if (!isLicensed())
    {
      handleUnlicensed();
      return;
    }
    if (property.equals(in))
    {
      // A change of in decides between an immediate jump and a timed ramp.
      checkDifference();
    }
    // Every write to out, including the steps from doTimeout, refreshes displDirection. Once out
    // equals in, it shows Neutral.
    if (property.equals(out))
    {
      final double diff = getIn().getNumeric() - getOut().getNumeric();
      final int direction = evalDirection(diff);
      setDisplDirection(new BStatusEnum(BDynamicEnum.make(direction)));
    }
    // Raises a zero or negative interval to 1 s, the facet minimum, so the schedule below never
    // gets an interval under one second.
    if (property.equals(parTime) && getParTime()<=0)
    {
      setParTime(1);
    }
    
  }

  @Override
  public void stopped() throws Exception
  {
    // Cancels the pending step so no timeout fires on a stopped component.
    stopTimer();
  }

  // in and out share the configured facets so both show the same units and precision.
  @Override
  public BFacets getSlotFacets(Slot slot)
  {
    if (!slot.equals(out) && !slot.equals(in))
    {
      return super.getSlotFacets(slot);
    }
    return getFacets();
  }

  @Override
  protected void handleUnlicensed()
  {
    setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
    stopTimer();
  }

  // Moves out one parStep toward in per tick and schedules the next tick until out reaches in.
  // Example: out 20, in 32, parStep 5 gives 25, 30, then 32 (clamped), after which the timer
  // stops. Each tick is a new one-shot schedule, so a changed parTime applies from the next step.
  public void doTimeout()
  {
    moduleLogger.finest(() -> MessageFormat.format("update out in {0} direction by {1}",
        getDisplDirection().getValue(),
        getParStep())
    );
    // The direction comes from displDirection, which checkDifference and changed(out) keep in line
    // with the current in and out.
    final int direction = getDisplDirection().getValue().getOrdinal();
    double newValue;
    if (1 == direction) // up
    {
      newValue = getOut().getNumeric() + getParStep();
      // Clamps to in so an upward step never overshoots the target.
      if (newValue > getIn().getNumeric())
      {
        newValue = getIn().getNumeric();
      }
    }
    else if (2 == direction) // down
    {
      newValue = getOut().getNumeric() - getParStep();
      // Clamps to in so a downward step never undershoots the target.
      if (newValue < getIn().getNumeric())
      {
        newValue = getIn().getNumeric();
      }
    }
    else //neutral
    {
      // Neutral means out already equals in or has not been compared yet; out is simply set to in.
      moduleLogger.warning("There is no neutral case when updating!");
      newValue = getIn().getNumeric();
    }
    // A final copy is needed because the lambda cannot capture the reassigned newValue.
    final double nv = newValue;
    moduleLogger.finest(() -> MessageFormat.format("Update out by {0}", nv));
    setOut(new BStatusNumeric(newValue));

    // An exact comparison works here because the clamping assigns in's value itself, so the last
    // step makes out exactly equal to in.
    if (getOut().getValue() != getIn().getNumeric())
    {
      ticket = Clock.schedule(this,
          BRelTime.makeSeconds(getParTime()),
          timeout,
          null
      );
    }
    else
    {
      stopTimer();
    }
  }
  
  // Small differences are applied at once and larger ones are ramped. While out has null status,
  // it takes in directly.
  private void checkDifference()
  {
    moduleLogger.finest(() -> "check difference");
    // Null status means out was never set or was reset while unlicensed. There is nothing to ramp
    // from, so out takes in at once.
    if (getOut().getStatus().equals(BStatus.nullStatus))
    {
      moduleLogger.finest(() -> MessageFormat.format("Out was not set before therefore we set it now by {0}", getIn().getNumeric()));
      setOut(getIn().newCopy().as(BStatusNumeric.class));
      return;
    }
    final double last = getOut().getNumeric();
    final double current = getIn().getNumeric();
    final double diff = current - last;
    
    final int direction = evalDirection(diff);

    setDisplDirection(new BStatusEnum(BDynamicEnum.make(direction)));
    moduleLogger.finest(() -> MessageFormat.format("Diff: {0}; direction: {1}", diff, direction));
    
    // check if value difference is big enough
    if (Math.abs(diff) >= getParStep())
    {
      // A pending tick means a ramp is already underway. The next doTimeout reads the new in and
      // direction, so a second schedule would only double the step rate.
      if (ticket != null && !ticket.isExpired())
      {
        moduleLogger.info("Timer is still running with: " + getParTime() + ". Skipping scheduling.");
      }
      else
      {
        ticket = Clock.schedule(this,
            BRelTime.makeSeconds(getParTime()),
            timeout,
            null
        );
        moduleLogger.info("Ticket gestartet: " + ticket);
      }

    }
    else
    {
      // The difference is below one step. Example: out 20, in 23, parStep 5 sets out to 23 at once
      // and cancels any ramp in progress.
      setOut(getIn().newCopy().as(BStatusNumeric.class));
      stopTimer();
    }
  }

  /**
   * Evaluate in what direction the value should count: 0 no difference, 1 up, 2 down
   *
   * @param value to check
   * @return direction
   */
  private int evalDirection(double value)
  {
    // 0 only on exact equality; any positive difference is up and any other value is down.
    if (value == 0)
    {
      return 0;
    }
    else if (value > 0)
    {
      return 1;
    }
    else
    {
      return 2;
    }
  }

  private void stopTimer()
  {
    // Null before the first schedule; cancelling a ticket that has already fired is harmless to
    // the ramp.
    if (ticket != null)
    {
      ticket.cancel();
    }
  }

}
