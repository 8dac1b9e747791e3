package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;
import com.branonor.basic.functions.enums.BLoadBalancerChangeEnum;
import com.branonor.basic.functions.enums.BLoadBalancerPriorityEnum;
import com.branonor.basic.functions.util.Aggregate;
import com.branonor.basic.functions.util.RingBuffer;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.logging.Level;
import java.util.stream.Collectors;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * <code>BOasLoadBalancer</code> makes it possible to spread the run times of aggregates of the same type
 * and enables switching on a demand-dependent basis.
 * <pre>
 *   parNumberOfAgs  (integer value between 2 and 4)        //Number of aggregates in use
 *   parSwitchTime   (BRelTime)                  //Interval of the cyclic rotation check
 *   inMSC           (status enum auto,1,2,3,4)  //Force aggregate 
 *   inAgDemand      (ag demand numerical value) //Number of requested units
 *   inEnabled       (Boolean)                   //On / Off
 *   inErrorStatus1  (Status Bool)               //Error message for aggregate 1
 *   inErrorStatus2  (Status Bool)               //Error message for aggregate 2
 *   inErrorStatus3  (Status Bool)               //Error message for aggregate 3
 *   inErrorStatus4  (Status Bool)               //Error message for aggregate 4
 *   out1            (Status Bool)               //Aggregate Demand 1
 *   out1Priority     (BLoadBalancerPriorityEnum)
 *   out2            (Status Bool)               //Aggregate Demand 2
 *   out2Priority     (BLoadBalancerPriorityEnum)
 *   out3            (Status Bool)               //Aggregate Demand 3
 *   out3Priority     (BLoadBalancerPriorityEnum)
 *   out4            (Status Bool)               //Aggregate Demand 4
 *   out4Priority     (BLoadBalancerPriorityEnum)
 *   outChangeOnError(Boolean)                   //false= normal switching (operating hours) true= change due to error
 * </pre> 
 * <p>Forced as well as alternating and spread deployment of the aggregates is possible.
 * At the core of the functionality is a ring buffer. The number of aggregates must be adjusted manually.
 * </p>
 */
