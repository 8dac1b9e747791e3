/*
 * Latches a boolean: a true in drives out true, a true inReset drives out false, and out otherwise
 * keeps its last value because a false in never writes it. Reset wins whenever both are true, and
 * when reset returns to false while in is still true the output is set again. A change that
 * arrives while unlicensed forces out false with null status. A separate timer pair can clear out
 * shortly after being started.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import java.util.Timer;
import java.util.TimerTask;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Reset/set latch: a true input sets the output, a true reset input clears it.
 */
@NiagaraType
@NiagaraProperties({
		@NiagaraProperty( name = "out", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 75 ),
		@NiagaraProperty( name = "inReset", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 10 ),
		@NiagaraProperty( name = "in", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 10 )
})
public class BOasRs extends BOasBaseFunction {


	public static final Property out = newProperty(75, new BStatusBoolean(), null);
	public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
	public void setOut(BStatusBoolean v) { set(out, v, null); }

	public static final Property inReset = newProperty(10, new BStatusBoolean(), null);
	public BStatusBoolean getInReset() { return (BStatusBoolean)get(inReset); }
	public void setInReset(BStatusBoolean v) { set(inReset, v, null); }

	public static final Property in = newProperty(10, new BStatusBoolean(), null);
	public BStatusBoolean getIn() { return (BStatusBoolean)get(in); }
	public void setIn(BStatusBoolean v) { set(in, v, null); }

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOasRs.class);

	@Override
	public void changed(Property property, Context context) {
		// Forwards every change to the base class before the checks below, so the base sees
		// changes even when not running or unlicensed.
		super.changed(property, context);

		if(!isRunning()) {
			return;
		}

		if(!isLicensed()) {
			handleUnlicensed();
			return;
		}
		
		if(property.equals(in) || property.equals(inReset)) { 
			// A missing value counts as false, so an absent input can never set the latch.
			boolean inVal = (getIn() != null) ? getIn().getValue() : false;  
			boolean inResetVal = (getInReset() != null) ? getInReset().getValue() : false;  
			
			// reset has precedence, so check first 
			if(inResetVal) /*(IR)  */
			{	
                                this.setOut(new BStatusBoolean(false));
			}
			else if(property.equals(inReset))
			{
                                // Reset has just gone false, so a held in is applied again. For
                                // example, with in true, reset going true and then false drives
                                // out false and then true.
                                if (inVal) {
                                    this.setOut(new BStatusBoolean(true));
                                }
			}
			else if(property.equals(in))      /*(I)*/
			{
                                // in going false falls through without a write, which is what
                                // holds the latch.
                                if (inVal) {
                                     this.setOut(new BStatusBoolean(true));
                                }
			}
			
			
		}
	}

	@Override
	protected void handleUnlicensed() {
		setOut(new BStatusBoolean(false, BStatus.nullStatus));
	}
        // Shared by startDelayTimer, stopDelayTimer and the task; it is null when no clear is
        // pending.
        private Timer delayTimer;
        
        public void startDelayTimer() {
        	// Cancels any pending clear first, so only one timer exists at a time and a restart
        	// begins the 100 ms delay again.
        	stopDelayTimer();
        	 //delay...
        	TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					setOut(new BStatusBoolean(false));
					// Cancelling from inside the task makes this its last run, so the 50 ms repeat
					// period never fires a second clear.
					stopDelayTimer();
				}
			};

			delayTimer = new Timer();
			// The first run comes after 100 ms on the timer's own background thread, not the
			// caller's.
			delayTimer.schedule(timerTask, 100, 50);
        }

        public void stopDelayTimer() {
        	// Does nothing when no timer is pending, so repeated calls are harmless.
        	if (delayTimer != null) {
        		delayTimer.cancel();
        		delayTimer = null;
        	}
        }
}
