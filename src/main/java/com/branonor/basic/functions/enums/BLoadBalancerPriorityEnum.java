/*
 * Frozen Niagara enum for a load-balancer priority, with ordinals 1 to 5 from none through Leading
 * to Following3. No value uses ordinal 0, and none is the default.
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
 * PriorityEnum Enum
 */
@NiagaraType
@NiagaraEnum(
  range =
  {
    @Range(ordinal = 1, value = "none"),
    @Range(ordinal = 2, value = "Leading"),
    @Range(ordinal = 3, value = "Following1"),
    @Range(ordinal = 4, value = "Following2"),
    @Range(ordinal = 5, value = "Following3")
  },
  defaultValue = "none"
)
public final class BLoadBalancerPriorityEnum extends BFrozenEnum
{  
  // int constants
  public static final int NONE = 1, LEADING = 2, FOLLOWING_1 = 3, FOLLOWING_2 = 4, FOLLOWING_3 = 5;

  // static factories
  public static BLoadBalancerPriorityEnum make(int ordinal)
  {
    // Ordinals start at 1, so 0 is not a member of this range.
    return (BLoadBalancerPriorityEnum)none.getRange().get(ordinal, false);
  }
  public static BLoadBalancerPriorityEnum make(String tag)
  {
    // Tags are case-sensitive range names, so "Leading" matches but "leading" does not.
    return (BLoadBalancerPriorityEnum)none.getRange().get(tag);
  }

  // private constructor
  private BLoadBalancerPriorityEnum(int ordinal) { super(ordinal); } 

  // constants
  public static final BLoadBalancerPriorityEnum none = new BLoadBalancerPriorityEnum(NONE);
  public static final BLoadBalancerPriorityEnum Leading   = new BLoadBalancerPriorityEnum(LEADING);
  public static final BLoadBalancerPriorityEnum Following1 = new BLoadBalancerPriorityEnum(FOLLOWING_1);
  public static final BLoadBalancerPriorityEnum Following2 = new BLoadBalancerPriorityEnum(FOLLOWING_2);
  public static final BLoadBalancerPriorityEnum Following3 = new BLoadBalancerPriorityEnum(FOLLOWING_3);
  
  // none has ordinal 1, not 0, so code that assumes ordinal 0 as the default gets no match.
  public static final BLoadBalancerPriorityEnum DEFAULT = none;

  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BLoadBalancerPriorityEnum.class);

  // The display text is the tag itself, fixed and independent of the context.
  public String getDisplayTag(Context cx)
  {
    switch(getOrdinal())
    {
      case NONE:            return "none";
      case LEADING:           return "Leading";
      case FOLLOWING_1:           return "Following1";
      case FOLLOWING_2:           return "Following2";
      case FOLLOWING_3:           return "Following3";
      // Any ordinal outside 1..5 shows as none.
      default:            return "none";
    }
  }
}
