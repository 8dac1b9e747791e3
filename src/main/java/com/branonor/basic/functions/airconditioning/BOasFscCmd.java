/*
 * Turns a requested fan stage inFsc of 0, 1 or 2 into the delayed stage command out. changed
 * compares the new inFsc with the last seen value oldFsc, picks a delay case in actTimer and arms
 * one Clock ticket through updateTimer. When the ticket fires, doTimeOut writes the stage to out;
 * for a start from 0 straight to 2, it first writes stage 1 and arms the second delay. Each new
 * move of inFsc cancels the pending ticket, so the latest request is the one that takes effect.
 */
package com.branonor.basic.functions.airconditioning;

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

/**
 * This component reads in the value FSC 0 to 2
 * and creates a three state fan command. 0=Off,
 * 1=Low, 2=High Speed.
 */

@NiagaraType
@NiagaraProperties(
  { @NiagaraProperty
    (
      name = "out",
      type = "BStatusNumeric",
      defaultValue = "new BStatusNumeric(0)",
      flags = 75
    ),
    @NiagaraProperty
    (
      name = "inFsc",
      type = "int",
      defaultValue = "0",
      flags = 8,
      facets = 
      {
    	@Facet (name = "BFacets.MIN", value = "0"),
    	@Facet (name = "BFacets.MAX", value = "2"),
    	@Facet (name = "BFacets.PRECISION", value = "0")
      }
    ),
    @NiagaraProperty
    (
      name = "parTime0To1",
      type = "int",
      defaultValue = "1",
      flags = 8,
      facets = 
      {
    	@Facet (name = "BFacets.MIN", value = "1"),
    	@Facet (name = "BFacets.MAX", value = "3600"),
    	@Facet (name = "BFacets.PRECISION", value = "0"),
    	@Facet (name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"),
      }
    ),
    @NiagaraProperty
    (
      name = "parTime1To2",
      type = "int",
      defaultValue = "1",
      flags = 8,
      facets = 
      {
       	@Facet (name = "BFacets.MIN", value = "1"),
        @Facet (name = "BFacets.MAX", value = "3600"),
        @Facet (name = "BFacets.PRECISION", value = "0"),
        @Facet (name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"),
      }
    ),
    @NiagaraProperty
    (
      name = "parTime2To1",
      type = "int",
      defaultValue = "1",
      flags = 8,
      facets = 
      {
       	@Facet (name = "BFacets.MIN", value = "1"),
        @Facet (name = "BFacets.MAX", value = "3600"),
        @Facet (name = "BFacets.PRECISION", value = "0"),
        @Facet (name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")"),
      }
    )
  }
)

@NiagaraAction(
  name = "timeOut",
  flags = Flags.HIDDEN
)

public class BOasFscCmd extends BOasBaseFunction
{
 //////////////////////////////////////////////////////////////////
 // Properties
 //////////////////////////////////////////////////////////////////
	
  /*
   * Property out
   */
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  public void setOut(BStatusNumeric v) { set(out, v, null); }
  public static final Property out = newProperty
                                       (
                                         75,
                                         new BStatusNumeric(0.0),
                                         null
                                        );
  
  /*
   * Property inFsc
   */
  public int getInFsc() { return getInt(inFsc); }
  public void setInFsc(int v) { setInt(inFsc, v, null); }
  // Values outside 0 to 2 are clamped by changed, which writes the property back.
  public static final Property inFsc = newProperty
                                       (
                                         8,
                                         0,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make(BFacets.MIN, 0),
                                             BFacets.make(BFacets.MAX, 2)
                                           ),
                                           BFacets.make(BFacets.PRECISION, 0)
                                         )
                                        );
  
  /*
   * Property parTime0to1
   */
  public int getParTime0To1() { return getInt(parTime0To1); }
  public void setParTime0To1(int v) { setInt(parTime0To1, v, null); }
  public static final Property parTime0To1 = newProperty
                                       (
                                         8,
                                         1,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
                                               BFacets.make(BFacets.MIN, 1),
                                               BFacets.make(BFacets.MAX, 3600)
                                             ),
                                             BFacets.make(BFacets.PRECISION, 0)
                                           ),
                                           BFacets.make(BFacets.UNITS, BUnit.getUnit("second"))
                                         )
                                        );
  
  /*
   * Property parTime1To2
   */
  public int getParTime1To2() { return getInt(parTime1To2); }
  public void setParTime1To2(int v) { setInt(parTime1To2, v, null); }
  public static final Property parTime1To2 = newProperty
                                       (
                                         8,
                                         1,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
                                               BFacets.make(BFacets.MIN, 1),
                                               BFacets.make(BFacets.MAX, 3600)
                                             ),
                                             BFacets.make(BFacets.PRECISION, 0)
                                           ),
                                           BFacets.make(BFacets.UNITS, BUnit.getUnit("second"))
                                         )
                                        );
  
  /*
   * Property parTime2To1
   */
  public int getParTime2To1() { return getInt(parTime2To1); }
  public void setParTime2To1(int v) { setInt(parTime2To1, v, null); }
  public static final Property parTime2To1 = newProperty
                                       (
                                         8,
                                         1,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
                                               BFacets.make(BFacets.MIN, 1),
                                               BFacets.make(BFacets.MAX, 3600)
                                             ),
                                             BFacets.make(BFacets.PRECISION, 0)
                                           ),
                                           BFacets.make(BFacets.UNITS, BUnit.getUnit("second"))
                                         )
                                        );
  
 //////////////////////////////////////////////////////////////////
 // BObject
 //////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasFscCmd.class);
  
  // Last inFsc handled by changed; the transition case is chosen from it and the current inFsc.
  private int oldFsc;
  // Pending delay case: 0 is a plain 1 s follow, 1 the low-speed on-delay, 2 the high-speed
  // on-delay, 3 the high-speed off-delay and 4 a two-stage start from 0. updateTimer reads it to
  // pick the delay, and doTimeOut reads it to pick the action.
  private int actTimer;
  private Clock.Ticket ticket;

  @Override
  public void started() throws Exception
  {
    super.started();

    // A ticket left from an earlier run is cancelled. out keeps its value until the next inFsc
    // move is timed out.
    if (null != ticket) ticket.cancel();

    // Resynchronizes with the current input so a change made while stopped is not treated as a
    // transition.
    oldFsc = getInFsc();
    actTimer = 0;
  }
  
  @Override
  public void stopped() throws Exception {
    if (null != ticket) ticket.cancel();
  }
  
  // Runs on every property change, but only a move of inFsc arms a timer. If inFsc moved to 0, the
  // last branch arms a 1 s timer that copies inFsc to out, so switching off always takes 1 s.
  @Override
  public void changed(Property property, Context context)
  {
    if (!isRunning() || !isLicensed()) return;
    
    if (getInFsc() > 2)
    {
      // Writing inFsc re-enters this method with the clamped value, which handles the move.
      setInFsc(2);
      return;
    }
    
    // A negative value is clamped without returning. The nested call from setInFsc handles the
    // move to 0, and this call then reaches the last branch and re-arms the same 1 s timer.
    if (getInFsc() < 0)
    {
      setInFsc(0);
    }
    
    if ((getInFsc() == 1) && (oldFsc == 0))
    { 
      // Low-Speed On-Delay
      actTimer = 1;    
      updateTimer();
    }
    
    else if ((getInFsc() == 2) && (oldFsc == 1))
    { 
      // High-Speed On-Delay
      actTimer = 2;
      updateTimer();
    }
    
    else if ((getInFsc() == 1) && (oldFsc == 2))
    { 
      // High-Speed Off-Delay
      getOut().setValue(0);
      getOut().setStatus(BStatus.DEFAULT);
      actTimer = 3;
      updateTimer();
    }
    
    else if ((getInFsc() == 2) && (oldFsc == 0))
    { 
    	// Low-Speed-On-Delay and High-Speed On-Delay
    	actTimer = 4;
    	// Example: parTime0To1 10 and parTime1To2 20 give out 1 after 10 s and out 2 after 30 s.
    	updateTimer();
    }
    
    else if (property.equals(inFsc))
    {
      actTimer = 0;
      updateTimer();
    }
    
    // Runs on every call, including changes of other properties, after which it already equals
    // inFsc.
    oldFsc = getInFsc();
  }
  
  public void doTimeOut()
  {
	  // Case 4 can only be pending while inFsc is 2, because any move of inFsc replaces actTimer.
	  // This branch therefore writes stage 1 with ok status and chains the high-speed delay.
	  if (actTimer == 4)
	  {
		// Low speed reached, start the High-Speed On-Delay
		getOut().setValue(getInFsc() - 1);
		getOut().setStatus(BStatus.ok);
		actTimer = 2;
		updateTimer();
	  }
	  
	  else
	  {
		actTimer = 0;
		// Read at timeout time. It equals the inFsc that armed the timer, because any later move
		// would have re-armed it.
		getOut().setValue(getInFsc());
		getOut().setStatus(BStatus.DEFAULT); 
	  }
  }
  
  private void updateTimer()
  {
	int seconds = 0;
	// Delays below 1 s are written back as 1 before use. That write re-enters changed but leaves
	// the timer alone, since inFsc has not moved.
	switch (actTimer)
	{
      case 0:
      {
        seconds = 1;
        break;
      }
      case 1:
      case 4:
      {
    	if (getParTime0To1() < 1) setParTime0To1(1);
        seconds = getParTime0To1();
        break;
      }
      case 2:
      {
    	if (getParTime1To2() < 1) setParTime1To2(1);
        seconds = getParTime1To2();
        break;
      }
      case 3:
      {
    	if (getParTime2To1() < 1) setParTime2To1(1);
        seconds = getParTime2To1();
        break;
      }
	}
    
    // Cancelling first leaves only the newest timeout pending, so the latest transition replaces
    // any earlier delay.
    if (ticket != null) ticket.cancel();
    ticket = Clock.schedule(this, BRelTime.makeSeconds(seconds), timeOut, null);
  }
  
  @Override
  protected void handleUnlicensed()
  {
    // Replaces out with value 0 and null status so no stage command is shown.
    setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
  }
  
  /*
   * Action timeOut
   */
  public void timeOut() { invoke(timeOut, null, null); }
  public static final Action timeOut = newAction(Flags.HIDDEN, null);
  
}
