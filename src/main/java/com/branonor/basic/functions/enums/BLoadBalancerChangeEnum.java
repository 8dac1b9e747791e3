/*
 * Frozen Niagara enum with three values that name what triggers a load-balancer change, with
 * ordinals 0 to 2 and onOperationHours as the default.
 */
package com.branonor.basic.functions.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * LoadBalancerChangeEnum Enum
 */
@NiagaraType
@NiagaraEnum(
  range =
  {
    @Range(ordinal = 0, value = "onOperationHours"),
    @Range(ordinal = 1, value = "onError"),
    @Range(ordinal = 2, value = "onMsc")
  },
  defaultValue = "onOperationHours"
)
public final class BLoadBalancerChangeEnum extends BFrozenEnum
{   
  // int constants
  public static final int ON_OPERATION_HOURS = 0, ON_ERROR = 1, ON_MSC = 2;

  // static factories
  public static BLoadBalancerChangeEnum make(int ordinal)
  {
    // Lookup goes through the range of onOperationHours, which holds every constant of this type.
    return (BLoadBalancerChangeEnum)onOperationHours.getRange().get(ordinal, false);
  }
  public static BLoadBalancerChangeEnum make(String tag)
  {
    // The tag must match a range name exactly: onOperationHours, onError or onMsc.
    return (BLoadBalancerChangeEnum)onOperationHours.getRange().get(tag);
  }

  // private constructor
  private BLoadBalancerChangeEnum(int ordinal) { super(ordinal); } 

  // constants
  public static final BLoadBalancerChangeEnum onOperationHours = new BLoadBalancerChangeEnum(ON_OPERATION_HOURS);
  public static final BLoadBalancerChangeEnum onError   = new BLoadBalancerChangeEnum(ON_ERROR);
  public static final BLoadBalancerChangeEnum onMsc = new BLoadBalancerChangeEnum(ON_MSC);
  
  public static final BLoadBalancerChangeEnum DEFAULT = onOperationHours;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoadBalancerChangeEnum.class);

  // Returns fixed texts and ignores the context, so no localised text is produced.
  public String getDisplayTag(Context cx)
  {
    switch(getOrdinal())
    {
      case ON_OPERATION_HOURS:   return "onOperationHours";
      case ON_ERROR:     return "onError";
      case ON_MSC: return "onMsc";
      // An unknown ordinal shows the default text.
      default:            return "onOperationHours";
    }
  }
}
