/*
 * Smooths the temperature input in with a moving average over 60 samples kept in a ring buffer. A
 * one-shot Clock ticket fires the execute action every sampling interval, which is daempfung
 * seconds, or minutes when minh is true. doExecute schedules the next ticket before it calculates,
 * so sampling repeats while running. Each sample overwrites the slot at pointer, advances pointer
 * with wrap-around, and writes the mean of all 60 slots to out. Setting reset true refills every
 * slot with the current input, so out jumps to that value and averaging restarts from there.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

@NiagaraType
@NiagaraProperty(
  name = "out",
  type = "BStatusNumeric",
  defaultValue = "new BStatusNumeric()",
  facets = {
    @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
    @Facet(name = "BFacets.PRECISION", value = "1")
  },
  flags = 9
)
@NiagaraProperty(
  name = "reset",
  type = "BStatusBoolean",
  defaultValue = "new BStatusBoolean()",
  facets = {
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
  },
  flags = 8
)
@NiagaraProperty(
  name = "minh",
  type = "BStatusBoolean",
  defaultValue = "new BStatusBoolean()",
  facets = {
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"Minutes\""),
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"Hours\"")
  },
  flags = 256
)
@NiagaraProperty(
  name = "daempfung",
  type = "int",
  defaultValue = "1",
  facets = {
    @Facet(name = "BFacets.MIN", value = "1"),
    @Facet(name = "BFacets.MAX", value = "100")
  },
  flags = 256
)
@NiagaraProperty(
  name = "samplingTime",
  type = "BRelTime",
  defaultValue = "BRelTime.DEFAULT",
  flags = 1
)
@NiagaraProperty(
  name = "pointer",
  type = "int",
  defaultValue = "0",
  flags = 1
)
@NiagaraProperty(
  name = "in",
  type = "BStatusNumeric",
  defaultValue = "new BStatusNumeric()",
  facets = @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"),
  flags = 10
)
@NiagaraAction(
  name = "execute",
  flags = 4
)
public class BOasOat
  extends BOasBaseFunction
{

  
  public static final Property out = newProperty(9, new BStatusNumeric(), BFacets.make(BFacets.make("units", BUnit.getUnit("celsius")), BFacets.make("precision", 1)));
  
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  
  public void setOut(BStatusNumeric v) { set(out, v, null); }

  
  public static final Property reset = newProperty(8, new BStatusBoolean(), BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));
  
  public BStatusBoolean getReset() { return (BStatusBoolean)get(reset); }
  
  public void setReset(BStatusBoolean v) { set(reset, v, null); }

  
  public static final Property minh = newProperty(256, new BStatusBoolean(), BFacets.make(BFacets.make("falseText", "Minutes"), BFacets.make("trueText", "Hours")));
  
  public BStatusBoolean getMinh() { return (BStatusBoolean)get(minh); }
  
  public void setMinh(BStatusBoolean v) { set(minh, v, null); }

  
  public static final Property daempfung = newProperty(256, 1, BFacets.make(BFacets.make("min", 1), BFacets.make("max", 100)));
  
  public int getDaempfung() { return getInt(daempfung); }
  
  public void setDaempfung(int v) { setInt(daempfung, v, null); }

  
  public static final Property samplingTime = newProperty(1, BRelTime.DEFAULT, null);
  
  public BRelTime getSamplingTime() { return (BRelTime)get(samplingTime); }
  
  public void setSamplingTime(BRelTime v) { set(samplingTime, v, null); }

  
  public static final Property pointer = newProperty(1, 0, null);
  
  public int getPointer() { return getInt(pointer); }
  
  public void setPointer(int v) { setInt(pointer, v, null); }

  
  public static final Property in = newProperty(10, new BStatusNumeric(), BFacets.make("units", BUnit.getUnit("celsius")));
  
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
  
  public void setIn(BStatusNumeric v) { set(in, v, null); }

  
  public static final Action execute = newAction(4, null);
  
  public void execute() { invoke(execute, null, null); }

  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasOat.class);

  
  
  
  // Sixty samples; the 60 in the constructor, the wrap after 58 and the divisor 60.0 in
  // calculate() must stay in step with each other.
  private double[] buffer;
  
  private Clock.Ticket ticket;
  
  public BOasOat()
  {
    buffer  = new double[60];
  }
  
  @Override
  public void started() throws Exception
  {
    super.started();
    // Fills the buffer with the current input before the first tick, so out starts at that input
    // instead of averaging zeros.
    clearBuffer();
    updateTimer();
  }
  
  @Override
  public void stopped() throws Exception
  {
    // Stops further samples; buffer and pointer are left as they are, and started() refills them.
    if (ticket != null) {
      ticket.cancel();
    }
  }
  
  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning())
      return;
    
    if (!isLicensed()) {
      handleUnlicensed();
      return;
    }
    
    // Any write of reset runs a full execute at once; only a true value clears the buffer, a false
    // one just takes an extra sample and restarts the interval.
    if (property.equals(reset)) {
      doExecute();
    }
  }
  
  public void doExecute()
  {
    // Checked before sampling so a NaN or invalid reading enters the buffer as 0 instead of
    // spoiling the sum.
    checkInput();
    // The next tick is scheduled first; because a Clock ticket fires once, this call is what keeps
    // sampling periodic.
    updateTimer();
    calculate();
  }
  
  @Override
  protected void handleUnlicensed()
  {
    setOut(new BStatusNumeric(0d, BStatus.nullStatus));
  }
  
  
  protected void calculate()
  {
    double sum = 0.0;
    
    // While reset is true, clears instead of sampling; the extra updateTimer cancels the ticket
    // doExecute just set and schedules a fresh one with the same interval.
    if (getReset().getValue()) {
      clearBuffer();
      updateTimer();
    }
    
    else
    {
      int pointerValue = getPointer();
      buffer[pointerValue] = getIn().getValue();
      // pointer runs 0 to 59: at 59 the sample goes into the last slot and pointer wraps to 0, so
      // the oldest sample is overwritten next.
      if (pointerValue > 58) {
        setPointer(0);
      }
      else
        setPointer(pointerValue + 1);
      
      for(int i = 0; i < buffer.length; i++) {
        sum = buffer[i] + sum;
      }
      
      // Example: with damping 5 and minh false, samples are 5 s apart and the mean covers the last
      // 300 s; out is changed on its existing status object rather than replaced.
      getOut().setValue((sum / 60.0));
    }
  }
  
  protected void checkInput()
  {
    BStatusNumeric inValue = getIn();
    // NaN and a non-valid status both count as bad; the value is changed in place on the in
    // object, so the 0 is what the buffer and out then see.
    if (Double.isNaN(inValue.getValue()) || !inValue.getStatus().isValid()) {
      inValue.setValue(0.0d);
    }
  }

  protected void clearBuffer()
  {
    checkInput();
    for (int i = 0; i < buffer.length; i++) {
      buffer[i] = getIn().getValue();
    }

    setPointer(0);
    // reset is cleared on its existing object after the refill, so the next tick samples normally.
    getReset().setValue(false);
    getOut().setValue(getIn().getValue());    
  }

  protected void updateTimer()
  {
    int damping = getDaempfung();
    
    // Clamped to 1 to 100 without writing back, so the stored daempfung may stay out of range
    // while the interval uses the clamped value; with 0 and minh true the interval is 1 minute.
    if (damping < 1) {
      damping = 1;
    }
    if (damping > 100) {
      damping = 100;
    }
    
    if (getMinh().getValue()) {
    	setSamplingTime(BRelTime.makeMinutes(damping));
    }
    else {
    	setSamplingTime(BRelTime.makeSeconds(damping));
    }
    
    if (ticket != null) {
      ticket.cancel();
    }
    
    // One-shot schedule of execute; with damping 1 in seconds the next sample comes 1 s later.
    this.ticket = Clock.schedule(this, getSamplingTime(), execute, null);
  }
  // Gives subclasses the same array, so samples they write land in this ring.
  protected double[] getBuffer()
  {
	  return buffer;
  }
}
