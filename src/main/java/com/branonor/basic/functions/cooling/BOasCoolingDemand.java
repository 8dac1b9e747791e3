/*
 * Produces a cooling demand from a valve position and moves it up or down once a minute. A Clock
 * ticket fires the calculate action, and doCalculate reschedules it, so the loop continues only
 * while the function stays enabled. changed reacts to inEnabled and inValve by stopping,
 * restarting or seeding the output through setStartValue. It also re-clamps the present output
 * when the limits change. The oldValvePosition field is shared by setStartValue and doCalculate to
 * detect the moment the valve opens.
 */
package com.branonor.basic.functions.cooling;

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
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Calculate the cooling demand. 
 *
 */
@NiagaraType
@NiagaraProperties(
 {
   // The facets here and on the fields below only describe units, precision and a 0..150 range for
   // display; the code clamps the output only against parMinDemand and parMaxDemand.
   @NiagaraProperty(name = "out", type = "baja:StatusNumeric", defaultValue = "new BStatusNumeric()", flags = 75, facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"), @Facet(name = "BFacets.PRECISION", value = "1"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "150") }),
   @NiagaraProperty(name = "parStartDemand", type = "double", defaultValue = "15.0", facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"), @Facet(name = "BFacets.PRECISION", value = "1"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "150") }),
   @NiagaraProperty(name = "parMinDemand", type = "double", defaultValue = "10.0", facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"), @Facet(name = "BFacets.PRECISION", value = "1"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "150") }),
   @NiagaraProperty(name = "parMaxDemand", type = "double", defaultValue = "100.0", facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"celsius\")"), @Facet(name = "BFacets.PRECISION", value = "1"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "150") }),
   @NiagaraProperty(name = "parDemandIncreasePerMinute", type = "double", defaultValue = "5.0", facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"kelvin degrees\")"), @Facet(name = "BFacets.PRECISION", value = "0"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "150") }),
   @NiagaraProperty(name = "parValveThreshold", type = "double", defaultValue = "20.0", facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")"), @Facet(name = "BFacets.PRECISION", value = "0"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "100") }),
   @NiagaraProperty(name = "inValve", type = "baja:StatusNumeric", defaultValue = "new BStatusNumeric()", flags = 10, facets = { @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"percent\")"), @Facet(name = "BFacets.PRECISION", value = "0"), @Facet(name = "BFacets.MIN", value = "0"), @Facet(name = "BFacets.MAX", value = "100") }),
   @NiagaraProperty(name = "inEnabled", type = "boolean", defaultValue = "false", flags = 72, facets = { @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""), @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")})
 }
)
@NiagaraAction(name  = "calculate", flags = 4)

public class BOasCoolingDemand extends BOasBaseFunction {
    
    /* ----------------------------------------------------------------
     * Properties
     * ---------------------------------------------------------------- */
    
