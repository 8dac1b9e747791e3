package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import java.util.Timer;
import java.util.TimerTask;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Raises out after inSetpoint and inFeedback have disagreed for parDelayTime, then latches it. The
 * latch clears only while the two inputs agree: at once in auto reset mode, or on a true inReset
 * in manual mode.
 */
@NiagaraType
@NiagaraProperties({
        @NiagaraProperty(
                name = "out",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 11,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"Alarm\"")
                }
        ),
        @NiagaraProperty(
                name = "inSetpoint",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 10,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
                }
        ),
        @NiagaraProperty(
                name = "inFeedback",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 10,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
                }
        ),
        @NiagaraProperty(
                name = "inReset",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 10
        ),
        @NiagaraProperty(
                name = "parDelayTime",
                type = "baja:RelTime",
                defaultValue = "BRelTime.makeSeconds(1)",
                facets = {
                        @Facet(name = "BFacets.MIN", value = "BRelTime.makeSeconds(1)"),
                        @Facet(name = "BFacets.SHOW_SECONDS", value = "true")
                }
        ),
        @NiagaraProperty(
                name = "parResetType",
                type = "baja:StatusBoolean",
                defaultValue = "new BStatusBoolean(false)",
                flags = 10,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"manual\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"auto\"")
                }
        )
})
public class BOasBooleanFeedbackMonitor extends BOasBaseFunction
{
    //region Properties

