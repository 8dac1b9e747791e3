/*
 * Extends the averager with a start delay and a substitute for bad input. Sampling ticks start as
 * in the base class, but calculate() does nothing until active is true. A one-shot ticket fires
 * makeActive startDelay seconds after start. doMakeActive then refills the buffer with the current
 * input and restarts the interval. Bad input is replaced by substituteValue, the output value read
 * at start, instead of 0.
 */
package com.branonor.basic.functions.general;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperty(name = "active", type = "boolean", defaultValue = "false", flags = 9)
@NiagaraProperty(name = "startDelay", type = "int", defaultValue = "0",
    facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"), @Facet(name = "BFacets.MIN", value = "1"),
        @Facet(name = "BFacets.MAX", value = "3600") }, flags = 256)
@NiagaraAction(name = "makeActive", flags = 4)
public class BOasOatV2 extends BOasOat
{


  public static final Property active = newProperty(9, false, null);

  public boolean getActive() { return getBoolean(active); }

  public void setActive(boolean v) { setBoolean(active, v, null); }


  public static final Property startDelay =
      newProperty(256, 0, BFacets.make(BFacets.make(BFacets.make("units", BUnit.getUnit("second")), BFacets.make("min", 1)),
          BFacets.make("max", 3600)));

  public int getStartDelay() { return getInt(startDelay); }

  public void setStartDelay(int v) { setInt(startDelay, v, null); }


  public static final Action makeActive = newAction(4, null);

  public void makeActive() { invoke(makeActive, null, null); }


  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasOatV2.class);


  // One-shot ticket for makeActive; cancelled in stopped() so a stopped component does not turn
  // itself active.
  private Clock.Ticket startDelayTicket;
  private double substituteValue;

  @Override
  public void started() throws Exception
  {
    super.started();
    // super.started() has already run clearBuffer, whose overridden checkInput used the value left
    // from the previous start (0 on the first), and set out to the input; that output becomes the
    // substitute.
    substituteValue = 0;
    if (getOut() != null)
    substituteValue = getOut().getValue();
    // Inactive on each start, so out holds the value from clearBuffer until the start delay ends.
    setActive(false);
    updateTimerStart();
  }

  @Override
  public void stopped() throws Exception
  {
    super.stopped();
    if (startDelayTicket != null)
      startDelayTicket.cancel();
  }

  @Override
  protected void checkInput()
  {
    BStatusNumeric inValue = getIn();
    if (Double.isNaN(inValue.getValue()) || !inValue.getStatus().isValid())
    inValue.setValue(substituteValue);
  }

  @Override
  protected void calculate()
  {
    // Inactive ticks skip sampling, so the buffer keeps its start contents until doMakeActive
    // refills it.
    if (getActive())
    {
      checkInput();
      double sum = 0.0;

      if (getReset().getValue())
      {
        clearBuffer();
        // Unlike the base class, this path does not reschedule; doExecute already did.
        getReset().setValue(false);
      }

      else
      {
        int pointerValue = getPointer();
        double[] buffer = getBuffer();
        buffer[pointerValue] = getIn().getValue();
        if (pointerValue > 58)
          setPointer(0);
        else
          setPointer(pointerValue + 1);

        for (int i = 0; i < buffer.length; i++)
          sum = buffer[i] + sum;

        getOut().setValue((sum / 60.0));
      }
    }
  }

  public void doMakeActive()
  {
    setActive(true);
    clearBuffer();
    updateTimer();
  }

  private void updateTimerStart()
  {
    // A startDelay below 1, including the default 0, becomes 1 second and is stored.
    if (getStartDelay() < 1)
      setStartDelay(1);
    if (startDelayTicket != null)
      startDelayTicket.cancel();

    startDelayTicket = Clock.schedule(this, BRelTime.makeSeconds(getStartDelay()), makeActive, null);
  }
}
