package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.sys.Action;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.units.BUnit;

/**
 * Represents a Doublepump Control, which controls two pumps depending on a main setting, error status, and the accumulated operating hours.
 */
@NiagaraType
/*
* @outPump1: Boolean output for pump 1
* @outPump2: Boolean output for pump 2
* @displSelectedPump: Cumulates outPump1 and outPump2. States which pump is selected, or none.
* @parHysteresis: Hysteresis for the difference between operating hours in hours.
* @inMSC: Main Setting for the operating mode. Can be set to one of the pumps or to none. In Auto mode the pump is chosen based on the accumulated operating hours.
* @inEnabled: Enables the Function. If disabled, both pumps are off.
* @inErrorStatusPump1: Error Status of pump 1
* @inErrorStatusPump2: Error Status of pump 2
* @inOperatingHoursPump1: Operating Hours of Pump 1 
* @inOperatingHoursPump2: Operating Hours of pump 2
*/
@NiagaraProperties
(
	{
		// Outputs, inMSC and both error inputs are TRANSIENT, so they are not saved: after a
		// restart the outputs are off, inMSC is Auto and both errors are Normal until they are
		// recomputed or relinked. inEnabled, parHysteresis and the operating hours are saved.
		@NiagaraProperty(name = "outPump1", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", facets = {@Facet(name="BFacets.FALSE_TEXT",value="\"Off\""), @Facet(name="BFacets.TRUE_TEXT",value="\"On\"")}, flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "outPump2", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", facets = {@Facet(name="BFacets.FALSE_TEXT",value="\"Off\""), @Facet(name="BFacets.TRUE_TEXT",value="\"On\"")}, flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "displSelectedPump", type = "baja:StatusEnum", defaultValue = "new BStatusEnum(BDynamicEnum.make(2))", facets = @Facet(name = "BFacets.RANGE", value="BEnumRange.make(new String[] {\"Pump$201\", \"Pump$202\", \"None\"})"), flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "parHysteresis", type = "int", defaultValue = "10", facets = @Facet(name="BFacets.UNITS",value="BUnit.getUnit(\"hour\")") ),
		@NiagaraProperty(name = "inMSC", type = "baja:StatusEnum", defaultValue = "new BStatusEnum(BDynamicEnum.make(3))", facets = @Facet(name = "BFacets.RANGE", value="BEnumRange.make(new String[] {\"Aus\", \"Pump$201\", \"Pump$202\", \"Auto\"})"), flags = Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "inEnabled", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", facets = {@Facet(name="BFacets.FALSE_TEXT",value="\"Off\""), @Facet(name="BFacets.TRUE_TEXT",value="\"On\"")}, flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inErrorStatusPump1", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", facets = {@Facet(name="BFacets.FALSE_TEXT",value="\"Normal\""), @Facet(name="BFacets.TRUE_TEXT",value="\"Error\"")}, flags = Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "inOperatingHoursPump1", type = "baja:RelTime", defaultValue = "BRelTime.make(0L)", flags = Flags.SUMMARY),
		@NiagaraProperty(name = "inErrorStatusPump2", type = "baja:StatusBoolean", defaultValue = "new BStatusBoolean(false)", facets = {@Facet(name="BFacets.FALSE_TEXT",value="\"Normal\""), @Facet(name="BFacets.TRUE_TEXT",value="\"Error\"")}, flags = Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "inOperatingHoursPump2", type = "baja:RelTime", defaultValue = "BRelTime.make(0L)", flags = Flags.SUMMARY)
	}
)
@NiagaraAction(
name   = "refresh",
flags  = Flags.HIDDEN 
)

public class BOasDoublePumpControl extends BOasBaseFunction{
	/*-
	 Type Definitions BEGIN
	 -*/ 
	
	/*+ ------------------------------------------------------------
	    BEGIN outPump1
	    ------------------------------------------------------------ */
	