    // Out
    /*@ The output value. */
    public static final Property out = newProperty(75, 
    		new BStatusNumeric(), BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("celsius")), BFacets.make(BFacets.PRECISION, 1)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 150)));

    // doCalculate reads this value as the base for the next step, and changed reads it when the
    // limits change.
    public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
    public void setOut(BStatusNumeric v) { set(out, v, null); }
   
    
    // parStartDemand
    /*@ The demand when the valve opens. */
    public static final Property parStartDemand = newProperty(0, 
    		15.0, BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("celsius")), BFacets.make(BFacets.PRECISION, 1)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 150)));

    // The start value still passes through limitDemand, so with min 10 and max 100 the default 15
    // stays 15, while a min of 20 would seed 20.
    public double getParStartDemand() { return getDouble(parStartDemand); }
    public void setParStartDemand(double v) { setDouble(parStartDemand, v, null); }
    
    
    // parMinDemand
    /*@ The minimum cooling demand. This is the lowest value that the demand can be. */
    public static final Property parMinDemand = newProperty(0, 
    		10.0, BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("celsius")), BFacets.make(BFacets.PRECISION, 1)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 150)));

    // limitDemand checks the minimum before the maximum, so if min is set above max, a low demand
    // comes out as min.
    public double getParMinDemand() { return getDouble(parMinDemand); }
    public void setParMinDemand(double v) { setDouble(parMinDemand, v, null); }

    // parMaxDemand
    /*@ The maximum cooling demand. This is the highest value that the demand can be. */
    public static final Property parMaxDemand = newProperty(0, 
    		100.0, BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("celsius")), BFacets.make(BFacets.PRECISION, 1)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 150)));

    public double getParMaxDemand() { return getDouble(parMaxDemand); }
    public void setParMaxDemand(double v) { setDouble(parMaxDemand, v, null); }
    
    // parDemandIncreasePerMinute
    /*@ How much the demand changes per minute. */
    public static final Property parDemandIncreasePerMinute = newProperty(0, 
    		5.0, BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("kelvin degrees")), BFacets.make(BFacets.PRECISION, 0)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 150)));

    // This is added or subtracted once per calculate run, and the timer runs every minute, so the
    // default of 5 moves the demand by 5 each minute.
    public double getParDemandIncreasePerMinute() { return getDouble(parDemandIncreasePerMinute); }
    public void setParDemandIncreasePerMinute(double v) { setDouble(parDemandIncreasePerMinute, v, null); }
    
    
    // parValveThreshold
    /*@ Valve threshold. The output is only adjusted, if the valve position is outside the deadband. */
    public static final Property parValveThreshold = newProperty(0, 
    		20.0, BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("percent")), BFacets.make(BFacets.PRECISION, 0)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 100)));

    // This forms a band around 50 percent: with 20, valve values from 30 to 70 inclusive leave the
    // demand unchanged.
    public double getParValveThreshold() { return getDouble(parValveThreshold); }
    public void setParValveThreshold(double v) { setDouble(parValveThreshold, v, null); }
  
    
    // inValve
    /*@ The valve position. A value between 0..100%. */
    public static final Property inValve = newProperty(10, 
    		new BStatusNumeric(), BFacets.make(BFacets.make(BFacets.make(BFacets.make(
    				BFacets.UNITS, BUnit.getUnit("percent")), BFacets.make(BFacets.PRECISION, 0)), 
    				BFacets.make(BFacets.MIN, 0)), BFacets.make(BFacets.MAX, 100)));

    // Only the numeric value is read; the status carried by the input is never checked.
    public BStatusNumeric getInValve() { return (BStatusNumeric)get(inValve); }
    public void setInValve(BStatusNumeric v) { set(inValve, v, null); }
    
    // inEnabled
    /*@ The enabled state */
    public static final Property inEnabled = newProperty(72, false,
    		BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));

    // When false, limitDemand always returns 100, doCalculate does nothing, and changed cancels
    // the timer.
    public boolean getInEnabled() { return getBoolean(inEnabled); }
    public void setInEnabled(boolean v) { setBoolean(inEnabled, v, null); }
    
    // calculate
    /*@ Calculate the cooling demand */
    public static final Action calculate = newAction(4, null);

    // Invoking the action runs doCalculate; the Clock ticket fires this same action.
    public void calculate() { invoke(calculate, null, null); }
    
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasCoolingDemand.class);

    private static final int ONE_MINUTE = 1;
    // A valve counts as open only when it is strictly above 1, so exactly 1 percent is treated as
    // closed.
    private static final int ONE_PERCENT = 1;
    // The midpoint of the deadband set by parValveThreshold.
    private static final int FIFTY_PERCENT = 50;
    // The output takes this value when the function starts, stops, is disabled or sees a closed
    // valve.
    private static final int HIGHEST_DEMAND = 100;
    
    // Starts at 0, so the first reading above 1 percent counts as an opening and seeds the start
    // demand.
    private double oldValvePosition = 0.0;
    // Holds the single pending calculation; every scheduling path cancels it before replacing it,
    // so two timers never run together.
    private Clock.Ticket ticket;
    
    public void started() throws Exception {
        super.started();
        // A ticket left over from an earlier run is cancelled before a new one is scheduled.
        if (null != ticket) {
            ticket.cancel();
        }
        setOut(new BStatusNumeric(HIGHEST_DEMAND));
        // The first calculation is scheduled even when disabled; doCalculate then returns without
        // rescheduling, which ends the loop.
        updateTimer();
    }

    // The ticket is cancelled but the field keeps its reference; the output is reset to 100 as on
    // start.
    public void stopped() throws Exception {
    	if (null != ticket) {
            ticket.cancel();
        }
        setOut(new BStatusNumeric(HIGHEST_DEMAND));
    }
    
    /**
     * Handle a property change
     *
     */
    public void changed(Property property, Context context) {
    	// Changes arriving before start or after stop are ignored, including this component's own
    	// writes to out.
    	if (!isRunning()) {
            return;
        }

        // An unlicensed function shows a null output and skips all further handling.
        if (!isLicensed()) {
            handleUnlicensed();
            return;
        }
        
        if (property.equals(inEnabled) || property.equals(inValve)) {
            // Disabling stops the loop and forces the output to 100 at once.
            if (!getInEnabled()) {
                if (null != ticket) {
                    ticket.cancel();
                }
                setOut(new BStatusNumeric(HIGHEST_DEMAND));
            }
        	// Only enabling starts a fresh one-minute timer; valve changes keep the pending one.
        	if (property.equals(inEnabled)) {
            	if (getInEnabled()) {
            		updateTimer();
            	}
            }
        	// Runs on every enable or valve change: a closed-to-open edge seeds the start demand
        	// at once, a closed valve gives 100, and disabling clears oldValvePosition.
        	setStartValue();	    
        }
        
        // New limits are applied to the present output of an open valve at once rather than
        // waiting for the next one-minute calculation. A closed valve keeps 100.
        if ((property.equals(parMinDemand) || property.equals(parMaxDemand)) && getInValve().getValue() > ONE_PERCENT) {
        	setOut(new BStatusNumeric(limitDemand(getOut().getValue())));	 
        }    
    }
    
    /**
     * Handle unlicensed state
     *
     */
    @Override
    protected void handleUnlicensed() {
        // A zero value with null status marks the output as invalid instead of giving a real
        // demand.
        setOut(new BStatusNumeric(0.0, BStatus.nullStatus));
    }
    
    /**
     * Limit the demand between minimum and maximum
     *
     */
    public double limitDemand(double demand) {
		// Being disabled overrides any demand, and min and max are not applied.
		if (!getInEnabled()) {
        	return HIGHEST_DEMAND;
        } 	
		// With min 10 and max 100, a demand of 7 gives 10, 120 gives 100 and 55 stays 55.
		if (demand < getParMinDemand()) {
			return getParMinDemand();
		} else if (demand > getParMaxDemand()) {
			return getParMaxDemand();
		} else {
			return demand;
		}
	}
    
    /**
     * Set the start value
     *
     */
    public void setStartValue() {
        // Clearing the stored position makes the next open reading after re-enabling count as a
        // fresh opening.
        if (!getInEnabled()) {
        	// Function is disabled. Reset the old valve position 
        	oldValvePosition = 0.0; 
        	return;      	
        } 
        double valvePosition = getInValve().getValue();
    	// If the valve was already open, the output is left alone here and only doCalculate moves
    	// it.
    	if (valvePosition > ONE_PERCENT) {
        	if (oldValvePosition <= ONE_PERCENT) {
        		// Valve has just opened. Set start value
        		setOut(new BStatusNumeric(limitDemand(getParStartDemand())));
        	}
        } else {
        	// Valve is closed. Reset demand.
        	setOut(new BStatusNumeric(HIGHEST_DEMAND));
        }
        // The position is stored on every enabled call, so the next call compares against it.
        oldValvePosition = valvePosition; 
    }
    
    /**
     * Calculate the demand
     *
     */
	public void doCalculate() {
        // Returning before updateTimer ends the one-minute loop until changed re-enables it.
        if (!getInEnabled()) {
        	// Function is disabled.         	
            return;
        }  
        
        double valvePosition = getInValve().getValue();
        double threshold = getParValveThreshold();
        BStatusNumeric demand; 
        
        if (valvePosition > ONE_PERCENT) {
        	// Valve is open, check valve threshold. An opening edge seeds out, so demand is read after it.
        	setStartValue();
        	// Read after setStartValue, so an opening seen here starts from the seeded value.
        	demand = getOut();
        	// With threshold 20, a valve at 25 is below 30, so demand rises by one step; a valve
        	// at 75 is above 70, so it falls by one step.
        	if (valvePosition < FIFTY_PERCENT-threshold) {
        		demand = new BStatusNumeric(demand.getValue()+getParDemandIncreasePerMinute());
        	} else if (valvePosition > FIFTY_PERCENT+threshold) {
        		demand = new BStatusNumeric(demand.getValue()-getParDemandIncreasePerMinute());		
        	}
        	// Trace: start 15, step 5, valve 25 → 20 after the first minute, then 25, climbing
        	// until parMaxDemand caps it.
        	demand = new BStatusNumeric(limitDemand(demand.getValue()));
        } else {	  
        	// A valve at or below 1% sets 100, as setStartValue does for a closed valve.
        	demand = new BStatusNumeric(HIGHEST_DEMAND);
        }
        setOut(demand);   
        // Each run schedules the next one, so the calculation repeats every minute while enabled.
        updateTimer();
	}
	
	private void updateTimer() {

        if (null != ticket) {
            ticket.cancel();
        }
        // Fires the calculate action once after one minute; the repeat comes only from doCalculate
        // calling this again.
        ticket = Clock.schedule(this, BRelTime.makeMinutes(ONE_MINUTE), calculate, null);	
	}
	
}
