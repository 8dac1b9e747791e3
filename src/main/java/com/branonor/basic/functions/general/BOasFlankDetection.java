/*
 * Turns changes of the numeric input in into edge flags: a rise sets outUp, a fall sets outDown,
 * and both return to false once a comparison finds no change. lastValue carries the previous
 * reading between comparisons. Comparisons run from changed() when in is written, and from doCheck
 * when the check action fires. A one-shot Clock ticket fires check parTimeout seconds later. It is
 * re-armed after each rise or fall and whenever parTimeout changes, so an edge not followed by
 * another clears after the timeout.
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
  name = "outUp",
  type = "BStatusBoolean",
  defaultValue = "new BStatusBoolean()",
  flags = 75
)
@NiagaraProperty(
  name = "outDown",
  type = "BStatusBoolean",
  defaultValue = "new BStatusBoolean()",
  flags = 75
)
@NiagaraProperty(
  name = "parTimeout",
  type = "int",
  defaultValue = "30",
  facets = {
    @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"),
    @Facet(name = "BFacets.MIN", value = "1")
  },
  flags = 8
)
@NiagaraProperty(
  name = "in",
  type = "BStatusNumeric",
  defaultValue = "new BStatusNumeric()",
  flags = 10
)
@NiagaraAction(
  name = "check",
  flags = 4
)
public class BOasFlankDetection extends BOasBaseFunction
{

  
  public static final Property outUp = newProperty(75, new BStatusBoolean(), null);
  
  public BStatusBoolean getOutUp() { return (BStatusBoolean)get(outUp); }
  
  public void setOutUp(BStatusBoolean v) { set(outUp, v, null); }

  
  public static final Property outDown = newProperty(75, new BStatusBoolean(), null);
  
  public BStatusBoolean getOutDown() { return (BStatusBoolean)get(outDown); }
  
  public void setOutDown(BStatusBoolean v) { set(outDown, v, null); }

  
  public static final Property parTimeout = newProperty(8, 30, BFacets.make(BFacets.make("units", BUnit.getUnit("second")), BFacets.make("min", 1)));
  
  public int getParTimeout() { return getInt(parTimeout); }
  
  public void setParTimeout(int v) { setInt(parTimeout, v, null); }

  
  public static final Property in = newProperty(10, new BStatusNumeric(), null);
  
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
  
  public void setIn(BStatusNumeric v) { set(in, v, null); }

  
  public static final Action check = newAction(4, null);
  
  public void check() { invoke(check, null, null); }

  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasFlankDetection.class);


  // Previous reading of in; seeded in started() so the first change is compared against the value
  // present at start.
  double lastValue;
  // Pending one-shot check, kept so a new schedule can cancel the old one and only one timeout is
  // pending at a time.
  Clock.Ticket ticket;
  
  @Override
  public void started() throws Exception
  {
    super.started();
    this.lastValue = getIn().getValue();
    // Arms the first timeout; with the default 30 seconds, check fires 30 s after start even if in
    // never changes.
    updateTimer();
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
    
    if (property.equals(parTimeout)) {
      // Values below 1 are raised to 1; the write re-enters changed() with the corrected value,
      // and the outer call then re-arms the timer as well.
      if (getParTimeout() < 1) {
        setParTimeout(1);
      }
      updateTimer();
    }
    else if (property.equals(in))
      detectFlank();
  }

  @Override
  protected void handleUnlicensed()
  {
    setOutUp(new BStatusBoolean(false, BStatus.nullStatus));
    setOutDown(new BStatusBoolean(false, BStatus.nullStatus));
  }

  // Handler of the check action; it runs the same comparison as a change of in, so when in has
  // held steady since the last edge both outputs fall to false.
  public void doCheck()
  {
    detectFlank();
  }

  private void detectFlank()
  {
    // Example with lastValue 10: in 8 sets outDown, in 12 sets outUp, in 10 clears both. A NaN
    // input matches none of the three tests, so the outputs stay as they are.
    if (getIn().getValue() < lastValue) {
      setOutUp(new BStatusBoolean(false));
      setOutDown(new BStatusBoolean(true));
      updateTimer();
    }
    else if (getIn().getValue() > lastValue) {
      setOutUp(new BStatusBoolean(true));
      setOutDown(new BStatusBoolean(false));
      updateTimer();
    }
    else if (getIn().getValue() == lastValue) {
      setOutUp(new BStatusBoolean(false));
      setOutDown(new BStatusBoolean(false));
    }
    
    // Stored after every branch, so the next comparison uses this reading; the timer is re-armed
    // only on an edge, so repeated equal readings leave no new ticket.
    this.lastValue = getIn().getValue();
  }
  private void updateTimer()
  {
    // Cancel the pending check first so an earlier schedule cannot clear an edge that was just
    // set.
    if (ticket != null) {
      ticket.cancel();
    }

    // parTimeout is at least 1 after the clamp in changed(), so this normally schedules; the
    // ticket fires the check action once.
    if (getParTimeout() > 0) {
      ticket = Clock.schedule(this, BRelTime.makeSeconds(getParTimeout()), check, null);
    }
  }
}