@NiagaraType
@NiagaraProperties
(
   {
      @NiagaraProperty
      (
         name="outChangeOnError", type="boolean", defaultValue="false",
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"OnError\"")
         },
         flags = 11 
      ),     
      @NiagaraProperty
      (
         name="out1",
         type="baja:StatusBoolean",
         defaultValue="new BStatusBoolean(false)",
         flags=11,
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
         }         
      ),
      @NiagaraProperty
      (
         name="out1Priority", type="OasBasicFunction:LoadBalancerPriorityEnum", defaultValue="BLoadBalancerPriorityEnum.none",
         flags=11
      ),
      @NiagaraProperty
      (
         name="out2",
         type="baja:StatusBoolean",
         defaultValue="new BStatusBoolean(false)",
         flags=11,
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
         }
      ),
      @NiagaraProperty
      (
         name="out2Priority", type="OasBasicFunction:LoadBalancerPriorityEnum", defaultValue="BLoadBalancerPriorityEnum.none",
         flags= 11
      ),
      @NiagaraProperty
      (
         name="out3",
         type="baja:StatusBoolean",
         defaultValue="new BStatusBoolean(false)",
         flags=11,
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
         }
      ),
      @NiagaraProperty
      (
         name="out3Priority", type="OasBasicFunction:LoadBalancerPriorityEnum", defaultValue="BLoadBalancerPriorityEnum.none",
         flags= 11
      ),
      @NiagaraProperty
      (
         name="out4",
         type="baja:StatusBoolean",
         defaultValue="new BStatusBoolean(false)",
         flags=11,
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
         }
      ),
      @NiagaraProperty
      (
         name="out4Priority", type="OasBasicFunction:LoadBalancerPriorityEnum", defaultValue="BLoadBalancerPriorityEnum.none",
         flags= 11
      ),
      @NiagaraProperty
      (
         name="parNumberOfAgs",
         type="int",
         defaultValue="4",
         facets = {
           @Facet(name = "BFacets.MIN", value = "2"),
           @Facet(name = "BFacets.MAX", value = "4")
         }
      ),
      @NiagaraProperty
      (
         name="parSwitchTime",
         type="BRelTime",         
         defaultValue="BRelTime.makeHours(168)"
      ),      
      @NiagaraProperty
      (
         name="inMSC",
         type="baja:StatusEnum",
         defaultValue="new BStatusEnum(BDynamicEnum.make(1))",
         flags = 8,
         facets = @Facet
			(
				name = "BFacets.RANGE",
				value = "BEnumRange.make(new int[] {1, 2, 3, 4, 5}, new String[] {\"Auto\", \"Agg1\", \"Agg2\", \"Agg3\", \"Agg4\"})"
			)         
      ),      
      @NiagaraProperty
      (
         name="inAgDemand",
         type="int",
         defaultValue="0",
         flags = 8  
      ),
       @NiagaraProperty
       (
         name="inEnabled",
         type="boolean",
         defaultValue="false",
         flags = 8,
         facets = {
           @Facet(name = "BFacets.FALSE_TEXT", value = "\"Off\""),
           @Facet(name = "BFacets.TRUE_TEXT", value = "\"On\"")
         }
      ), 
      @NiagaraProperty
      (
        name="inErrorStatus1",
        type="baja:StatusBoolean",
        defaultValue="new BStatusBoolean(false)",
        flags=10,
        facets = {
          @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
          @Facet(name = "BFacets.TRUE_TEXT", value = "\"Error\"")
        }          
     ),
     @NiagaraProperty
     (
       name="inOperatingHours1",
       type="baja:RelTime",
       defaultValue="BRelTime.make(0L)",
       flags=10
    ),
     @NiagaraProperty
     (
      name="inOperatingHoursOffset1",
      type="baja:RelTime",
      defaultValue="BRelTime.make(0L)",
      flags= 8
     ),
    @NiagaraProperty
    (
      name="inErrorStatus2",
      type="baja:StatusBoolean",
      defaultValue="new BStatusBoolean(false)",
      flags=10,
      facets = {
        @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
        @Facet(name = "BFacets.TRUE_TEXT", value = "\"Error\"")
      }          
   ),
   @NiagaraProperty
   (
     name="inOperatingHours2",
     type="baja:RelTime",
     defaultValue="BRelTime.make(0L)",
     flags=10
  ),
   @NiagaraProperty
   (
    name="inOperatingHoursOffset2",
    type="baja:RelTime",
    defaultValue="BRelTime.make(0L)",
    flags= 8
  ),
  @NiagaraProperty
  (
    name="inErrorStatus3",
    type="baja:StatusBoolean",
    defaultValue="new BStatusBoolean(false)",
    flags=10,
    facets = {
      @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
      @Facet(name = "BFacets.TRUE_TEXT", value = "\"Error\"")
    }          
 ),
 @NiagaraProperty
 (
   name="inOperatingHours3",
   type="baja:RelTime",
   defaultValue="BRelTime.make(0L)",
   flags=10
),
 @NiagaraProperty
 (
  name="inOperatingHoursOffset3",
  type="baja:RelTime",
  defaultValue="BRelTime.make(0L)",
  flags= 8
),
@NiagaraProperty
(
  name="inErrorStatus4",
  type="baja:StatusBoolean",
  defaultValue="new BStatusBoolean(false)",
  flags=10,
  facets = {
    @Facet(name = "BFacets.FALSE_TEXT", value = "\"Normal\""),
    @Facet(name = "BFacets.TRUE_TEXT", value = "\"Error\"")
  }          
),
@NiagaraProperty
(
  name="inOperatingHours4",
  type="baja:RelTime",
  defaultValue="BRelTime.make(0L)",
  flags=10
),
 @NiagaraProperty
 (
  name="inOperatingHoursOffset4",
  type="baja:RelTime",
  defaultValue="BRelTime.make(0L)",
  flags= 8
)
   }
)
@NiagaraAction
(
  name="cyclicCheck", flags=0x4
)
public class BOasLoadBalancer  
      extends BOasBaseFunction    
  {

    ////////////////////////////////////////////////////////////////
    // Property "outChangeOnError"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code outChangeOnError} property.
     * @see #getOutChangeOnError
     * @see #setOutChangeOnError
     */
    public static final Property outChangeOnError = newProperty(11, false,
    		  BFacets.make(BFacets.make("falseText", "Normal"),
    				  BFacets.make("trueText", "OnError")));

    /**
     * Get the {@code outChangeOnError} property.     
     * @see #outChangeOnError
     */
    public boolean getOutChangeOnError() { return getBoolean(outChangeOnError); }
    
    /**
     * Set the {@code outChangeOnError} property.
     * @see #outChangeOnError
     */
    public void setOutChangeOnError(boolean v) { setBoolean(outChangeOnError, v, null); }


    ////////////////////////////////////////////////////////////////
    // Property "out1"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out1} property.
     * @see #getOut1
     * @see #setOut1
     */
    public static final Property out1 = newProperty(11, new BStatusBoolean(false),
    		  BFacets.make(BFacets.make("falseText", "Off"),
    				  BFacets.make("trueText", "On")));
    /**
     * Get the {@code out1} property.
     * @see #out1
     */
    public BStatusBoolean getOut1() { return (BStatusBoolean)get(out1); }

    /**
     * Set the {@code out1} property.
     * @see #out1
     */
    public void setOut1(BStatusBoolean v) { set(out1, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "out1Priority"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out1Priority} property.
     * @see #getOut1Priority
     * @see #setOut1Priority
     */
    public static final Property out1Priority = newProperty(11, BLoadBalancerPriorityEnum.none,null);

    /**
     * Get the {@code out1Priority} property.
     * @see #out1Priority
     */
    public BLoadBalancerPriorityEnum getOut1Priority() { return (BLoadBalancerPriorityEnum)get(out1Priority); }

    /**
     * Set the {@code out1Priority} property.
     * @see #out1Priority
     */
    public void setOut1Priority(BLoadBalancerPriorityEnum v) { set(out1Priority, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "out2"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out2} property.
     * @see #getOut2
     * @see #setOut2
     */
    public static final Property out2 = newProperty(11, new BStatusBoolean(false),
    		  BFacets.make(BFacets.make("falseText", "Off"),
    				  BFacets.make("trueText", "On")));


    /**
     * Get the {@code out2} property.
     * @see #out2
     */
    public BStatusBoolean getOut2() { return (BStatusBoolean)get(out2); }

    /**
     * Set the {@code out2} property.
     * @see #out2
     */
    public void setOut2(BStatusBoolean v) { set(out2, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "out2Priority"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out2Priority} property.
     * @see #getOut2Priority
     * @see #setOut2Priority
     */
    public static final Property out2Priority = newProperty(11, BLoadBalancerPriorityEnum.none,null);

    /**
     * Get the {@code out2Priority} property.
     * @see #out2Priority
     */
    public BLoadBalancerPriorityEnum getOut2Priority() { return (BLoadBalancerPriorityEnum)get(out2Priority); }

    /**
     * Set the {@code out2Priority} property.
     * @see #out2Priority
     */
    public void setOut2Priority(BLoadBalancerPriorityEnum v) { set(out2Priority, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "out3"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out3} property.
     * @see #getOut3
     * @see #setOut3
     */
    public static final Property out3 = newProperty(11, new BStatusBoolean(false),
    		  BFacets.make(BFacets.make("falseText", "Off"),
    				  BFacets.make("trueText", "On")));


    /**
     * Get the {@code out3} property.
     * @see #out3
     */
    public BStatusBoolean getOut3() { return (BStatusBoolean)get(out3); }

    /**
     * Set the {@code out3} property.
     * @see #out3
     */
    public void setOut3(BStatusBoolean v) { set(out3, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "out3Priority"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out3Priority} property.
     * @see #getOut3Priority
     * @see #setOut3Priority
     */
    public static final Property out3Priority = newProperty(11, BLoadBalancerPriorityEnum.none,null);

    /**
     * Get the {@code out3Priority} property.
     * @see #out3Priority
     */
    public BLoadBalancerPriorityEnum getOut3Priority() { return (BLoadBalancerPriorityEnum)get(out3Priority); }

    /**
     * Set the {@code out3Priority} property.
     * @see #out3Priority
     */
    public void setOut3Priority(BLoadBalancerPriorityEnum v) { set(out3Priority, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "out4"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out4} property.
     * @see #getOut4
     * @see #setOut4
     */
    public static final Property out4 = newProperty(11, new BStatusBoolean(false),
    		  BFacets.make(BFacets.make("falseText", "Off"),
    				  BFacets.make("trueText", "On")));
    /**
     * Get the {@code out4} property.
     * @see #out4
     */
    public BStatusBoolean getOut4() { return (BStatusBoolean)get(out4); }

    /**
     * Set the {@code out4} property.
     * @see #out4
     */
    public void setOut4(BStatusBoolean v) { set(out4, v, null); }


    ////////////////////////////////////////////////////////////////
    // Property "out4Priority"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code out4Priority} property.
     * @see #getOut4Priority
     * @see #setOut4Priority
     */
    public static final Property out4Priority = newProperty(11, BLoadBalancerPriorityEnum.none,null);

    /**
     * Get the {@code out4Priority} property.
     * @see #out4Priority
     */
    public BLoadBalancerPriorityEnum getOut4Priority() { return (BLoadBalancerPriorityEnum)get(out4Priority); }

    /**
     * Set the {@code out4Priority} property.
     * @see #out4Priority
     */
    public void setOut4Priority(BLoadBalancerPriorityEnum v) { set(out4Priority, v, null); }
    
    ////////////////////////////////////////////////////////////////
    // Property "parNumberOfAgs"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code parNumberOfAgs} property.
     * @see #getParNumberOfAgs
     * @see #setParNumberOfAgs
     */
    public static final Property parNumberOfAgs = newProperty(0x0, 4, 
    		  BFacets.make(BFacets.make("min", 2),
    				  BFacets.make("max", 4)));
    
    /**
     * Get the {@code parNumberOfAgs} property.
     * @see #parNumberOfAgs
     */
    public int getParNumberOfAgs() { return getInt(parNumberOfAgs); }

    /**
     * Set the {@code parNumberOfAgs} property.
     * @see #parNumberOfAgs
     */
    public void setParNumberOfAgs(int v) { setInt(parNumberOfAgs, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "parSwitchTime"
    ////////////////////////////////////////////////////////////////
    
    /**
     * Slot for the {@code parSwitchTime} property.
     * @see #getParSwitchTime
     * @see #setParSwitchTime
     */
    public static final Property parSwitchTime = newProperty(0,BRelTime.makeHours(168),null);

    /**
     * Get the {@code parSwitchTime} property.
     * @see #parSwitchTime
     */
  public BRelTime getParSwitchTime() {return(BRelTime)get(parSwitchTime);}
      /**
       * Set the {@code parSwitchTime} property.
       * @see #parSwitchTime
       */
  public void setParSwitchTime(BRelTime v) { set(parSwitchTime, v, null); }

    ////////////////////////////////////////////////////////////////
    // Property "inMSC"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code inMSC} property.
     * @see #getInMSC
     * @see #setInMSC
     */
    public static final Property inMSC = newProperty(8, new BStatusEnum(BDynamicEnum.make(1)),
	    		BFacets.make
				(
				    "range",
				    BEnumRange.make(new int[] {1, 2, 3, 4, 5}, new String[] {"Auto", "Agg1", "Agg2", "Agg3", "Agg4"})
				));

    /**
     * Get the {@code inMSC} property.
     * @see #inMSC
     */
    public BStatusEnum getInMSC() { return (BStatusEnum)get(inMSC); }

    /**
     * Set the {@code inMSC} property.
     * @see #inMSC
     */
    public void setInMSC(BStatusEnum v) { set(inMSC, v, null); }

    ////////////////////////////////////////////////////////////////////
    // Property "inAgDemand"
    ////////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code inAgDemand} property.
     * @see #getInAgDemand
     * @see #setInAgDemand
     */
    public static final Property inAgDemand = newProperty(8, 0,null);

    /**
     * Get the {@code inAgDemand} property.
     * @see #inAgDemand
     */
    public int getInAgDemand() { return getInt(inAgDemand); }

    /**
     * Set the {@code inAgDemand} property.
     * @see #inAgDemand
     */
    public void setInAgDemand(int v) { setInt(inAgDemand, v, null); }
        

   ////////////////////////////////////////////////////////////////
   // Property "inEnabled"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inEnabled} property.
    * @see #getInEnabled
    * @see #setInEnabled
    */
   public static final Property inEnabled = newProperty(8, false,
    		  BFacets.make(BFacets.make("falseText", "Off"),
    				  BFacets.make("trueText", "On")));

   /**
    * Get the {@code inEnabled} property.
    * @see #inEnabled
    */
   public boolean getInEnabled() { return getBoolean(inEnabled); }

   /**
    * Set the {@code inEnabled} property.
    * @see #inEnabled
    */
   public void setInEnabled(boolean v) { setBoolean(inEnabled, v, null); }


   ////////////////////////////////////////////////////////////////
   // Property "inErrorStatus1"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inErrorStatus1} property.
    * @see #getInErrorStatus1
    * @see #setInErrorStatus1
    */
   public static final Property inErrorStatus1 = newProperty(10, new BStatusBoolean(false),
   		BFacets.make(BFacets.make("falseText", "Normal"),
                                 BFacets.make("trueText", "Error")));

   /**
    * Get the {@code inErrorStatus1} property.
    * @see #inErrorStatus1
    */
   public BStatusBoolean getInErrorStatus1() { return (BStatusBoolean)get(inErrorStatus1); }

   /**
    * Set the {@code inErrorStatus1} property.
    * @see #inErrorStatus1
    */
   public void setInErrorStatus1(BStatusBoolean v) { set(inErrorStatus1, v, null); }

      
  ////////////////////////////////////////////////////////////////
  // Property "inOperatingHours1"
  ////////////////////////////////////////////////////////////////

  /**
   * Slot for the {@code inOperatingHours1} property.
   * @see #getInOperatingHours1
   * @see #setInOperatingHours1
   */
  public static final Property inOperatingHours1 = newProperty(10, BRelTime.make(0),null);

  /**
   * Get the {@code inOperatingHours1} property.
   * @see #inOperatingHours1
   */
  public BRelTime getInOperatingHours1() { return (BRelTime)get(inOperatingHours1); }

  /**
   * Set the {@code inOperatingHours1} property.
   * @see #inOperatingHours1
   */
  public void setInOperatingHours1(BRelTime v) { set(inOperatingHours1, v, null); }

  ////////////////////////////////////////////////////////////////
  // Property "inOperatingHoursOffset1"
  ////////////////////////////////////////////////////////////////
  /**
   * Slot for the {@code inOperatingHoursOffset1} property.
   * @see #getInOperatingHoursOffset1
   * @see #setInOperatingHoursOffset1
   */
  public static final Property inOperatingHoursOffset1 = newProperty(8, BRelTime.make(0),null);

  /**
   * Get the {@code inOperatingHoursOffset1} property.
   * @see #inOperatingHoursOffset1
   */
  public BRelTime getInOperatingHoursOffset1() { return (BRelTime)get(inOperatingHoursOffset1); }

  /**
   * Set the {@code inOperatingHoursOffset1} property.
   * @see #inOperatingHoursOffset1
   */
  public void setInOperatingHoursOffset1(BRelTime v) { set(inOperatingHoursOffset1, v, null); }
     
  ////////////////////////////////////////////////////////////////
   // Property "inErrorStatus2"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inErrorStatus2} property.
    * @see #getInErrorStatus2
    * @see #setInErrorStatus2
    */
   public static final Property inErrorStatus2 = newProperty(10, new BStatusBoolean(false),
		   BFacets.make(BFacets.make("falseText", "Normal"),
                   BFacets.make("trueText", "Error")));

   /**
    * Get the {@code inErrorStatus2} property.
    * @see #inErrorStatus2
    */
   public BStatusBoolean getInErrorStatus2() { return (BStatusBoolean)get(inErrorStatus2); }

   /**
    * Set the {@code inErrorStatus2} property.
    * @see #inErrorStatus2
    */
   public void setInErrorStatus2(BStatusBoolean v) { set(inErrorStatus2, v, null); }

   
   ////////////////////////////////////////////////////////////////
   // Property "inOperatingHours2"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inOperatingHours2} property.
    * @see #getInOperatingHours2
    * @see #setInOperatingHours2
    */
   public static final Property inOperatingHours2 = newProperty(10, BRelTime.make(0),null);

   /**
    * Get the {@code inOperatingHours2} property.
    * @see #inOperatingHours2
    */
   public BRelTime getInOperatingHours2() { return (BRelTime)get(inOperatingHours2); }

   /**
    * Set the {@code inOperatingHours2} property.
    * @see #inOperatingHours2
    */
   public void setInOperatingHours2(BRelTime v) { set(inOperatingHours2, v, null); }
  
 ////////////////////////////////////////////////////////////////
 // Property "inOperatingHoursOffset2"
 ////////////////////////////////////////////////////////////////
 /**
  * Slot for the {@code inOperatingHoursOffset2} property.
  * @see #getInOperatingHoursOffset2
  * @see #setInOperatingHoursOffset2
  */
 public static final Property inOperatingHoursOffset2 = newProperty(8, BRelTime.make(0),null);

 /**
  * Get the {@code inOperatingHoursOffset2} property.
  * @see #inOperatingHoursOffset2
  */
 public BRelTime getInOperatingHoursOffset2() { return (BRelTime)get(inOperatingHoursOffset2); }

 /**
  * Set the {@code inOperatingHoursOffset2} property.
  * @see #inOperatingHoursOffset2
  */
 public void setInOperatingHoursOffset2(BRelTime v) { set(inOperatingHoursOffset2, v, null); }
 ////////////////////////////////////////////////////////////////
   // Property "inErrorStatus3"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inErrorStatus3} property.
    * @see #getInErrorStatus3
    * @see #setInErrorStatus3
    */
   public static final Property inErrorStatus3 = newProperty(10, new BStatusBoolean(false),
		   BFacets.make(BFacets.make("falseText", "Normal"),
    				  BFacets.make("trueText", "Error")));

   /**
    * Get the {@code inErrorStatus3} property.
    * @see #inErrorStatus3
    */
   public BStatusBoolean getInErrorStatus3() { return (BStatusBoolean)get(inErrorStatus3); }

   /**
    * Set the {@code inErrorStatus3} property.
    * @see #inErrorStatus3
    */
   public void setInErrorStatus3(BStatusBoolean v) { set(inErrorStatus3, v, null); }

   
   ////////////////////////////////////////////////////////////////
   // Property "inOperatingHours3"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code inOperatingHours3} property.
    * @see #getInOperatingHours3
    * @see #setInOperatingHours3
    */
   public static final Property inOperatingHours3 = newProperty(10, BRelTime.make(0),null);

   /**
    * Get the {@code inOperatingHours3} property.
    * @see #inOperatingHours3
    */
   public BRelTime getInOperatingHours3() { return (BRelTime)get(inOperatingHours3); }

   /**
    * Set the {@code inOperatingHours3} property.
    * @see #inOperatingHours3
    */
   public void setInOperatingHours3(BRelTime v) { set(inOperatingHours3, v, null); }
  
 ////////////////////////////////////////////////////////////////
 // Property "inOperatingHoursOffset3"
 ////////////////////////////////////////////////////////////////

 /**
  * Slot for the {@code inOperatingHoursOffset3} property.
  * @see #getInOperatingHoursOffset3
  * @see #setInOperatingHoursOffset3
  */
 public static final Property inOperatingHoursOffset3 = newProperty(8, BRelTime.make(0),null);

 /**
  * Get the {@code inOperatingHoursOffset3} property.
  * @see #inOperatingHoursOffset3
  */
 public BRelTime getInOperatingHoursOffset3() { return (BRelTime)get(inOperatingHoursOffset3); }

 /**
  * Set the {@code inOperatingHoursOffset3} property.
  * @see #inOperatingHoursOffset3
  */
 public void setInOperatingHoursOffset3(BRelTime v) { set(inOperatingHoursOffset3, v, null); }

////////////////////////////////////////////////////////////////
   // Property "inErrorStatus4"
   ////////////////////////////////////////////////////////////////

   /**
    * Slot for the {@code inErrorStatus4} property.
    * @see #getInErrorStatus4
    * @see #setInErrorStatus4
    */
   public static final Property inErrorStatus4 = newProperty(10, new BStatusBoolean(false),
		   BFacets.make(BFacets.make("falseText", "Normal"),
    				  BFacets.make("trueText", "Error")));

   /**
    * Get the {@code inErrorStatus4} property.
    * @see #inErrorStatus4
    */
   public BStatusBoolean getInErrorStatus4() { return (BStatusBoolean)get(inErrorStatus4); }

   /**
    * Set the {@code inErrorStatus4} property.
    * @see #inErrorStatus4
    */
   public void setInErrorStatus4(BStatusBoolean v) { set(inErrorStatus4, v, null); }

   
   ////////////////////////////////////////////////////////////////
   // Property "inOperatingHours4"
   ////////////////////////////////////////////////////////////////
   /**
    * Slot for the {@code inOperatingHours4} property.
    * @see #getInOperatingHours4
    * @see #setInOperatingHours4
    */
   public static final Property inOperatingHours4 = newProperty(10, BRelTime.make(0),null);

   /**
    * Get the {@code inOperatingHours4} property.
    * @see #inOperatingHours4
    */
   public BRelTime getInOperatingHours4() { return (BRelTime)get(inOperatingHours4); }

   /**
    * Set the {@code inOperatingHours4} property.
    * @see #inOperatingHours4
    */
   public void setInOperatingHours4(BRelTime v) { set(inOperatingHours4, v, null); }
  
 ////////////////////////////////////////////////////////////////
 // Property "inOperatingHoursOffset4"
 ////////////////////////////////////////////////////////////////

 /**
  * Slot for the {@code inOperatingHoursOffset4} property.
  * @see #getInOperatingHoursOffset4
  * @see #setInOperatingHoursOffset4
  */
 public static final Property inOperatingHoursOffset4 = newProperty(8, BRelTime.make(0),null);

 /**
  * Get the {@code inOperatingHoursOffset4} property.
  * @see #inOperatingHoursOffset4
  */
 public BRelTime getInOperatingHoursOffset4() { return (BRelTime)get(inOperatingHoursOffset4); }

 /**
  * Set the {@code inOperatingHoursOffset4} property.
  * @see #inOperatingHoursOffset4
  */
 public void setInOperatingHoursOffset4(BRelTime v) { set(inOperatingHoursOffset4, v, null); }

    ////////////////////////////////////////////////////////////////
    // Action "cyclicCheck"
    ////////////////////////////////////////////////////////////////

    /**
     * Slot for the {@code cyclicCheck} action.
     * @see #cyclicCheck()
     */
    public static final Action cyclicCheck = newAction(0x4,null);
    
    /**
     * Invoke the {@code cyclicCheck} action.
     * @see #cyclicCheck
     */
    public void cyclicCheck() { invoke(cyclicCheck, null, null); }


    @Override
    public Type getType() {
        return TYPE;
    }

    public static final Type TYPE = Sys.loadType(BOasLoadBalancer.class);

    private static final String OPERATING_HOURS_SLOT_NAME = "inOperatingHours";
    private static final String OPERATING_HOURS_OFFSET_SLOT_NAME = "inOperatingHoursOffset";
    private static final String ERROR_STATUS_SLOT_NAME = "inErrorStatus";
    private static final String OUT_SLOT_NAME = "out";
    private static final String OUT_PRIORITY_SLOT="out{0}Priority";
    // Matches "Auto" in the inMSC range. The other ordinals minus one are aggregate numbers, so
    // Agg3 (ordinal 4) gives aggregate 3.
    private static final int MSC_AUTO_ORDINAL = 1;

    private static final String LOG_PREFIX = BOasLoadBalancer.class.getSimpleName();

    // Holds the count from before the latest parNumberOfAgs change, so shrinking can reset the
    // aggregates that drop out.
    private int lastNumberOfAgs = 0;    
    // Last seen demand, used only to detect the rise from 0.
    private int lastNumberOfAgDemand = 0;
    // Replaced by a new instance on every rebuild, which re-reads operating hours and error inputs
    // and drops the previous rotation state.
    private RingBuffer ringBuffer;
    // At most one pending cyclic check. setupCheckTimer cancels the old ticket before replacing
    // it.
    protected Clock.Ticket checkTicket = null;

    @Override
    public void atSteadyState() throws Exception
    {
        super.atSteadyState();
        lastNumberOfAgs = getParNumberOfAgs();

        // The initial build and selection happen only when the component is running and enabled.
        // The ring buffer stays null otherwise, until inEnabled turns on.
        if (isRunning() && getInEnabled())  {
          initializeRingBuffer();
          selectAggregates(BLoadBalancerChangeEnum.onOperationHours);
        }
    }

    private void initializeRingBuffer() {
      if(!getInEnabled()) {
        return;
      }
      
      final int numberOfAgs = getParNumberOfAgs();

      moduleLogger.finest(() -> MessageFormat.format("{0}.initializeRingBuffer() number of required aggregates {1}", 
          LOG_PREFIX, numberOfAgs));
      List<Aggregate> aggregates = sortAggregatesByOpHours(numberOfAgs);

      moduleLogger.finest(() -> MessageFormat.format("{0}.initializeRingBuffer() number of priorities {1}", 
          LOG_PREFIX, aggregates.size()));
      initializeRingBuffer(aggregates);

      moduleLogger.finest(() -> MessageFormat.format("{0}.initializeRingBuffer() ring buffer status:", 
          LOG_PREFIX));
      // ringBuffer is non-null here because the enabled check above let the overload assign it.
      ringBuffer.printDebug();
    }

    /* (non-Javadoc)
     * @see javax.baja.sys.BComponent#started()
     */
    @Override
    public void started() throws Exception {
      super.started();

      // Records persisted values so the first change is compared against them instead of the field
      // defaults.
      lastNumberOfAgs = getParNumberOfAgs();
      lastNumberOfAgDemand = getInAgDemand();
    }

    private void initializeRingBuffer(List<Aggregate> priorities) {
      // When disabled, the previous ring buffer instance stays in place.
      if (!getInEnabled()) {
        return;
      }

      // The list order is handed over unchanged. handleMscChanged relies on this by placing a
      // forced aggregate at element 0.
      ringBuffer = new RingBuffer(priorities.toArray(new Aggregate[0]));      
      // Every rebuild, Auto or forced, schedules the cyclic check, so the rotation keeps going.
      setupCheckTimer();
    }

    private List<Aggregate> sortAggregatesByOpHours(int numberOfAgs) {
      List<Aggregate> aggregates = createAggregatesList(numberOfAgs);
              
      // Ascending order puts the aggregate with the fewest hours first. The stream sort is stable,
      // so equal hours keep aggregate-number order.
      return aggregates.stream().sorted(Comparator.comparing(Aggregate::getOperatingHours)).collect(Collectors.toList());
    }

    private List<Aggregate> createAggregatesList(int numberOfAgs)
    {
      List<Aggregate> aggregates;
      if (numberOfAgs >= 1)
      {
        aggregates = new ArrayList<Aggregate>(numberOfAgs - 1);
      }
      else
      {
        aggregates = new ArrayList<Aggregate>();
      }

      for (int i = 1; i <= numberOfAgs; i++)
      { 
        // Slot names exist only for aggregates 1 to 4, so the count must stay in that range or the
        // lookup yields no StatusBoolean.
        BStatusBoolean errorStatus = (BStatusBoolean) get(ERROR_STATUS_SLOT_NAME + i);
        boolean errorStatusValue = errorStatus.getBoolean();
        
        Aggregate aggregate = new Aggregate(i, getTotalOperatingHoursOfAggregate(i), errorStatusValue);
        aggregates.add(aggregate);
      }
      return aggregates;
    }

    private long getTotalOperatingHoursOfAggregate(int aggregateIndex) {
      
      BRelTime operationHoursTime = (BRelTime) get(OPERATING_HOURS_SLOT_NAME + aggregateIndex);
      BRelTime operatingHoursOffsetTime = (BRelTime) get(OPERATING_HOURS_OFFSET_SLOT_NAME + aggregateIndex);

      long operationHours = operationHoursTime.getMillis();
      long operatingHoursOffset = operatingHoursOffsetTime.getMillis();

      // Both values are in milliseconds. A meter of 100 h (360,000,000 ms) plus an offset of 20 h
      // (72,000,000 ms) gives 432,000,000 ms.
      return operationHours + operatingHoursOffset;
    }

    public void changed(Property property, Context context) {
      // Changes arriving before the component runs are ignored. The initial setup happens in
      // atSteadyState.
      if (!isRunning()) {
        return;
      }

      // The license is checked before any input is handled, so an unlicensed component never
      // drives outputs.
      if (!isLicensed()) {
        handleUnlicensed();
        return;
      }

      moduleLogger.finest(() -> MessageFormat.format("{0}.changed() property changed {1}", 
          LOG_PREFIX, property));

      String propertyName = property.getName();
      
      if (property.equals(inEnabled))
      {
        if(!getInEnabled()) {
          disableAggregateOuts();
        } else {
          // apply the current MSC, then select the aggregates
          handleMscChanged();
          // This second selection sees the outputs the MSC pass already set. It changes
          // outChangeOnError only if it switches an output again.
          selectAggregates(BLoadBalancerChangeEnum.onOperationHours);
        }
      }
      else if (property.equals(inMSC))
      {
        handleMscChanged();
      }
      else if (propertyName.contains(ERROR_STATUS_SLOT_NAME))
      {
        handleErrorStatusChanged(propertyName);
      }
      else if (property.equals(inAgDemand))
      { 
        // The cyclic check is only armed while demand is at least 1. The 0→positive transition
        // therefore rebuilds the buffer, which also schedules the check again.
        if(lastNumberOfAgDemand==0 && getInAgDemand()>0) {
          handleMscChanged();
        }
        // Must be stored before selection so the next change compares against this value.
        lastNumberOfAgDemand = getInAgDemand();
        selectAggregates(BLoadBalancerChangeEnum.onOperationHours);
      }
      else if (property.equals(parNumberOfAgs))
      {
        moduleLogger.info(() -> MessageFormat.format("{0}.changed() parNumber {1} number of ags {2}", 
            LOG_PREFIX, propertyName, getParNumberOfAgs()));
        handleParNumberOfAgsChanged();
        // Must follow handleParNumberOfAgsChanged, which reads the old count to know how many
        // slots to reset when the count shrinks.
        lastNumberOfAgs = getParNumberOfAgs();
        // Rebuilds the buffer for the new count. A forced aggregate above the new count falls back
        // to Auto there.
        handleMscChanged();
        selectAggregates(BLoadBalancerChangeEnum.onOperationHours);
      }
    }

    private void handleMscChanged() {
      int mscOrdinal = getMscOrdinal() - 1;
      // Ordinal 1 (Auto) gives 0 here, and Agg1 to Agg4 (ordinals 2 to 5) give aggregate numbers 1
      // to 4. Anything below 1 is treated as Auto.
      if (mscOrdinal >= 1) {
        int numberOfAgs = getParNumberOfAgs();
        List<Aggregate> aggregates = sortAggregatesByOpHours(numberOfAgs);

        Optional<Aggregate> forceAggOptional = aggregates.stream().filter(agg -> agg.getIndex() == mscOrdinal).findFirst();
        // Happens when the forced aggregate is above parNumberOfAgs, for example Agg4 with three
        // aggregates. It returns without rebuilding or selecting in this call.
        if(!forceAggOptional.isPresent()) {
          moduleLogger.finest(() -> MessageFormat.format("{0}.handleMscChanged() Aggregate with index {1} "
              + "was not found, proceeding with auto mode", 
              LOG_PREFIX, mscOrdinal));

          resetMscToAuto();
          return;
        }

        int forcedIndex = aggregates.indexOf(forceAggOptional.get());
        moduleLogger.finest(() -> MessageFormat.format("{0}.handleMscChanged() Ring Buffer before new leading", 
            LOG_PREFIX));
        if (ringBuffer != null) {
          ringBuffer.printDebug();
        }

        // The forced aggregate is moved to the front. The rest keep their ascending
        // operating-hours order behind it.
        Aggregate forcedLeadingAgg = aggregates.get(forcedIndex);
        aggregates.remove(forcedIndex);

        aggregates.add(0, forcedLeadingAgg);
        initializeRingBuffer(aggregates);

        moduleLogger.finest(() -> MessageFormat.format("{0}.handleMscChanged() Ring Buffer after new leading", 
            LOG_PREFIX));
        if (ringBuffer != null) {
          ringBuffer.printDebug();
        }

        selectAggregates(BLoadBalancerChangeEnum.onMsc);
      }
      else
      {
        initializeRingBuffer();
        selectAggregates(BLoadBalancerChangeEnum.onMsc);
      }
    }

    private void resetMscToAuto() {
      BStatusEnum mscEnum = getInMSC();
      BEnumRange enumRange = mscEnum.getEnum().getRange();

      // The slot's current range is kept, so the Auto/AggN labels stay attached to the value.
      setInMSC(new BStatusEnum(BDynamicEnum.make(MSC_AUTO_ORDINAL, enumRange)));        
    }

    private int getMscOrdinal() {
      BStatusEnum mscEnum = getInMSC();
      return mscEnum.getValue().getOrdinal();
    }

    private void handleErrorStatusChanged(String propertyName) {

      if (!getInEnabled()) {
        return;
      }

      // Uses the aggregate number from the slot name, not a position in the ring buffer. The
      // result is -1 if the name cannot be parsed.
      int errorStatusIndex = extractIndexFromName(propertyName, ERROR_STATUS_SLOT_NAME);
      moduleLogger.finest(() -> MessageFormat.format("{0}.handleErrorStatusChanged() extracted index {1} from {2}", 
          LOG_PREFIX, errorStatusIndex, propertyName));

      BStatusBoolean errorStatusBoolean = (BStatusBoolean) get(propertyName);          
      // The buffer's error state is updated in place instead of rebuilding it, so rotation state
      // is kept.
      ringBuffer.updateStatusErrorFor(errorStatusIndex, errorStatusBoolean.getBoolean());

      selectAggregates(BLoadBalancerChangeEnum.onError);        
    }

    private int extractIndexFromName(String propertyName, String stringPortion) 
    {
      // The split pattern is a regex. The slot-name prefixes hold no special characters, so
      // "inErrorStatus3" splits into "" and "3".
      String[] splittedName = propertyName.split(stringPortion);

      try {
        return Integer.parseInt(splittedName[1]);
      } catch (Exception e) {
        moduleLogger.warning(MessageFormat.format("{0}.extractIndexFromName() could not extract index from prop name {1}", 
            LOG_PREFIX, propertyName));
      }
      return -1;
    }

    private void selectAggregates(BLoadBalancerChangeEnum changeEnum)
    {
      if (!getInEnabled()) {
        return;
      }

      moduleLogger.finest(() -> "selectAggregates().Ringbuffer status before selection");
      ringBuffer.printDebug();

      int agDemand = getInAgDemand();
      
      int mscDemanded = getMscOrdinal() - 1;
      if (mscDemanded >= 1)
      {
        // The outputs are not cleared first: updateAggOutsOnRotation writes every non-forced
        // output and compares it against its state before this call, so only a real switch counts.
        // A forced aggregate in error still gets the Leading priority below but stays off. Demand
        // is not reduced, so the full inAgDemand goes to the other aggregates.
        if (!ringBuffer.getAggErrorStatus(mscDemanded))
        {
          set(OUT_SLOT_NAME + mscDemanded, new BStatusBoolean(true));
          // The forced aggregate covers one unit of demand. With inAgDemand 3 and a healthy forced
          // aggregate, two more are requested from the ring buffer.
          agDemand--;
          moduleLogger.finest( () -> MessageFormat.format("AggMSC in no Error: {0}",mscDemanded) );
        }
        else
        {
          set(OUT_SLOT_NAME + mscDemanded, new BStatusBoolean(false));
          moduleLogger.finest( () -> MessageFormat.format("AggMSC in Error: {0}",mscDemanded) );
        }
        set(MessageFormat.format(OUT_PRIORITY_SLOT, mscDemanded), BLoadBalancerPriorityEnum.Leading);

        List<Integer> indexedAggregates = new ArrayList<>();
        // The remaining demand can be zero or negative, for example inAgDemand 0 with a healthy
        // forced aggregate. Then only the forced aggregate runs and the list stays empty.
        if(agDemand>0) {
          List<Aggregate> demandedAggregates = ringBuffer.getDemandedAggregatesExcept(agDemand, mscDemanded);
          indexedAggregates = demandedAggregates.stream().map(Aggregate::getIndex).collect(Collectors.toList());

          // The guard avoids building the joined string when FINEST is off.
          if (moduleLogger.isLoggable(Level.FINEST))
          {
            String additionalAggregates = indexedAggregates.stream().map(String::valueOf).collect(Collectors.joining(","));
            moduleLogger.finest(() -> MessageFormat.format("Additional Aggregates: {0}",additionalAggregates));
          }
        }

        // Passing the forced index makes the loop skip it, so its output and Leading priority set
        // above are not overwritten.
        updateAggOutsOnRotation(changeEnum, indexedAggregates, mscDemanded); 
        ringBuffer.printDebug();
      }
      else
      {
        // Auto mode takes the demand unreduced. Passing -1 means no aggregate number is skipped.
        List<Aggregate> demandedAggregates = ringBuffer.getDemandedAggregates(getInAgDemand());
        List<Integer> indexedAggregates = demandedAggregates.stream().map(Aggregate::getIndex).collect(Collectors.toList());
        
        updateAggOutsOnRotation(changeEnum, indexedAggregates, -1);
      }
    }

    private void updateAggOutsOnRotation(BLoadBalancerChangeEnum changeEnum, List<Integer> indexedAggregates, int mscException)
    {
      int[] currentPrios = ringBuffer.getCurrentPrioritiesOfAggregates();
      boolean changedAggregates=false;

      for (int i = 1; i <= getParNumberOfAgs(); i++)
      {
        if(mscException!=i){
          boolean outSignal = false;
          if (indexedAggregates.contains(i))
          {
            outSignal = true;
          }

          BValue outValue = get(OUT_SLOT_NAME + i);
          // A value that is not a StatusBoolean counts as no switch, but it is still overwritten
          // below.
          if(outValue instanceof BStatusBoolean) {
            BStatusBoolean statusBool = (BStatusBoolean) outValue;
            boolean currentOut = statusBool.getBoolean();
             
            // remember whether this output switches
            boolean changed = currentOut ^ outSignal;
            changedAggregates = changedAggregates | changed;
          }
            // The ring buffer's priority array is indexed by aggregate number 1..n. It must
            // therefore hold at least parNumberOfAgs + 1 entries.
            int outPriority = currentPrios[i] + 1;

          set(OUT_SLOT_NAME + i, new BStatusBoolean(outSignal));
          set(MessageFormat.format(OUT_PRIORITY_SLOT, i), BLoadBalancerPriorityEnum.make(outPriority));
        }
      }//end for
      

      // outChangeOnError is only written when at least one output switched, so it keeps its last
      // value across selections that change nothing. A selection onError sets it true, its OnError
      // state.
      if(changedAggregates) {
        setOutChangeOnError(changeEnum.getOrdinal() == BLoadBalancerChangeEnum.ON_ERROR);
      }
    }
    
    protected void handleUnlicensed()
    {
        // Outputs are cleared before inEnabled is turned off, so they are already off when the
        // inEnabled change is handled.
        disableAggregateOuts();
        setInEnabled(false);
    }
    
    private void handleParNumberOfAgsChanged()
    {
      int numberOfActiveAgs = getParNumberOfAgs();
      int totalAgs;
      if(numberOfActiveAgs >= lastNumberOfAgs)
      {
        totalAgs = numberOfActiveAgs;
      }
      else 
      {
        totalAgs = lastNumberOfAgs;
      }

      moduleLogger.finest(() -> MessageFormat.format("{0}.handleParNumberOfAgsChanged() current number of ags {1} total {2}", 
          LOG_PREFIX, numberOfActiveAgs, totalAgs));

      int counterOfActive=0;
      // The loop runs to the larger of the old and new counts, so aggregates dropped by a smaller
      // count are hidden and reset. counterOfActive equals i - 1, making aggregate i visible
      // exactly when i ≤ the new count.
      for (int i = 1; i <= totalAgs; i++)
      {
        changeVisibilityOfAggregateSlots(i, counterOfActive < numberOfActiveAgs);
        counterOfActive++;
      }
    }

    private void changeVisibilityOfAggregateSlots(int index, boolean visible)
    {
      Slot aggregateOut = getSlot(OUT_SLOT_NAME + index);
      setVisible(aggregateOut, visible);
      
      Slot priorityOut = getSlot(MessageFormat.format(OUT_PRIORITY_SLOT, index));
      setVisible(priorityOut, visible);
      
      Slot operatingHours = getSlot(OPERATING_HOURS_SLOT_NAME + index);
      setVisible(operatingHours, visible);
      
      Slot errorStatus = getSlot(ERROR_STATUS_SLOT_NAME + index);
      setVisible(errorStatus, visible);

      // Hidden aggregates are switched off and their priority reset to none, so no stale demand
      // stays on an unused output.
      if(!visible) {
        set(OUT_SLOT_NAME + index, new BStatusBoolean(false));
        set(MessageFormat.format(OUT_PRIORITY_SLOT, index), BLoadBalancerPriorityEnum.none);
      }
    }
    
    private void setVisible(Slot slot, boolean visible) {
        int currentFlags = getFlags(slot);
        int newFlags;
        // Bit 8 (SUMMARY) shows a slot on the block. It is set only on frozen slots. All slots
        // touched here are frozen properties. A dynamic slot would have the bit cleared whatever
        // the visible argument.
        if (visible && slot.isFrozen()) {
          newFlags = currentFlags | Flags.SUMMARY;
        } else {
          newFlags = currentFlags & (~Flags.SUMMARY);
        }
        
        moduleLogger.finest(() -> MessageFormat.format("{0}.setVisible() slot {1} visible {2} current flags {3} new flags {4}", 
            LOG_PREFIX, slot, visible, currentFlags, newFlags));

        setFlags(slot, newFlags);
    }
    
    private void disableAggregateOuts()
    {
        // Only aggregates up to the current count are cleared. Higher ones were already reset when
        // the count shrank. Priorities are left unchanged.
        for (int i = 1; i <= getParNumberOfAgs(); i++)
        {
          set(OUT_SLOT_NAME + i, new BStatusBoolean(false));
        }
    }

    protected synchronized void setupCheckTimer() {
      // No check is scheduled while nothing is demanded. A pending ticket is then left as it is,
      // not cancelled.
      if(!isRunning() || getInAgDemand() < 1) 
        return;
      
      long interval = getParSwitchTime().getMillis();
        
      moduleLogger.finest(() -> MessageFormat.format("{0}.initCheckTimer() create timer for {1} ms", 
          LOG_PREFIX, interval));

      // Cancelling first keeps at most one pending check, even when several paths rebuild the ring
      // buffer in quick succession.
      if (null != checkTicket)
        checkTicket.cancel();
      
      // The schedule is one-shot. doCyclicCheck re-arms it, which makes the check periodic. The
      // default of 168 h gives 604,800,000 ms between checks.
      checkTicket = Clock.schedule(this, BRelTime.make(interval), cyclicCheck, null);        
    }

    // Invoked by the cyclicCheck action that the ticket fires. When disabled it returns without
    // re-arming, which stops the cycle.
    public void doCyclicCheck()
    {
      if (!getInEnabled()) {
        return;
      }

      for (int i = 1; i <= getParNumberOfAgs(); i++) {
        long operationHours = getTotalOperatingHoursOfAggregate(i);

        // Hours are refreshed from the inputs first, so the rotation works on current meter plus
        // offset values and not on those captured when the buffer was built.
        ringBuffer.updateOperatingHours(i, operationHours);
      }

        
      // This compares the raw ordinal, where 1 is Auto. Elsewhere the code subtracts one to get an
      // aggregate number.
      if (MSC_AUTO_ORDINAL == getMscOrdinal()) {
        // In Auto mode the leading position rotates. In forced mode only the followers rotate, so
        // the forced aggregate keeps the lead. Both are given the outputs that are on before this
        // cycle's selection.
        ringBuffer.rotateLeading(getActiveAggregates());
      } else {
        ringBuffer.rotateFollowing(getActiveAggregates());
      }      

        
      selectAggregates(BLoadBalancerChangeEnum.onOperationHours);
      // Re-arming comes last. If demand has dropped below 1, setupCheckTimer does not schedule
      // again, and rotation stops until demand rises from 0 (see changed()) or the buffer is
      // rebuilt.
      setupCheckTimer();
    }

    // Returns the 1-based numbers of aggregates whose output is currently on. A value that is not
    // a StatusBoolean is treated as off.
    private List<Integer> getActiveAggregates() {
      List<Integer> activeAggregates = new ArrayList<Integer>(getParNumberOfAgs());

      for (int i = 1; i <= getParNumberOfAgs(); i++) {
        BValue outValue = get(OUT_SLOT_NAME + i);
        
        if(outValue instanceof BStatusBoolean) {
          BStatusBoolean statusBool = (BStatusBoolean) outValue;
          boolean currentOut = statusBool.getBoolean();
           
          if(currentOut) {
            activeAggregates.add(i);
          }
        }
      }
    
      return activeAggregates;
    }


}
