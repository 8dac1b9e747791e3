package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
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

/**
 * This function signals an external device with the value y. It's calculated by a ratio
 * controller. The parameters are: start value, differential action for the first, second
 * and third step and the corresponding output value for each stage. Another parameter
 * determines the cycle time in which the controller recalculates.
 */
@NiagaraType
@NiagaraProperties({
        // All par and in values are read at each timeout. Changes to any of them except inEnabled
        // take effect at the next cycle, not immediately.
        @NiagaraProperty(
                name = "out",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 11
        ),

        // Parameter
        @NiagaraProperty(
                name = "parStart",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parMinOut",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parMaxOut",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parDiffStep1",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parDiffStep2",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parDiffStep3",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parOutStep1",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parOutStep2",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parOutStep3",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)"
        ),
        @NiagaraProperty(
                name = "parExecTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeMinutes(1)",
                facets = {
                        @Facet(
                                name = "BFacets.MIN",
                                value = "BRelTime.makeMinutes(1)"
                        ),
                        @Facet(
                                name = "BFacets.SHOW_SECONDS",
                                value = "true"
                        )
                }
        ),

        // Inputs
        @NiagaraProperty(
                name = "inEnabled",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 10,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"Disabled\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"Enabled\"")
                }
        ),
        @NiagaraProperty(
                name = "inSetpoint",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 10
        ),
        @NiagaraProperty(
                name = "in",
                type = "baja:StatusNumeric",
                defaultValue = "new BStatusNumeric(0)",
                flags = 10
        )
})
@NiagaraAction(
        name = "timeOut",
        flags = 4
)
public class BOasProportionalStepController extends BOasBaseFunction
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "out"

    /**
     * Slot for the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getOut
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setOut
     */
    public static final Property out = newProperty(11, new BStatusNumeric(0), null);
    /**
     * Get the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#out
     */
    public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }

    /**
     * Set the <code>out</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#out
     */
    public void setOut(BStatusNumeric v) { set(out, v, null); }

    //endregion Property "out"

    //region Property "parStart"

    /**
     * Slot for the <code>parStart</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParStart
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParStart
     */
    public static final Property parStart = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parStart</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parStart
     */
    public BStatusNumeric getParStart() { return (BStatusNumeric)get(parStart); }

    /**
     * Set the <code>parStart</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parStart
     */
    public void setParStart(BStatusNumeric v) { set(parStart, v, null); }

    //endregion Property "parStart"

    //region Property "parMinOut"

    /**
     * Slot for the <code>parMinOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParMinOut
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParMinOut
     */
    public static final Property parMinOut = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parMinOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parMinOut
     */
    public BStatusNumeric getParMinOut() { return (BStatusNumeric)get(parMinOut); }

    /**
     * Set the <code>parMinOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parMinOut
     */
    public void setParMinOut(BStatusNumeric v) { set(parMinOut, v, null); }

    //endregion Property "parMinOut"

    //region Property "parMaxOut"

    /**
     * Slot for the <code>parMaxOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParMaxOut
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParMaxOut
     */
    public static final Property parMaxOut = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parMaxOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parMaxOut
     */
    public BStatusNumeric getParMaxOut() { return (BStatusNumeric)get(parMaxOut); }

    /**
     * Set the <code>parMaxOut</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parMaxOut
     */
    public void setParMaxOut(BStatusNumeric v) { set(parMaxOut, v, null); }

    //endregion Property "parMaxOut"

    //region Property "parDiffStep1"

    /**
     * Slot for the <code>parDiffStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParDiffStep1
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParDiffStep1
     */
    public static final Property parDiffStep1 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parDiffStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep1
     */
    public BStatusNumeric getParDiffStep1() { return (BStatusNumeric)get(parDiffStep1); }

    /**
     * Set the <code>parDiffStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep1
     */
    public void setParDiffStep1(BStatusNumeric v) { set(parDiffStep1, v, null); }

    //endregion Property "parDiffStep1"

    //region Property "parDiffStep2"

    /**
     * Slot for the <code>parDiffStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParDiffStep2
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParDiffStep2
     */
    public static final Property parDiffStep2 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parDiffStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep2
     */
    public BStatusNumeric getParDiffStep2() { return (BStatusNumeric)get(parDiffStep2); }

    /**
     * Set the <code>parDiffStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep2
     */
    public void setParDiffStep2(BStatusNumeric v) { set(parDiffStep2, v, null); }

    //endregion Property "parDiffStep2"

    //region Property "parDiffStep3"

    /**
     * Slot for the <code>parDiffStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParDiffStep3
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParDiffStep3
     */
    public static final Property parDiffStep3 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parDiffStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep3
     */
    public BStatusNumeric getParDiffStep3() { return (BStatusNumeric)get(parDiffStep3); }

    /**
     * Set the <code>parDiffStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parDiffStep3
     */
    public void setParDiffStep3(BStatusNumeric v) { set(parDiffStep3, v, null); }

    //endregion Property "parDiffStep3"

    //region Property "parOutStep1"

    /**
     * Slot for the <code>parOutStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParOutStep1
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParOutStep1
     */
    public static final Property parOutStep1 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parOutStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep1
     */
    public BStatusNumeric getParOutStep1() { return (BStatusNumeric)get(parOutStep1); }

    /**
     * Set the <code>parOutStep1</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep1
     */
    public void setParOutStep1(BStatusNumeric v) { set(parOutStep1, v, null); }

    //endregion Property "parOutStep1"

    //region Property "parOutStep2"

    /**
     * Slot for the <code>parOutStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParOutStep2
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParOutStep2
     */
    public static final Property parOutStep2 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parOutStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep2
     */
    public BStatusNumeric getParOutStep2() { return (BStatusNumeric)get(parOutStep2); }

    /**
     * Set the <code>parOutStep2</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep2
     */
    public void setParOutStep2(BStatusNumeric v) { set(parOutStep2, v, null); }

    //endregion Property "parOutStep2"

    //region Property "parOutStep3"

    /**
     * Slot for the <code>parOutStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParOutStep3
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParOutStep3
     */
    public static final Property parOutStep3 = newProperty(0, new BStatusNumeric(0), null);
    /**
     * Get the <code>parOutStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep3
     */
    public BStatusNumeric getParOutStep3() { return (BStatusNumeric)get(parOutStep3); }

    /**
     * Set the <code>parOutStep3</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parOutStep3
     */
    public void setParOutStep3(BStatusNumeric v) { set(parOutStep3, v, null); }

    //endregion Property "parOutStep3"

    //region Property "parExecTime"

    /**
     * Slot for the <code>parExecTime</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getParExecTime
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setParExecTime
     */
    public static final Property parExecTime = newProperty(0, BRelTime.makeMinutes(1), BFacets.make(BFacets.make("min", BRelTime.makeMinutes(1)), BFacets.make("showSeconds", true)));
    /**
     * Get the <code>parExecTime</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parExecTime
     */
    public BRelTime getParExecTime() { return (BRelTime)get(parExecTime); }

    /**
     * Set the <code>parExecTime</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#parExecTime
     */
    public void setParExecTime(BRelTime v) { set(parExecTime, v, null); }

    //endregion Property "parExecTime"

    //region Property "inEnabled"

    /**
     * Slot for the <code>inEnabled</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getInEnabled
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setInEnabled
     */
    public static final Property inEnabled = newProperty(10, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "Disabled"), BFacets.make("trueText", "Enabled")));
    /**
     * Get the <code>inEnabled</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#inEnabled
     */
    public BStatusBoolean getInEnabled() { return (BStatusBoolean)get(inEnabled); }

    /**
     * Set the <code>inEnabled</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#inEnabled
     */
    public void setInEnabled(BStatusBoolean v) { set(inEnabled, v, null); }

    //endregion Property "inEnabled"

    //region Property "inSetpoint"

    /**
     * Slot for the <code>inSetpoint</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getInSetpoint
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setInSetpoint
     */
    public static final Property inSetpoint = newProperty(10, new BStatusNumeric(0), null);
    /**
     * Get the <code>inSetpoint</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#inSetpoint
     */
    public BStatusNumeric getInSetpoint() { return (BStatusNumeric)get(inSetpoint); }

    /**
     * Set the <code>inSetpoint</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#inSetpoint
     */
    public void setInSetpoint(BStatusNumeric v) { set(inSetpoint, v, null); }

    //endregion Property "inSetpoint"

    //region Property "in"

    /**
     * Slot for the <code>in</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#getIn
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#setIn
     */
    public static final Property in = newProperty(10, new BStatusNumeric(0), null);
    /**
     * Get the <code>in</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#in
     */
    public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }

    /**
     * Set the <code>in</code> property.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#in
     */
    public void setIn(BStatusNumeric v) { set(in, v, null); }

    //endregion Property "in"

    //region Action "timeOut"

    /**
     * Slot for the <code>timeOut</code> action.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#timeOut()
     */
    public static final Action timeOut = newAction(4, null);
    /**
     * Invoke the <code>timeOut</code> action.
     * @see com.branonor.basic.functions.general.BOasProportionalStepController#timeOut
     */
    public void timeOut() { invoke(timeOut, null, null); }

    //endregion Action "timeOut"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasProportionalStepController.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    /**
     * Feedback value needed to calculate an exact value.
     */
    private double oldOut;

    @Override
    public void started() throws Exception {
        super.started();
        // The output starts at 0. It only moves on a timeout or on a rising edge of inEnabled.
        setOut(new BStatusNumeric(0));
        // The timer is scheduled even when disabled. The first timeout then returns early and
        // schedules nothing more, so the cycle only resumes on a rising enable edge.
        updateTimer();
    }

    @Override
    public void stopped() throws Exception {
        setOut(new BStatusNumeric(0));
        // Cancels the pending timeout so doTimeOut does not run after stop.
        if(ticket != null) ticket.cancel();
    }

    // Holds the enable state seen at the last inEnabled change. It detects the rising edge that
    // loads the start value. Only changes to inEnabled update it.
    private boolean lastInEnabled = false;

    @Override
    public void changed(Property p, Context cx) {
        // The finally block passes every change to super.changed, including the early returns for
        // not running, unlicensed and inEnabled handling.
        try {
            if (!isRunning()) return;
            if (!isLicensed()) {
                handleUnlicensed();

                return;
            }

            boolean enabled = getInEnabled().getValue();

            // Only inEnabled acts here. Other property changes reach super.changed and leave the
            // output until the next timeout.
            if(p.equals(inEnabled)) {
                // Disabling drops the output to 0 and stops the cycle. Nulling the ticket lets
                // updateTimer start cleanly on the next enable.
                if(!enabled) {
                    setOut(new BStatusNumeric(0));
                    if(ticket!=null) {
                        ticket.cancel();
                        ticket = null;
                    }
                    lastInEnabled = false;
                    return;
                }
                // Rising edge. A repeated true write while already enabled keeps the output and
                // only restarts the cycle, which pushes the next timeout back by one exec time.
                if(!lastInEnabled){
                    // Starting edge: begin at the start value clamped to min/max
                    double min = getParMinOut().getValue();
                    double max = getParMaxOut().getValue();
                    double start = getParStart().getValue();
                    // Example: min 0, max 100, start 120 gives 100. The reversed mode of doTimeOut
                    // (min above max) clamps the same way: min 100, max 0, start 50 gives 50.
                    double newOut = Math.max(Math.min(min, max), Math.min(Math.max(min, max), start));
                    // oldOut must hold the new value because calculateValue steps from it.
                    this.oldOut = newOut;
                    setOut(new BStatusNumeric(newOut));
                }
                updateTimer();
                lastInEnabled = true;
                return;
            }
            if(!enabled) return;
        } finally {
            super.changed(p, cx);
        }
    }

    // The output goes to 0 with null status. The timer is left as it is.
    protected void handleUnlicensed() {
        setOut(new BStatusNumeric(0, BStatus.nullStatus));
    }

    private Clock.Ticket ticket;

    // Runs once per exec time. It moves the output by at most one step from its current value,
    // then reschedules itself.
    public void doTimeOut() {

        // This is the live property value. It is changed in place through setValue, not replaced
        // through setOut.
        BStatusNumeric output = getOut();
        // The step base is refreshed from the current output before the enable check, so it
        // follows any value written to out since the last cycle.
        oldOut = output.getValue();

        // Returning here leaves no timeout scheduled. Only a rising enable edge in changed
        // restarts the cycle.
        if(!getInEnabled().getValue()) return;

        // Positive when the input is above the setpoint.
        double diff = getIn().getValue() - getInSetpoint().getValue();
        double absDiff =  Math.abs(diff);
        // true adds the step and false subtracts it. With min at or below max, an input above the
        // setpoint lowers the output and one below raises it. Reversed mode swaps both. A diff of
        // exactly 0 leaves direction false.
        boolean direction = false;
        boolean switchDirection = false;
        //Logic for reverse switch Min/Max Out
        if(getParMinOut().getValue() > getParMaxOut().getValue()) {
            switchDirection = true;
        }

        if(diff > 0) direction = switchDirection;
            else if(diff < 0) direction = !switchDirection;

        // Example, normal mode: setpoint 20, input 23, diff steps 1/3/5, out steps 2/5/10, current
        // 50. absDiff 3 falls in the step-2 band, so the result is 50 - 5 = 45.
        double newOut = calculateValue(direction, absDiff);
        // In reversed mode max is the lower bound and min the upper. Example: min 100, max 0 and a
        // result of -5 gives 0.
        if(switchDirection) {
            if(newOut < getParMaxOut().getValue()) {
                newOut = getParMaxOut().getValue();
            } else if(newOut > getParMinOut().getValue()) {
                newOut = getParMinOut().getValue();
            }
        } else {
            if(newOut > getParMaxOut().getValue()) {
                newOut = getParMaxOut().getValue();
            } else if(newOut < getParMinOut().getValue()) {
                newOut = getParMinOut().getValue();
            }
        }

        // Written in place, so the next timeout reads this value back as oldOut.
        output.setValue(newOut);
        // Rescheduled only after a completed cycle. The early return above ends the cycle.
        updateTimer();
    }

    // Bands: [diff1, diff2) uses step 1, [diff2, diff3) uses step 2, and diff3 and above uses step
    // 3. Below diff1 the output stays as it is. The diffs must rise for every band to be
    // reachable. If diff2 is not above diff1, the first band is empty.
    private double calculateValue(boolean direction, double absDiff) {
        if(absDiff >= getParDiffStep1().getValue() && absDiff < getParDiffStep2().getValue()) {
            return updateValue(direction, oldOut, getParOutStep1().getValue());
        } else if(absDiff >= getParDiffStep2().getValue() && absDiff < getParDiffStep3().getValue()) {
            return updateValue(direction, oldOut, getParOutStep2().getValue());
        } else if (absDiff >= getParDiffStep3().getValue()) {
            return updateValue(direction, oldOut, getParOutStep3().getValue());
        }

        return oldOut;
    }

    // true adds the step and false subtracts it. The step is used with its sign as given.
    private double updateValue(boolean direction, double old, double update) {
        if(direction) {
            return old + update;
        } else {
            return old - update;
        }
    }

    private void updateTimer() {
        // Cancelling first keeps at most one timeout pending. Without it, each restart would add a
        // parallel cycle.
        if(ticket!=null) ticket.cancel();
        try {
            // If scheduling with the configured time throws IllegalArgumentException, a 1-minute
            // cycle is used instead. That equals the property's default and its min facet.
            ticket = Clock.schedule(this, getParExecTime(), timeOut, null);
        } catch(IllegalArgumentException iae) {
            ticket = Clock.schedule(this, BRelTime.makeMinutes(1), timeOut, null);
        }
    }
}
