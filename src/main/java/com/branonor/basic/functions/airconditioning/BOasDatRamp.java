/*
 * Produces a discharge-air setpoint ramp. When inStart is set, out jumps to a raised start value
 * and then falls linearly toward inSetpoint, reaching it after parRampTime seconds. While no ramp
 * runs, changed turns an inStart change into an immediate execute and keeps out on the clamped
 * inSetpoint. doExecute picks one of four cases from inStart and rampStatus, then reschedules
 * itself every parExecTime seconds through one Clock ticket. The ramp's start value, start tick
 * and slope live in fields set when a ramp begins and read on each later execution. The periodic
 * loop first runs when inStart changes while the component is running, and stopped cancels the
 * pending ticket.
 */
package com.branonor.basic.functions.airconditioning;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.license.FeatureLicenseExpiredException;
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
 * The BOasDatRamp component generates a ramp for the DAT setpoint.
 * The output starts at a raised value and falls to the setpoint over parRampTime seconds.
 * 
 * The ramp is recalculated on each execution; by setting the property inStart = 'true' the ramp
 * is started.
 */

@NiagaraType

@NiagaraProperties
({
  @NiagaraProperty
  (
    name = "out",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric(0.0, BStatus.nullStatus)",
    flags = 75,
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"celsius\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "1"),
    		   @Facet (name = "BFacets.MIN", value = "0"),
    		   @Facet (name = "BFacets.MAX", value = "150") }
  ),
  @NiagaraProperty
  (
    name = "parRampTime",
    type = "int",
    defaultValue = "0",
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"second\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "0"),
    		   @Facet (name = "BFacets.MIN", value = "0"),
    		   @Facet (name = "BFacets.MAX", value = "1200") }
  ),
  @NiagaraProperty
  (
    name = "parExecTime",
    type = "int",
    defaultValue = "60",
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"second\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "0"),
    		   @Facet (name = "BFacets.MIN", value = "5"),
    		   @Facet (name = "BFacets.MAX", value = "120") }
  ),
  @NiagaraProperty
  (
    name = "rampStatus",
    type = "boolean",
    defaultValue = "false",
    flags = 73,
    facets = { @Facet (name="BFacets.FALSE_TEXT", value="\"Inactive\""),
    		   @Facet (name = "BFacets.TRUE_TEXT", value = "\"Active\"") }
  ),
  @NiagaraProperty
  (
    name = "elapsedTime",
    type = "long",
    defaultValue = "0L",
    flags = 67,
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"second\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "0"),
    		   @Facet (name = "BFacets.MIN", value = "5"),
    		   @Facet (name = "BFacets.MAX", value = "120") }
  ),
  @NiagaraProperty
  (
    name = "inStart",
    type = "boolean",
    defaultValue = "false",
    flags = 10,
    facets = { @Facet (name="BFacets.FALSE_TEXT", value="\"Off\""),
    		   @Facet (name = "BFacets.TRUE_TEXT", value = "\"On\"") }
  ),
  @NiagaraProperty
  (
    name = "in",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10,
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"celsius\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "1"),
    		   @Facet (name = "BFacets.MIN", value = "-50"),
    		   @Facet (name = "BFacets.MAX", value = "150") }
  ),
  @NiagaraProperty
  (
    name = "inSetpoint",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10,
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"celsius\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "1"),
    		   @Facet (name = "BFacets.MIN", value = "0"),
    		   @Facet (name = "BFacets.MAX", value = "150") }
  ),
  @NiagaraProperty
  (
    name = "inIncrease",
    type = "baja:StatusNumeric",
    defaultValue = "new BStatusNumeric()",
    flags = 10,
    facets = { @Facet (name="BFacets.UNITS", value="BUnit.getUnit(\"kelvin\")"),
    		   @Facet (name = "BFacets.PRECISION", value = "0"),
    		   @Facet (name = "BFacets.MIN", value = "0"),
    		   @Facet (name = "BFacets.MAX", value = "150") }
  )
}) 

@NiagaraAction
(
  name = "execute",
  flags = Flags.HIDDEN | Flags.ASYNC
)


