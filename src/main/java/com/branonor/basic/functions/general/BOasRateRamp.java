package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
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
 * This component outputs a function step by step as a free range ramp
 * in a variable rate. For the ramp rate a step and the timebase will be set as
 * a ratio input parameter @ 60s. The function supports only linear functions.
 */
@NiagaraType
@NiagaraProperties({
        // Each step moves the output by parRampRate once every parTimeBase seconds. Example: rate
        // 1 with time base 60 ramps 1 unit per minute.
        @NiagaraProperty(
                name = "out",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 75
        ),

        @NiagaraProperty(
                name = "displayRampActive",
                type = "boolean",
                defaultValue = "false",
                flags = 73,
                facets = {
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"active\""),
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"inactive\"")
                }
        ),
        @NiagaraProperty(
                name = "parRampRate",
                type = "float",
                defaultValue = "1",
                flags = 8
        ),
        @NiagaraProperty(
                name = "parTimeBase",
                type = "int",
                defaultValue = "60",
                flags = 8,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "1"),
                        @Facet(name = "BFacets.MAX", value = "3600"),
                        @Facet(name = "BFacets.PRECISION", value = "0"),
                        @Facet(name = "BFacets.UNITS", value = "BUnit.getUnit(\"second\")")
                }
        ),

        @NiagaraProperty(
                name = "inStartValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 8
        ),
        @NiagaraProperty(
                name = "inStopValue",
                type = "BStatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 8
        )
})
@NiagaraActions({
        @NiagaraAction(
                name = "timeout",
                flags = 4
        ),
        @NiagaraAction(
                name = "startRamp"
        )
})
public class BOasRateRamp extends BOasBaseFunction
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "out"

    /**
     * Slot for the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getOut
     * @see com.branonor.basic.functions.general.BOasRateRamp#setOut
     */
    public static final Property out = newProperty(75, new BStatusNumeric(0), null);
    /**
     * Get the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#out
     */
    public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }

    /**
     * Set the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#out
     */
    public void setOut(BStatusNumeric v) { set(out, v, null); }

    //endregion Property "out"

    //region Property "displayRampActive"

    /**
     * Slot for the <code>displayRampActive</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getDisplayRampActive
     * @see com.branonor.basic.functions.general.BOasRateRamp#setDisplayRampActive
     */
    /*   Displays if the ramp function is currently active or inactive. */
    public static final Property displayRampActive = newProperty(73, false, BFacets.make(BFacets.make("trueText", "active"), BFacets.make("falseText", "inactive")));
    /**
     * Get the <code>displayRampActive</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#displayRampActive
     */
    public boolean getDisplayRampActive() { return getBoolean(displayRampActive); }

    /**
     * Set the <code>displayRampActive</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#displayRampActive
     */
    public void setDisplayRampActive(boolean v) { setBoolean(displayRampActive, v, null); }

    //endregion Property "displayRampActive"

    //region Property "parRampRate"

    /**
     * Slot for the <code>parRampRate</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getParRampRate
     * @see com.branonor.basic.functions.general.BOasRateRamp#setParRampRate
     */
    /*   Step by which the output moves towards the stop value per time base */
    public static final Property parRampRate = newProperty(8, 1, null);
    /**
     * Get the <code>parRampRate</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#parRampRate
     */
    public float getParRampRate() { return getFloat(parRampRate); }

    /**
     * Set the <code>parRampRate</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#parRampRate
     */
    public void setParRampRate(float v) { setFloat(parRampRate, v, null); }

    //endregion Property "parRampRate"

    //region Property "parTimeBase"

    /**
     * Slot for the <code>parTimeBase</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getParTimeBase
     * @see com.branonor.basic.functions.general.BOasRateRamp#setParTimeBase
     */
    /*   The time base in seconds, range 1s <> 3600s */
    public static final Property parTimeBase = newProperty(8, 60, BFacets.make(BFacets.make(BFacets.make(BFacets.make("min", 1), BFacets.make("max", 3600)), BFacets.make("precision", 0)), BFacets.make("units", BUnit.getUnit("second"))));
    /**
     * Get the <code>parTimeBase</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#parTimeBase
     */
    public int getParTimeBase() { return getInt(parTimeBase); }

    /**
     * Set the <code>parTimeBase</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#parTimeBase
     */
    public void setParTimeBase(int v) { setInt(parTimeBase, v, null); }

    //endregion Property "parTimeBase"

    //region Property "inStartValue"

    /**
     * Slot for the <code>inStartValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getInStartValue
     * @see com.branonor.basic.functions.general.BOasRateRamp#setInStartValue
     */
    public static final Property inStartValue = newProperty(8, new BStatusNumeric(0), null);
    /**
     * Get the <code>inStartValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#inStartValue
     */
    public BStatusNumeric getInStartValue() { return (BStatusNumeric)get(inStartValue); }

    /**
     * Set the <code>inStartValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#inStartValue
     */
    public void setInStartValue(BStatusNumeric v) { set(inStartValue, v, null); }

    //endregion Property "inStartValue"

    //region Property "inStopValue"

    /**
     * Slot for the <code>inStopValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#getInStopValue
     * @see com.branonor.basic.functions.general.BOasRateRamp#setInStopValue
     */
    public static final Property inStopValue = newProperty(8, new BStatusNumeric(0), null);
    /**
     * Get the <code>inStopValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#inStopValue
     */
    public BStatusNumeric getInStopValue() { return (BStatusNumeric)get(inStopValue); }

    /**
     * Set the <code>inStopValue</code> property.
     * @see com.branonor.basic.functions.general.BOasRateRamp#inStopValue
     */
    public void setInStopValue(BStatusNumeric v) { set(inStopValue, v, null); }

    //endregion Property "inStopValue"

    //region Action "timeout"

    /**
     * Slot for the <code>timeout</code> action.
     * @see com.branonor.basic.functions.general.BOasRateRamp#timeout()
     */
    public static final Action timeout = newAction(4, null);
    /**
     * Invoke the <code>timeout</code> action.
     * @see com.branonor.basic.functions.general.BOasRateRamp#timeout
     */
    public void timeout() { invoke(timeout, null, null); }

    //endregion Action "timeout"

    //region Action "startRamp"

    /**
     * Slot for the <code>startRamp</code> action.
     * @see com.branonor.basic.functions.general.BOasRateRamp#startRamp()
     */
    public static final Action startRamp = newAction(0, null);
    /**
     * Invoke the <code>startRamp</code> action.
     * @see com.branonor.basic.functions.general.BOasRateRamp#startRamp
     */
    public void startRamp() { invoke(startRamp, null, null); }

    //endregion Action "startRamp"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasRateRamp.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    Clock.Ticket ticket;

    @Override
    public void started() throws Exception {
        super.started();
        // At start the output sits at the stop value. A ramp only begins through startRamp, so a
        // ramp flag kept from before the start is cleared.
        setOut(new BStatusNumeric(getInStopValue().getValue()));
        setDisplayRampActive(false);
    }

    @Override
    public void stopped() throws Exception {
        // Cancels the pending step so no timeout runs after stop.
        if(ticket!=null) ticket.cancel();
    }

    @Override
    public void changed(Property property, Context context) {
        if(!isRunning()) return;
        if(!isLicensed()) {
            handleUnlicensed();
            return;
        }

        // The output follows the stop value immediately only while no ramp runs. During a ramp a
        // new stop value only changes the target that update approaches.
        if(property.equals(inStopValue)) {
            // displayRampActive is the ramp's running state as well as its display. doTimeout and
            // update rely on it.
            if(!getDisplayRampActive())
                if(getInStopValue().getValue() != getOut().getValue())
                    setOut(new BStatusNumeric(getInStopValue().getValue()));
        }


    }

    protected void handleUnlicensed() {
        setOut(new BStatusNumeric(0, BStatus.nullStatus));
    }

    public void doTimeout() {
        // A timeout arriving after the ramp has ended does nothing.
        if(!getDisplayRampActive()) return;
        update();
    }

    // Calling this while a ramp runs restarts it from the start value and reschedules. The first
    // step comes one time base after the call, so the start value is held for that long.
    public void doStartRamp() {
        setDisplayRampActive(true);

        //set start Value as Output
        double startValue = getInStartValue().getValue();
        if(startValue != getOut().getValue())
            setOut(new BStatusNumeric(startValue));

        updateTimer();
    }

    // The direction comes from start versus stop, not from the current output. The last step lands
    // exactly on the stop value and ends the ramp. Example: start 0, stop 10, rate 3 gives 3, 6,
    // 9, then 10 and inactive. With a rate of 0 the output never moves and the ramp keeps
    // rescheduling while active.
    private void update() {
        double outValue = getOut().getValue();
        double startValue = getInStartValue().getValue();
        double stopValue = getInStopValue().getValue();
        double rate = getParRampRate();

        if(startValue < stopValue) {
            if((outValue + rate) < stopValue) {
                // Changed in place on the live value, not replaced through setOut.
                getOut().setValue(outValue + rate);
                updateTimer();
            } else {
                getOut().setValue(stopValue);
                setDisplayRampActive(false);
            }
        } else if(startValue > stopValue) {
            if((outValue - rate) > stopValue) {
                getOut().setValue(outValue - rate);
                updateTimer();
            } else {
                getOut().setValue(stopValue);
                setDisplayRampActive(false);
            }
        } else {
            // Equal start and stop values jump straight to the stop value and end the ramp.
            getOut().setValue(stopValue);
            setDisplayRampActive(false);
        }
    }

    //Utility
    private void updateTimer() {
        // Keeps the interval at least 1 second, as the min facet requires. The correction is
        // written back to the property.
        if(getParTimeBase() < 1) setParTimeBase(1);
        // Cancelling first keeps a single pending timeout, so restarts do not stack parallel
        // ramps.
        if(ticket!=null) ticket.cancel();
        ticket = Clock.schedule(this, BRelTime.makeSeconds(getParTimeBase()), timeout, null);
    }
}