	/**
	 * Boolean output for pump 1
	 */
	public static final Property outPump1 =	newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,new BStatusBoolean(false),
		BFacets.make( BFacets.make("falseText","Off"), BFacets.make("trueText","On") ));	
	/**
	 * Get the outPump1 property.
	 * Boolean output for pump 1
	 */
	public BStatusBoolean getOutPump1(){return (BStatusBoolean)get(outPump1);}
	
	/**
	 * Set the outPump1 property.
	 * Boolean output for pump 1
	 */
	public void setOutPump1(BStatusBoolean v){set(outPump1,v,null);}
	/*+ ------------------------------------------------------------
	    END outPump1
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN outPump2
	    ------------------------------------------------------------ */
	
	/**
	 * Boolean output for pump 2
	 */
	public static final Property outPump2 =	newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,new BStatusBoolean(false),
		BFacets.make( BFacets.make("falseText","Off"), BFacets.make("trueText","On") ));	
	/**
	 * Get the outPump2 property.
	 * Boolean output for pump 2
	 */
	public BStatusBoolean getOutPump2(){return (BStatusBoolean)get(outPump2);}
	
	/**
	 * Set the outPump2 property.
	 * Boolean output for pump 2
	 */
	public void setOutPump2(BStatusBoolean v){set(outPump2,v,null);}
	/*+ ------------------------------------------------------------
	    END outPump2
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN displSelectedPump
	    ------------------------------------------------------------ */
	
	/**
	 * Cumulates outPump1 and outPump2. States which pump is selected, or none.
	 */
	public static final Property displSelectedPump =	newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,new BStatusEnum(BDynamicEnum.make(2)),
		BFacets.make("range",BEnumRange.make(new String[] {"Pump$201", "Pump$202", "None"})));	
	/**
	 * Get the displSelectedPump property.
	 * Cumulates outPump1 and outPump2. States which pump is selected, or none.
	 */
	public BStatusEnum getDisplSelectedPump(){return (BStatusEnum)get(displSelectedPump);}
	
	/**
	 * Set the displSelectedPump property.
	 * Cumulates outPump1 and outPump2. States which pump is selected, or none.
	 */
	public void setDisplSelectedPump(BStatusEnum v){set(displSelectedPump,v,null);}
	/*+ ------------------------------------------------------------
	    END displSelectedPump
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN parHysteresis
	    ------------------------------------------------------------ */
	
	/**
	 * Hysteresis for the difference between operating hours in hours.
	 */
	public static final Property parHysteresis =	newProperty(0,10,	
		BFacets.make(BFacets.UNITS,BUnit.getUnit("hour")));	
	/**
	 * Get the parHysteresis property.
	 * Hysteresis for the difference between operating hours in hours.
	 */
	public int getParHysteresis(){return getInt(parHysteresis);}
	
	/**
	 * Set the parHysteresis property.
	 * Hysteresis for the difference between operating hours in hours.
	 */
	public void setParHysteresis(int v){setInt(parHysteresis,v,null);}
	/*+ ------------------------------------------------------------
	    END parHysteresis
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inMSC
	    ------------------------------------------------------------ */
	
	/**
	 * Main Setting for the operating mode. Can be set to one of the pumps or to none. In Auto mode the pump is chosen based on the accumulated operating hours.
	 */
	public static final Property inMSC =	newProperty(Flags.TRANSIENT | Flags.SUMMARY,new BStatusEnum(BDynamicEnum.make(3)),
		BFacets.make("range",BEnumRange.make(new String[] {"Aus", "Pump$201", "Pump$202", "Auto"})));	
	/**
	 * Get the inMSC property.
	 * Main Setting for the operating mode. Can be set to one of the pumps or to none. In Auto mode the pump is chosen based on the accumulated operating hours.
	 */
	public BStatusEnum getInMSC(){return (BStatusEnum)get(inMSC);}
	
	/**
	 * Set the inMSC property.
	 * Main Setting for the operating mode. Can be set to one of the pumps or to none. In Auto mode the pump is chosen based on the accumulated operating hours.
	 */
	public void setInMSC(BStatusEnum v){set(inMSC,v,null);}
	/*+ ------------------------------------------------------------
	    END inMSC
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inEnabled
	    ------------------------------------------------------------ */
	
	/**
	 * Enables the Function. If disabled, both pumps are off.
	 */
	public static final Property inEnabled =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),
		BFacets.make( BFacets.make("falseText","Off"), BFacets.make("trueText","On") ));	
	/**
	 * Get the inEnabled property.
	 * Enables the Function. If disabled, both pumps are off.
	 */
	public BStatusBoolean getInEnabled(){return (BStatusBoolean)get(inEnabled);}
	
	/**
	 * Set the inEnabled property.
	 * Enables the Function. If disabled, both pumps are off.
	 */
	public void setInEnabled(BStatusBoolean v){set(inEnabled,v,null);}
	/*+ ------------------------------------------------------------
	    END inEnabled
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inErrorStatusPump1
	    ------------------------------------------------------------ */
	
	/**
	 * Error Status of pump 1
	 */
	public static final Property inErrorStatusPump1 =	newProperty(Flags.TRANSIENT | Flags.SUMMARY,new BStatusBoolean(false),
		BFacets.make( BFacets.make("falseText","Normal"), BFacets.make("trueText","Error") ));	
	/**
	 * Get the inErrorStatusPump1 property.
	 * Error Status of pump 1
	 */
	public BStatusBoolean getInErrorStatusPump1(){return (BStatusBoolean)get(inErrorStatusPump1);}
	
	/**
	 * Set the inErrorStatusPump1 property.
	 * Error Status of pump 1
	 */
	public void setInErrorStatusPump1(BStatusBoolean v){set(inErrorStatusPump1,v,null);}
	/*+ ------------------------------------------------------------
	    END inErrorStatusPump1
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inOperatingHoursPump1
	    ------------------------------------------------------------ */
	
	/**
	 * Operating Hours of Pump 1 
	 */
	public static final Property inOperatingHoursPump1 = newProperty(Flags.SUMMARY,BRelTime.make(0L),null);	
	/**
	 * Get the inOperatingHoursPump1 property.
	 * Operating Hours of Pump 1 
	 */
	public BRelTime getInOperatingHoursPump1(){return (BRelTime)get(inOperatingHoursPump1);}
	
	/**
	 * Set the inOperatingHoursPump1 property.
	 * Operating Hours of Pump 1 
	 */
	public void setInOperatingHoursPump1(BRelTime v){set(inOperatingHoursPump1,v,null);}
	/*+ ------------------------------------------------------------
	    END inOperatingHoursPump1
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inErrorStatusPump2
	    ------------------------------------------------------------ */
	
	/**
	 * Error Status of pump 2
	 */
	public static final Property inErrorStatusPump2 =	newProperty(Flags.TRANSIENT | Flags.SUMMARY,new BStatusBoolean(false),
		BFacets.make( BFacets.make("falseText","Normal"), BFacets.make("trueText","Error") ));	
	/**
	 * Get the inErrorStatusPump2 property.
	 * Error Status of pump 2
	 */
	public BStatusBoolean getInErrorStatusPump2(){return (BStatusBoolean)get(inErrorStatusPump2);}
	
	/**
	 * Set the inErrorStatusPump2 property.
	 * Error Status of pump 2
	 */
	public void setInErrorStatusPump2(BStatusBoolean v){set(inErrorStatusPump2,v,null);}
	/*+ ------------------------------------------------------------
	    END inErrorStatusPump2
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inOperatingHoursPump2
	    ------------------------------------------------------------ */
	
	/**
	 * Operating Hours of pump 2
	 */
	public static final Property inOperatingHoursPump2 = newProperty(Flags.SUMMARY,BRelTime.make(0L),null);	
	/**
	 * Get the inOperatingHoursPump2 property.
	 * Operating Hours of pump 2
	 */
	public BRelTime getInOperatingHoursPump2(){return (BRelTime)get(inOperatingHoursPump2);}
	
	/**
	 * Set the inOperatingHoursPump2 property.
	 * Operating Hours of pump 2
	 */
	public void setInOperatingHoursPump2(BRelTime v){set(inOperatingHoursPump2,v,null);}
	/*+ ------------------------------------------------------------
	    END inOperatingHoursPump2
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN refresh
	    ------------------------------------------------------------ */
	
	/**
	 * Refresh.
	 */
	public static final Action refresh = newAction(Flags.HIDDEN,null);	
	/**
	 * Invoke the refresh Action.
	 * Refresh.
	 */
	public void refresh(){invoke(refresh,null,null);}
	/*+ ------------------------------------------------------------
	    END refresh
	    ------------------------------------------------------------ */
	
	/*-
	 Type Definitions END
	 -*/

 	/**
	 * @return the Type.
	 */
 	public Type getType() { return TYPE; } public static final Type TYPE = Sys.loadType(BOasDoublePumpControl.class);
 	
	/*-
     Java Variable Definitions BEGIN
     -*/
	
	private static final int PUMP1_ID= 0; 	// 0 is the same as the ordinal of Pump 1 in displSelectedPump
	// These IDs are also stored in autoSelectedPump and passed to BDynamicEnum.make for
	// displSelectedPump. The displSelectedPump range must therefore keep the order Pump 1, Pump 2,
	// None.
	private static final int PUMP2_ID= 1; 	// 1 is the same as the ordinal of Pump 2 in displSelectedPump
	private static final int NO_PUMP_SELECTED = 2;  // 2 is the same as the ordinal of None in displSelectedPump
	// Used twice: it turns parHysteresis hours into minutes, and in started() it gives 60 * 1000
	// ms, a refresh period of one minute.
	private static final long HOUR_MINUTE_CONVERSION = 60; // Convert hours to minutes
	
	// This is a plain field, not a property, so it is lost on restart and starts as
	// NO_PUMP_SELECTED. selectPump() treats that value like Pump 1 until doRefresh() finds an hour
	// difference of at least the hysteresis.
	private int autoSelectedPump = NO_PUMP_SELECTED;
	// Kept so that stopped() can cancel the periodic refresh.
	private Clock.Ticket ticket;
	
	/*-
     Java Variable Definitions END
     -*/
	
	/**
	 * Executed once when component starts. Schedules the periodic refresh, handles the selected Pump and refreshes.
	 */
	public void started() throws Exception{ // component started
		super.started();
		// A ticket that is still live is reused, so only one periodic schedule is kept.
		if( null == ticket || ticket.isExpired() ){
			// Invokes the hidden refresh action every 60 000 ms, which runs doRefresh(). A changed
			// parHysteresis, which changed() does not react to, is therefore picked up within a
			// minute.
			ticket = Clock.schedulePeriodically(this, BRelTime.make(HOUR_MINUTE_CONVERSION*1000), refresh, null);
		}
		// The outputs are set from the current inputs first. doRefresh() may then change
		// autoSelectedPump and apply the outputs again.
		handlePumps();
		doRefresh();
	}
	
	/**
	 * Executed once when component stops.
	 */
	public void stopped() throws Exception { // component stopped
		// Stops the periodic refresh scheduled in started().
		if( ticket != null ){
			ticket.cancel();
		}
	}
	
	/**
	 * Executed each time a property changes. Handles the selected Pump and refreshes.
	 * 
	 * @param property the property that changed.
	 * @param context  the context provided.
	 */
	 public void changed(Property property, Context context)
	 {
		 // Property events that arrive before the component runs are ignored; started() does the
		 // first evaluation.
		 if(!isRunning()) return;
		 
		 // When unlicensed, the pumps are forced off and nothing else is evaluated.
		 if( !isLicensed() ){
			 handleUnlicensed();
			 return;
		 }
		 // Only inputs trigger a recalculation. The output writes made below raise changed() again
		 // but are not in this list, so there is no recursion. parHysteresis is not listed either
		 // and takes effect at the next periodic refresh.
		 if( property.equals(inMSC) || property.equals(inEnabled) || property.equals(inErrorStatusPump1) || property.equals(inErrorStatusPump2)
				 || property.equals(inOperatingHoursPump1) || property.equals(inOperatingHoursPump2) ){
			 // The order matters. handlePumps() applies the current selection. doRefresh() then
			 // checks the hours and, if the hysteresis is reached, reselects and calls
			 // handlePumps() again.
			 handlePumps();
			 doRefresh();
		 }
		 
	 }
	 
	 // Both pump outputs are off with null status, and the selection shows None.
	 protected void handleUnlicensed() {
		 	setOutPump1(new BStatusBoolean(false, BStatus.nullStatus));
			setOutPump2(new BStatusBoolean(false, BStatus.nullStatus));
			setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(NO_PUMP_SELECTED)));
	 }
	 
	 /**************************************************************
	  *  Calculations 
	  ***************************************************************/
	 
	 /**
	  * Pumps are selected depending on MSC, pump error status, and operating hours. 
	  */
	 private void handlePumps(){
		 
		 // This check comes before inMSC, so disabling the function or an error on both pumps
		 // stops both pumps even in the manual modes. Only getValue() is read; the status of these
		 // inputs is not considered.
		 if( !getInEnabled().getValue() || areBothPumpsInError() ){ // No pump runs if disabled or both pumps are in Error
			 setOutPump1(new BStatusBoolean(false));
			 setOutPump2(new BStatusBoolean(false));
			 setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(NO_PUMP_SELECTED)));
			 return;
		 }
		 
		 // inMSC ordinals: 0 = Aus, 1 = Pump 1, 2 = Pump 2, 3 = Auto
		 switch(getInMSC().getValue().getOrdinal()){
		 
		 	// The manual modes do not look at a single pump's error. Only the both-in-error check
		 	// above stops them.
		 	case 1:
		 		setOutPump1(new BStatusBoolean(true));
		 		setOutPump2(new BStatusBoolean(false));
		 		setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP1_ID)));
		 		break;
		 	case 2:
		 		setOutPump1(new BStatusBoolean(false));
		 		setOutPump2(new BStatusBoolean(true));
		 		setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP2_ID)));
		 		break;
		 	case 0:
		 		setOutPump1(new BStatusBoolean(false));
		 		setOutPump2(new BStatusBoolean(false));
		 		setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(NO_PUMP_SELECTED)));
		 		break;
		 	// Auto (ordinal 3), and any ordinal outside 0..3, is handled by selectPump().
		 	default:
		 		selectPump();
		 		break;
		 }
	 }
	 
	 /**
	  * Selects Pump that runs in the Auto Mode.
	  */
	 private void selectPump(){
		 boolean errorStatusPump1 = getInErrorStatusPump1().getValue();
		 boolean errorStatusPump2 = getInErrorStatusPump2().getValue();
		 // The preference comes from the last hysteresis decision made in doRefresh(), not from
		 // the current hours.
		 int selectedPump = autoSelectedPump;
		 
		 // NO_PUMP_SELECTED remains only while doRefresh() has not yet made a choice, for example
		 // after a start with equal hours or with a difference below the hysteresis.
		 if(PUMP1_ID == selectedPump || NO_PUMP_SELECTED == selectedPump){ // prefer Pump1, also when none is selected yet
			 // If the preferred pump is in error, the other one runs. handlePumps() returns early
			 // when both are in error, so one of these two branches always applies.
			 if( !errorStatusPump1 ){ // no error
				 setOutPump1(new BStatusBoolean(true));
				 setOutPump2(new BStatusBoolean(false));
				 setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP1_ID)));
			 }
			 else if( !errorStatusPump2 ){
				 setOutPump1(new BStatusBoolean(false));
				 setOutPump2(new BStatusBoolean(true));
				 setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP2_ID)));
			 }
			 
		 }
		 else if( PUMP2_ID == selectedPump ){ // prefer Pump2 
			 // This mirrors the branch above with Pump 2 preferred and Pump 1 as the fallback.
			 if( !errorStatusPump2 ) // pump error status
			 {
				setOutPump1(new BStatusBoolean(false));
		 		setOutPump2(new BStatusBoolean(true));
		 		setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP2_ID)));
			 }
			 else if( !errorStatusPump1 ){
				 setOutPump1(new BStatusBoolean(true));
				 setOutPump2(new BStatusBoolean(false));
				 setDisplSelectedPump(new BStatusEnum(BDynamicEnum.make(PUMP1_ID)));
			 }
		 }
		 
	 }
	 
	 /**
	  * Checks if both Pumps are in Error and return true if both are
	  */
	 private boolean areBothPumpsInError(){
		 if( getInErrorStatusPump1().getValue() && getInErrorStatusPump2().getValue() ){
			 return true;
		 }
		 return false;
	 }
		 
	 /**
	  * Selects the pump with lower total number of operating hours once the difference reaches the hysteresis
	  */
	 public void doRefresh() {
		 
		 long operatingHoursPump1;
		 long operatingHoursPump2;
		 long delta;
		 long hysteresis; // Hysteresis in minutes
		 
		 // Both counters are compared in minutes, so the hysteresis works at minute resolution.
		 operatingHoursPump1 = getInOperatingHoursPump1().getMinutes();
		 operatingHoursPump2 = getInOperatingHoursPump2().getMinutes();
		 
		 // Example: pump 1 at 1210 h (72600 min) and pump 2 at 1200 h (72000 min) give a delta of
		 // 600. With parHysteresis 10 (600 min), Pump 2 is selected.
		 delta = Math.abs(operatingHoursPump1 - operatingHoursPump2);
		 hysteresis = (getParHysteresis() * HOUR_MINUTE_CONVERSION);
		 
		 // Below the hysteresis the previous choice stands. The running pump can overtake the
		 // other by up to parHysteresis hours before the other takes over, which stops the pumps
		 // from swapping on every refresh. With parHysteresis 0, any difference switches.
		 if( delta >= hysteresis ){
			 // Equal hours reach this point only when parHysteresis is 0 or less, and they leave
			 // autoSelectedPump unchanged.
			 if( operatingHoursPump1 > operatingHoursPump2 ){
				 autoSelectedPump = PUMP2_ID; // Pump 1 has more operating hours
			 } 
			 else if( operatingHoursPump1 < operatingHoursPump2 )
			 {
				 autoSelectedPump = PUMP1_ID; // Pump 2 has more operating hours
			 }
			 // The outputs are applied again only when the threshold is reached; otherwise a
			 // refresh leaves them as they are.
			 handlePumps();
		 }
	 }

}