public class BOasDatRamp
  extends BOasBaseFunction
{
	
  /*
   * Property out
   */
  public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
  public void setOut(BStatusNumeric v) { set(out, v, null); }
  // Written by doExecute, which changes its value in place, and by changed, started and
  // handleUnlicensed, which replace it.
  public static final Property out = newProperty
                                       (
                                         75,
                                         new BStatusNumeric(0.0, BStatus.nullStatus),
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
                                               BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
                                               BFacets.make(BFacets.PRECISION, 1)
                                             ),
                                             BFacets.make(BFacets.MIN, 0)
                                           ),
                                           BFacets.make(BFacets.MAX, 150)
                                         )
                                        );

  /*
   * Property parRampTime
   */
  public int getParRampTime() { return getInt(parRampTime); }
  public void setParRampTime(int v) { setInt(parRampTime, v, null); }
  // With 0, rate is computed over 1 ms, so the ramp ends at the next execution after its start.
  public static final Property parRampTime = newProperty
                                       (
                                         0,
                                         0,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
							               	 BFacets.make
							               	 (
							                   BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                               BFacets.make(BFacets.PRECISION, 0)
							                 ),
                                             BFacets.make(BFacets.MIN, 0)
                                           ),
                                           BFacets.make(BFacets.MAX, 1200)
                                         )
                                       );
  
  /*
   * Property parExecTime
   */
  public int getParExecTime() { return getInt(parExecTime); }
  public void setParExecTime(int v) { setInt(parExecTime, v, null); }
  // Period of the self-rescheduling execute timer; it also sets how often elapsedTime and out are
  // refreshed during a ramp.
  public static final Property parExecTime = newProperty
                                       (
                                         0,
                                         60,
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
							               	 BFacets.make
							               	 (
							                   BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                               BFacets.make(BFacets.PRECISION, 0)
							                 ),
                                             BFacets.make(BFacets.MIN, 5)
                                           ),
                                           BFacets.make(BFacets.MAX, 120)
                                         )
                                       );  
  /*
   * Property rampStatus
   */
  public boolean getRampStatus() { return getBoolean(rampStatus); }
  public void setRampStatus(boolean v) { setBoolean(rampStatus, v, null); }
  // Set only by doExecute. It is true from ramp start until out reaches the setpoint or inStart is
  // cleared, and while true it stops changed from writing out.
  public static final Property rampStatus = newProperty                                     
                                    (     
                                      73,   
                                      false,
                                      BFacets.make
                                      (
                                    		  BFacets.make(BFacets.FALSE_TEXT, "Inactive"),
                                    		  BFacets.make(BFacets.TRUE_TEXT, "Active")
                                      )
                                    );
  
  /*
   * Property elapsedTime
   */
  public long getElapsedTime() { return getLong(elapsedTime); }
  public void setElapsedTime(long v) { setLong(elapsedTime, v, null); }
  // Seconds since ramp start, refreshed once per execution, so it advances in steps of about
  // parExecTime.
  public static final Property elapsedTime = newProperty
                                     (
                                       67,
                                       0L,
                                       BFacets.make
                                       (
                                         BFacets.make
                                         (
							               	 BFacets.make
							               	 (
							                   BFacets.make(BFacets.UNITS, BUnit.getUnit("second")),
                                               BFacets.make(BFacets.PRECISION, 0)
							                 ),
                                             BFacets.make(BFacets.MIN, 5)
                                         ),
                                         BFacets.make(BFacets.MAX, 120)
                                       )
                                     );   
  
  /*
   * Property inStart
   */
  public boolean getInStart() { return getBoolean(inStart); }
  public void setInStart(boolean v) { setBoolean(inStart, v, null); }
  public static final Property inStart = newProperty                                     
                                    (     
                                      10,   
                                      false,
                                      BFacets.make
                                      (
                                    		  BFacets.make(BFacets.FALSE_TEXT, "Off"),
                                    		  BFacets.make(BFacets.TRUE_TEXT, "On")
                                      )
                                    );
  
  /*
   * Property in
   */
  public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
  public void setIn(BStatusNumeric v) { set(in, v, null); }
  public static final Property in = newProperty
                                       (
                                         10,
                                         new BStatusNumeric(),
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
							               	  BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
                                              BFacets.make(BFacets.PRECISION, 1)
                                             ),
                                             BFacets.make(BFacets.MIN, -50)
                                           ),
                                           BFacets.make(BFacets.MAX, 150)
                                         )
                                        );
  
  /*
   * Property inSetpoint
   */
  public BStatusNumeric getInSetpoint() { return (BStatusNumeric)get(inSetpoint); }
  public void setInSetpoint(BStatusNumeric v) { set(inSetpoint, v, null); }
  public static final Property inSetpoint = newProperty
                                       (
                                         10,
                                         new BStatusNumeric(),
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
							               	  BFacets.make(BFacets.UNITS, BUnit.getUnit("celsius")),
                                              BFacets.make(BFacets.PRECISION, 1)
                                             ),
                                             BFacets.make(BFacets.MIN, 0)
                                           ),
                                           BFacets.make(BFacets.MAX, 150)
                                         )
                                        );
 
  /*
   * Property inIncrease
   */
  public BStatusNumeric getInIncrease() { return (BStatusNumeric)get(inIncrease); }
  public void setInIncrease(BStatusNumeric v) { set(inIncrease, v, null); }
  // Offset added to the higher of in and inSetpoint to get the ramp's start value.
  public static final Property inIncrease = newProperty
                                       (
                                         10,
                                         new BStatusNumeric(),
                                         BFacets.make
                                         (
                                           BFacets.make
                                           (
                                             BFacets.make
                                             (
							               	  BFacets.make(BFacets.UNITS, BUnit.getUnit("kelvin")),
                                              BFacets.make(BFacets.PRECISION, 0)
                                             ),
                                             BFacets.make(BFacets.MIN, 0)
                                           ),
                                           BFacets.make(BFacets.MAX, 150)
                                         )
                                        );

  /*
   * Action execute
   */
  public void execute() { invoke(execute, null, null); }
  public static final Action execute = newAction(Flags.HIDDEN | Flags.ASYNC, null);

  //////////////////////////////////////////////////////////////////
  // BObject
  //////////////////////////////////////////////////////////////////

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasDatRamp.class);
  
  // Each doExecute cancels this ticket before scheduling the next, so extra executions triggered
  // by inStart changes do not start a second periodic chain.
  private Clock.Ticket ticket;
  // Start value from calcSetpointStart; together with rate it gives out as setpointStart minus
  // elapsed milliseconds times rate.
  private double setpointStart;
  // Clock tick in milliseconds when the current ramp began; both nextOut and elapsedTime are
  // measured from it.
  private long startTicks;
  // Slope in degrees per millisecond, fixed at ramp start; later changes to inSetpoint or
  // parRampTime do not alter it.
  private double rate;


  @Override
  public void started() throws Exception
  {
	 // If the base class reports an expired feature license, out gets null status before the
	 // exception is rethrown, so it shows no value from an earlier run.
	 try
	 {
	   super.started();
	 }
	 catch(FeatureLicenseExpiredException fnle)
	 {
		setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
		throw fnle;
	 }	

     // On a normal start out begins on the setpoint, the value it follows while no ramp is active.
     // inSetpoint is used as stored here, since the 0 to 150 clamp only acts on later writes
     // through changed.
     setOut(new BStatusNumeric(getInSetpoint().getValue()));   
  }
  
  @Override
  public void changed(Property property, Context context)
  {
	 super.changed(property, context);
	 
     if(!isRunning() || !isLicensed()) return;
     
     // Any change of inStart, to true or to false, runs an execution at once instead of waiting
     // for the timer. The false case lets doExecute abort a running ramp immediately, and this is
     // also where the periodic loop gets its first run.
     if(property.equals(inStart))
     {
       execute();
     }
     
     if(property.equals(inSetpoint))
     {
    	 // Clamps to the facet range 0 to 150. Each setInSetpoint re-enters changed with the
    	 // clamped value, so the nested call also updates out. A null setpoint becomes 0 unless
    	 // its stored value is above 150, in which case the first branch sets 150.
    	 if(getInSetpoint().getValue() > 150)
    	 {
    		 setInSetpoint(new BStatusNumeric(150));
    	 }
    	 
    	 else if(getInSetpoint().getValue() < 0 || getInSetpoint().isNull())
    	 {
    		 setInSetpoint(new BStatusNumeric(0));
    	 }
     }
     
     // While a ramp runs, doExecute alone moves out. Otherwise out follows inSetpoint here
     // directly, so setpoint changes need no execution.
     if(property.equals(inSetpoint) && getRampStatus() == false)
     {
    	setOut(new BStatusNumeric(getInSetpoint().getValue()));
     }
  }
  

  @Override
  public void stopped() throws Exception {
    super.stopped();
    // Without this the pending ticket would still fire execute after the component stops.
    if (null != ticket) ticket.cancel();
  }
  
  @Override
  protected void handleUnlicensed()
  {
    setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
  }
  
  // Body of the execute action, run both by the timer and by inStart changes. out is changed
  // through setValue on its current struct, so its status stays whatever was last set.
  public void doExecute() 
  {
	// One tick reading serves as both the start stamp and the elapsed-time base, so a new ramp
	// starts with zero elapsed time.
	long currentTicks = Clock.ticks();
	BStatusNumeric outVal = getOut();
	BStatusNumeric datSetpoint = getInSetpoint();
	  
	// inStart set with no ramp active starts a new ramp.
	if(getInStart()==true && getRampStatus()==false)
	{
	  setRampStatus(true);
	  // out jumps to the start value at once; it only begins to fall at the next execution.
	  setpointStart = calcSetpointStart();
      outVal.setValue(setpointStart);
      startTicks = currentTicks;
	  setElapsedTime(0);
	  // Example: setpoint 20, start 25 and parRampTime 600 s give rate = 5 / 600000 ≈ 0.0000083
	  // per ms. Out is then 22.5 after 300 s and reaches the setpoint after 600 s. A ramp time of
	  // 0 counts as 1 ms, so the ramp ends at the next execution.
	  rate = (setpointStart - datSetpoint.getValue())/Math.max(1L, getParRampTime()*1000L);
	}
	  
	else if(getInStart()==true && getRampStatus()==true)
	{ 
      // Linear value from the fixed slope. The end test below uses the current setpoint, so if
      // inSetpoint rises during a ramp the ramp ends early, and if it falls out keeps descending
      // past the old target until it reaches the new one.
      double nextOut = setpointStart - (currentTicks - startTicks)*rate;
	  
	  // The ramp ends at the first execution whose value would reach or fall below the setpoint,
	  // also when there is nothing to ramp. Out can therefore stay just above the setpoint for up to
	  // one execution period.
	  if(nextOut <= datSetpoint.getValue())
	  {
	    outVal.setValue(datSetpoint.getValue());
		// Clearing inStart re-enters changed, which calls execute again; that execution also sets
		// out to the setpoint and reschedules the timer.
		setInStart(false);
		setRampStatus(false);
		setElapsedTime(0);
	  }
	  
	  else
	  {   
	    outVal.setValue(nextOut);
		// Whole seconds, truncated: 305400 ms since start gives 305.
		long secondsSinceStart = (currentTicks - startTicks)/1000;
	    setElapsedTime(secondsSinceStart);
	  }
    }
    
	else if(getInStart()==false && getRampStatus()==false)
	{
     // Idle: out tracks the setpoint on each execution, as changed does between executions.
     outVal.setValue(datSetpoint.getValue());
    }
    
	else if(getInStart()==false && getRampStatus()==true)
	{
      // inStart was cleared during a ramp, so the ramp is abandoned and out jumps straight to the
      // setpoint.
      outVal.setValue(datSetpoint.getValue());
      setRampStatus(false);
	  setElapsedTime(0);
    }
	  
    // Every case reschedules, so once started the execution repeats every parExecTime seconds even
    // while idle.
    updateTimerExecution();
  }
  
  private void updateTimerExecution()
  {
	if (ticket != null) ticket.cancel();
	// One-shot ticket that fires the execute action after parExecTime seconds; the next doExecute
	// replaces it.
	ticket = Clock.schedule(this, BRelTime.makeSeconds(getParExecTime()), execute, null);
  }

  /**
   * Calculate a start value
   */
  private double calcSetpointStart()
  {
	double setpointVal = getInSetpoint().getValue();
	double inVal = getIn().getValue();
    double increaseValue = getInIncrease().getValue();
		
	// The ramp starts above whichever is higher, the current input or the setpoint. Example:
	// setpoint 20, in 22 and increase 3 give 25, while in 18 gives 23; equal values take the else
	// branch with the same result.
	if(setpointVal < inVal)
	  {
		return inVal + increaseValue;
	  }	
	else
	  {
	    return setpointVal + increaseValue;
	  }	
  }
}
