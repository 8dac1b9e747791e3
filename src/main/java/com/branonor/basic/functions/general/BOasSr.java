package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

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
 * Set/reset flip-flop: a true {@code in} sets the output, a true {@code inReset} clears it while {@code in} is false.
 */
@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name = "out",
    type = "BStatusBoolean",
    defaultValue = "new BStatusBoolean()",
    flags = 75
  ),
  @NiagaraProperty(
    name = "inReset",
    type = "BStatusBoolean",
    defaultValue = "new BStatusBoolean()",
    flags = 10
  ),
  @NiagaraProperty(
    name = "in",
    type = "BStatusBoolean",
    defaultValue = "new BStatusBoolean()",
    flags = 10
  )
})
public class BOasSr extends BOasBaseFunction
{

/*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

  //region Property "out"

  /**
   * Slot for the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#getOut
   * @see com.branonor.basic.functions.general.BOasSr#setOut
   */
  public static final Property out = newProperty(75, new BStatusBoolean(), null);

  /**
   * Get the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#out
   */
  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }

  /**
   * Set the {@code out} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#out
   */
  public void setOut(BStatusBoolean v) { set(out, v, null); }

  //endregion

  //region Property "inReset"

  /**
   * Slot for the {@code inReset} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#getInReset
   * @see com.branonor.basic.functions.general.BOasSr#setInReset
   */
  public static final Property inReset = newProperty(10, new BStatusBoolean(), null);

  /**
   * Get the {@code inReset} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#inReset
   */
  public BStatusBoolean getInReset() { return (BStatusBoolean)get(inReset); }

  /**
   * Set the {@code inReset} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#inReset
   */
  public void setInReset(BStatusBoolean v) { set(inReset, v, null); }

  //endregion

  //region Property "in"

  /**
   * Slot for the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#getIn
   * @see com.branonor.basic.functions.general.BOasSr#setIn
   */
  public static final Property in = newProperty(10, new BStatusBoolean(), null);

  /**
   * Get the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#in
   */
  public BStatusBoolean getIn() { return (BStatusBoolean)get(in); }

  /**
   * Set the {@code in} property.
   *
   * @see com.branonor.basic.functions.general.BOasSr#in
   */
  public void setIn(BStatusBoolean v) { set(in, v, null); }

  //endregion

  //region Type

  @Override
  public Type getType() { return TYPE; }

  /**
   * Type for {@link BOasSr}.
   */
  public static final Type TYPE = Sys.loadType(BOasSr.class);

  //endregion

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

  @Override
  public void changed(Property property, Context context)
  {
    // Inputs are ignored until the component is running.
    if (!isRunning())
    {
      return;
    }

    // Unlicensed, out is forced to false with null status and the inputs are not evaluated.
    if (!isLicensed())
    {
      handleUnlicensed();
      return;
    }
    // Only changes of the two inputs are evaluated; writes to out do not re-enter the logic.
    if (property.equals(in) || property.equals(inReset))
    {
      // Set dominates: while in is true, out stays true whatever inReset is.
      if (getIn().getValue())
      {
        setOut(new BStatusBoolean(true));
      }
      else if (getInReset().getValue() && getOut().getValue())
      {
        // Reset acts only when in is false and out is true. With both inputs false, out keeps its
        // last value, which is the stored state.
        setOut(new BStatusBoolean(false));
      }
    }
  }

  @Override
  protected void handleUnlicensed()
  {
    // Null status marks out as invalid rather than a real false.
    setOut(new BStatusBoolean(false, BStatus.nullStatus));
  }
}
