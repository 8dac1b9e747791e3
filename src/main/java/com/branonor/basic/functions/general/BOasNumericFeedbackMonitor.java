/*
 * Raises an alarm on out when inFeedback stays outside the band inSetpoint ± parDifference for
 * longer than parDelayTime. Each change of setpoint, feedback or band runs calculate(). Outside
 * the band it starts a java.util.Timer once, whose task sets out true and cancels itself. Inside
 * the band it stops the timer and applies the reset rule. With parResetType auto the alarm clears
 * as soon as the feedback is back in band. With manual it stays until inReset turns true while the
 * feedback is in band.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import java.util.Timer;
import java.util.TimerTask;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

@NiagaraType
@NiagaraProperty(
  name = "out",
  type = "baja:StatusBoolean",
  defaultValue = "new BStatusBoolean(false)",
  facets = {
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"Alarm\"")
  },
  flags = 11
)
@NiagaraProperty(
  name = "inSetpoint",
  type = "baja:StatusNumeric",
  defaultValue = "new BStatusNumeric(0)",
  flags = 10
)
@NiagaraProperty(
  name = "inFeedback",
  type = "baja:StatusNumeric",
  defaultValue = "new BStatusNumeric(0)",
  flags = 10
)
@NiagaraProperty(
  name = "inReset",
  type = "baja:StatusBoolean",
  defaultValue = "new BStatusBoolean(false)",
  flags = 10
)
@NiagaraProperty(
  name = "parDifference",
  type = "baja:StatusNumeric",
  defaultValue = "new BStatusNumeric(0)"
)
@NiagaraProperty(
  name = "parDelayTime",
  type = "baja:RelTime",
  defaultValue = "BRelTime.makeSeconds(1)",
  facets = {
    @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
    @Facet(name = "BFacets.SHOW_SECONDS", value = "true")
  }
)
@NiagaraProperty(
  name = "parResetType",
  type = "baja:StatusBoolean",
  defaultValue = "new BStatusBoolean(false)",
  facets = {
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"manual\""),
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"auto\"")
  },
  flags = 10
)
public class BOasNumericFeedbackMonitor extends BOasBaseFunction
{

  
  public static final Property out = newProperty(11, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "Normal"), BFacets.make("trueText", "Alarm")));
  
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
  
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  
  public static final Property inSetpoint = newProperty(10, new BStatusNumeric(0d), null);
  
  public BStatusNumeric getInSetpoint() { return (BStatusNumeric)get(inSetpoint); }
  
  public void setInSetpoint(BStatusNumeric v) { set(inSetpoint, v, null); }

  
  public static final Property inFeedback = newProperty(10, new BStatusNumeric(0d), null);
  
  public BStatusNumeric getInFeedback() { return (BStatusNumeric)get(inFeedback); }
  
  public void setInFeedback(BStatusNumeric v) { set(inFeedback, v, null); }

  
  public static final Property inReset = newProperty(10, new BStatusBoolean(false), null);
  
  public BStatusBoolean getInReset() { return (BStatusBoolean)get(inReset); }
  
  public void setInReset(BStatusBoolean v) { set(inReset, v, null); }

  
  public static final Property parDifference = newProperty(0, new BStatusNumeric(0d), null);
  
  public BStatusNumeric getParDifference() { return (BStatusNumeric)get(parDifference); }
  
  public void setParDifference(BStatusNumeric v) { set(parDifference, v, null); }

  
  public static final Property parDelayTime = newProperty(0, BRelTime.makeSeconds(1), BFacets.make(BFacets.make("min", BRelTime.makeSeconds(1)), BFacets.make("showSeconds", true)));
  
  public BRelTime getParDelayTime() { return (BRelTime)get(parDelayTime); }
  
  public void setParDelayTime(BRelTime v) { set(parDelayTime, v, null); }

  
  public static final Property parResetType = newProperty(10, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "manual"), BFacets.make("trueText", "auto")));
  
  public BStatusBoolean getParResetType() { return (BStatusBoolean)get(parResetType); }
  
  public void setParResetType(BStatusBoolean v) { set(parResetType, v, null); }

  
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasNumericFeedbackMonitor.class);

	
	// Non-null only while a delay is counting; calculate() uses null to tell that no delay has
	// started yet.
	private Timer delayTimer;
	
	@Override
	public void started() throws Exception
	{
	  super.started();
	  // Starts from a cleared alarm and no pending delay, so a delay left from before a stop
	  // cannot fire after restart.
	  this.setOut(new BStatusBoolean(false));
	  stopDelayTimer();
	  checkDelayTime();
	}

	@Override
	public void stopped() throws Exception
	{
	  // Clears out and cancels the delay so the timer task cannot set the alarm while stopped.
	  this.setOut(new BStatusBoolean(false));
	  stopDelayTimer();
	}

	@Override
	public void changed(Property property, Context context)
	{
		if (!isRunning())
			return;

		if (!isLicensed())
		{
			handleUnlicensed();
			return;
		}
		
		// Only these three properties decide whether the feedback is outside the band, so only
		// they rerun the check.
		if (property.equals(inSetpoint) || property.equals(inFeedback) || property.equals(parDifference))
		{
			calculate();
		}
		if (property.equals(parDelayTime))
		{
			checkDelayTime();
		}
		// Switching the reset type reapplies the reset rule with the current inReset value, so
		// changing to auto clears an alarm at once if the feedback is in band.
		if (property.equals(parResetType))
		{
			resetOut(this.getInReset().getValue());
		}
		// Only a write that leaves inReset true acts; setting it back to false does nothing.
		if(property.equals(inReset) && this.getInReset().getValue())
		{
		  resetOut(true);
		}
	}

	@Override
	protected void handleUnlicensed()
	{
		setOut(new BStatusBoolean(false, BStatus.nullStatus));
	}

	public void calculate()
	{
			// Example: setpoint 20 and difference 2 give the band 18 to 22; feedback 23 counts as
			// a difference and starts the delay, while 22 exactly does not.
			if (this.isDifference())
			{
				// keep an already running delay going
				if (delayTimer == null)
				{
					this.startDelayTimer();
				}
			}
			else
			{
				// Returning to the band before the delay ends cancels it, so a short excursion
				// never raises the alarm; resetOut(false) clears out only under auto reset.
				this.stopDelayTimer();
				this.resetOut(false);
			}

	}
	
	public void checkDelayTime()
	{
		// Delays under one second are raised to one second, for example 500 ms becomes 1 s; the
		// write re-enters changed() with the corrected value.
		if(this.getParDelayTime().getMillis() < 1000)
		{
			this.setParDelayTime(BRelTime.makeSeconds(1));
		}
	}
	
	public boolean isDifference()
	{
		double setpoint = this.getInSetpoint().getValue();
		double feedback = this.getInFeedback().getValue();
		double difference = this.getParDifference().getValue();
		
		// Strict comparisons, so the band edges count as in band. With setpoint 20 and
		// parDifference -2 the test reads feedback < 22 or feedback > 18, which every number
		// except NaN meets.
		return feedback < setpoint - difference || feedback > setpoint + difference;
	}
	
	// Clears out only while the feedback is in band: under auto reset it clears regardless of
	// resetPressed, under manual only when resetPressed is true. An alarm whose feedback is still
	// out of band is never cleared here.
	public void resetOut(boolean resetPressed)
	{
	  if (!this.isDifference())
	  {
	    if(this.getParResetType().getValue())
	    {
	      this.setOut(new BStatusBoolean(false));
	    }
	    else if (resetPressed)
	    {
	      this.setOut(new BStatusBoolean(false));
	    }
	  }
	}
	
	
	public void startDelayTimer()
	{
		// Cancels any earlier timer so at most one delay counts.
		this.stopDelayTimer();
		
		TimerTask task = new TimerTask()
		{
			// Runs on the Timer's own thread after parDelayTime; it sets the alarm and then
			// cancels the timer, so the repeat period given to schedule never yields a second run.
			public void run()
			{
				BOasNumericFeedbackMonitor.this.setOut(new BStatusBoolean(true));
				BOasNumericFeedbackMonitor.this.stopDelayTimer();
			}
		};
		
		delayTimer = new Timer();
		// Both delay and period are parDelayTime in milliseconds, for example 5000 for 5 s; it is
		// read when the timer starts, so a later change applies only to the next delay.
		delayTimer.schedule(task, this.getParDelayTime().getMillis(), this.getParDelayTime().getMillis());
		
	}
	
	public void stopDelayTimer()
	{
		// Also called when no timer runs, where it does nothing; setting null afterwards lets
		// calculate() start a fresh delay.
		if(delayTimer != null)
		{
			delayTimer.cancel();
			delayTimer = null;
		}
	}
}