    // region /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/
    // @formatter:off

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   * @see #getOut
   * @see #setOut
   */
  public static final Property out = newProperty(11, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "Normal"), BFacets.make("trueText", "Alarm")));

  /**
   * Get the {@code out} property.
   * @see #out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }

  /**
   * Set the {@code out} property.
   * @see #out
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  //endregion Property "out"

  //region Property "inSetpoint"

  /**
   * Slot for the {@code inSetpoint} property.
   * @see #getInSetpoint
   * @see #setInSetpoint
   */
  public static final Property inSetpoint = newProperty(10, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));

  /**
   * Get the {@code inSetpoint} property.
   * @see #inSetpoint
   */
  public BStatusBoolean getInSetpoint() { return (BStatusBoolean)get(inSetpoint); }

  /**
   * Set the {@code inSetpoint} property.
   * @see #inSetpoint
   */
  public void setInSetpoint(BStatusBoolean v) { set(inSetpoint, v, null); }

  //endregion Property "inSetpoint"

  //region Property "inFeedback"

  /**
   * Slot for the {@code inFeedback} property.
   * @see #getInFeedback
   * @see #setInFeedback
   */
  public static final Property inFeedback = newProperty(10, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "Off"), BFacets.make("trueText", "On")));

  /**
   * Get the {@code inFeedback} property.
   * @see #inFeedback
   */
  public BStatusBoolean getInFeedback() { return (BStatusBoolean)get(inFeedback); }

  /**
   * Set the {@code inFeedback} property.
   * @see #inFeedback
   */
  public void setInFeedback(BStatusBoolean v) { set(inFeedback, v, null); }

  //endregion Property "inFeedback"

  //region Property "inReset"

  /**
   * Slot for the {@code inReset} property.
   * @see #getInReset
   * @see #setInReset
   */
  public static final Property inReset = newProperty(10, new BStatusBoolean(false), null);

  /**
   * Get the {@code inReset} property.
   * @see #inReset
   */
  public BStatusBoolean getInReset() { return (BStatusBoolean)get(inReset); }

  /**
   * Set the {@code inReset} property.
   * @see #inReset
   */
  public void setInReset(BStatusBoolean v) { set(inReset, v, null); }

  //endregion Property "inReset"

  //region Property "parDelayTime"

  /**
   * Slot for the {@code parDelayTime} property.
   * @see #getParDelayTime
   * @see #setParDelayTime
   */
  public static final Property parDelayTime = newProperty(0, BRelTime.makeSeconds(1), BFacets.make(BFacets.make("min", BRelTime.makeSeconds(1)), BFacets.make("showSeconds", true)));

  /**
   * Get the {@code parDelayTime} property.
   * @see #parDelayTime
   */
  public BRelTime getParDelayTime() { return (BRelTime)get(parDelayTime); }

  /**
   * Set the {@code parDelayTime} property.
   * @see #parDelayTime
   */
  public void setParDelayTime(BRelTime v) { set(parDelayTime, v, null); }

  //endregion Property "parDelayTime"

  //region Property "parResetType"

  /**
   * Slot for the {@code parResetType} property.
   * @see #getParResetType
   * @see #setParResetType
   */
  public static final Property parResetType = newProperty(10, new BStatusBoolean(false), BFacets.make(BFacets.make("falseText", "manual"), BFacets.make("trueText", "auto")));

  /**
   * Get the {@code parResetType} property.
   * @see #parResetType
   */
  public BStatusBoolean getParResetType() { return (BStatusBoolean)get(parResetType); }

  /**
   * Set the {@code parResetType} property.
   * @see #parResetType
   */
  public void setParResetType(BStatusBoolean v) { set(parResetType, v, null); }

  //endregion Property "parResetType"

  //region Type

  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BOasBooleanFeedbackMonitor.class);

  //endregion Type

  /*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/
    // @formatter:on
    // endregion

    //endregion

    //region Timer

    private Timer delayTimer;

    //endregion

    //region Lifecycle

    @Override
    public void started() throws Exception
    {
        super.started();
        // Every start begins from the Normal state with no timer pending, whatever out held
        // before.
        setOut(new BStatusBoolean(false));
        stopDelayTimer();
        // A stored delay below one second is clamped before any timer can be scheduled with it.
        checkDelayTime();
    }

    @Override
    public void stopped() throws Exception
    {
        // Cancelling here ends the timer thread, which would otherwise still set out true after
        // the component has stopped.
        setOut(new BStatusBoolean(false));
        stopDelayTimer();
    }

    @Override
    public void changed(Property p, Context cx)
    {
        if (!isRunning()) return;

        if (!isLicensed())
        {
            handleUnlicensed();
            return;
        }

        // These are separate ifs, but each tests a different slot, so at most one branch runs per
        // change.
        if (p.equals(inSetpoint) || p.equals(inFeedback))
        {
            calculate();
        }
        if (p.equals(parDelayTime))
        {
            checkDelayTime();
        }
        if (p.equals(parResetType))
        {
            // Changing the mode re-applies the reset with the current inReset value. Changing to
            // auto clears out at once if the inputs agree; changing to manual clears it only while
            // inReset is still true.
            resetOut(getInReset().getValue());
        }
        // Only a true inReset acts. Its return to false changes nothing.
        if (p.equals(inReset) && getInReset().getValue())
        {
            resetOut(true);
        }
    }

    @Override
    protected void handleUnlicensed()
    {
        // A null status marks out as invalid rather than Normal while unlicensed.
        setOut(new BStatusBoolean(false, BStatus.nullStatus));
    }

    //endregion

    //region Functions

    public void calculate()
    {
        // A difference starts the delay only if none is pending, so a running delay keeps going.
        // Once the inputs agree the delay is cancelled. resetOut(false) then clears out only when
        // auto reset is set, so in manual mode a raised alarm stays latched.
        if (isDifference())
        {
            if (delayTimer == null) startDelayTimer();
        }
        else
        {
            stopDelayTimer();
            resetOut(false);
        }
    }

    public boolean isDifference()
    {
        boolean sp = getInSetpoint().getValue();
        boolean fb = getInFeedback().getValue();

        // Only the boolean values are compared; the status of either input is ignored.
        return fb != sp;
    }

    public void checkDelayTime()
    {
        // Timer.schedule rejects a period of zero or less, so the one-second floor also keeps
        // startDelayTimer from throwing. For example, 500 ms is written back as 1 s; that write
        // re-enters changed, which then finds 1000 ms and stops there.
        if (getParDelayTime().getMillis() < 1000)
        {
            setParDelayTime(BRelTime.makeSeconds(1));
        }
    }

    public void resetOut(boolean pressedReset)
    {
        // Out is never cleared while the inputs still disagree, even in auto mode or with a
        // pressed reset.
        if (!isDifference())
        {
            if (getParResetType().getValue())
            {
                setOut(new BStatusBoolean(false));
            }
            else if (pressedReset)
            {
                setOut(new BStatusBoolean(false));
            }
        }
    }

    //endregion

    //region DelayTimer

    public void startDelayTimer()
    {
        // Only one timer may exist. Replacing the field without cancelling would leave the old
        // thread running, still able to set out.
        stopDelayTimer();

        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // This runs on the Timer's own thread once parDelayTime has passed. The cancel
                // straight after the first run means the repeat period is never used. Nulling the
                // field lets calculate start a new delay on the next difference.
                setOut(new BStatusBoolean(true));
                stopDelayTimer();
            }
        };
        delayTimer = new Timer();
        // Both delay and period are in milliseconds, at least 1000 once checkDelayTime has run.
        delayTimer.schedule(task, getParDelayTime().getMillis(), getParDelayTime().getMillis());
    }

    public void stopDelayTimer()
    {
        if (delayTimer != null)
        {
            delayTimer.cancel();
            delayTimer = null;
        }
    }

    //endregion
}
