/*
 * Reduces twelve boolean inputs to a single plant mode, using a fixed priority order. Each change
 * to one of the watched inputs, while the component is running and licensed, triggers calculate().
 * It tests the inputs from highest to lowest priority, and the first one that is true decides the
 * mode. setPlantModeEnum() then writes that mode to out and its BACnet form to outConvertedEnum
 * together. If no input is true, both outputs get the DEFAULT mode. Without a license, both
 * outputs are cleared and no mode is computed.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;
import com.branonor.basic.functions.enums.BOasPlantModeBacnet;
import com.branonor.basic.functions.enums.BPlantModeEnum;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Context;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 *  The plantmode is based on multiple input points. The function encodes
 *  this information in one state value, that is giving the correct plantmode
 *  according to their priority.
 * 
 * 
 * @inputs (by priority)
 * 			1: inFeuerueberwachung
 * 			2: inLuefterstoerung
 * 			3: inFrostschutzueberwachung
 * 			4: inElektromaxAbschaltung
 * 			5: inAussetzberieb
 * 			6: inAusverzoegerungNachBefeuchten
 * 			7: inAus
 * 			8: inBetriebszeitverlaengerung
 * 			9: inBelegungszeit
 * 			10: inNachtkuehlbetrieb
 * 			11: inNachtstuetzbetrieb
 * 			12: inOptimumStart
 * 
 * @outputs:
 * 			@out:PlantModeEnum value based on inputs.
 * 			@outConvertedEnum:PlantModeEnum from BPlantModeEnum as BOasPlantModeBacnet
 *
 */
@NiagaraType

@NiagaraProperties
(
	{
		// Neither output is written directly by the logic below; both go through
		// setPlantModeEnum(), so out and outConvertedEnum always describe the same mode. Being
		// READONLY and TRANSIENT, they cannot be edited by users and are not saved with the
		// station.
		@NiagaraProperty(name = "outConvertedEnum", type = "OasBasicFunctions:OasPlantModeBacnet", defaultValue = "BOasPlantModeBacnet.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY ),
		@NiagaraProperty(name = "out", type = "OasBasicFunctions:PlantModeEnum", defaultValue = "BPlantModeEnum.DEFAULT", flags = Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY),
		@NiagaraProperty(name = "inAus", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inOptimumStart", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inNachtstuetzbetrieb", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inNachtkuehlbetrieb", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inBelegungszeit", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inBetriebszeitverlaengerung", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inAusverzoegerungNachBefeuchten", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inAussetzberieb", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inElektromaxAbschaltung", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inFrostschutzueberwachung", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inLuefterstoerung", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY ),
		@NiagaraProperty(name = "inFeuerueberwachung", type = "BStatusBoolean", defaultValue = "new BStatusBoolean(false)", flags = Flags.SUMMARY )
	}
)

public class BOasEncodePlantMode extends BOasBaseFunction{
	/*+ ------------------------------------------------------------
	    BEGIN outConvertedEnum
	    ------------------------------------------------------------ */
	
	/**
	 * PlantModeEnum from BPlantModeEnum as BOasPlantModeBacnet
	 */
	public static final Property outConvertedEnum =	newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,BOasPlantModeBacnet.DEFAULT,		null);	
	/**
	 * Get the outConvertedEnum property.
	 * PlantModeEnum from BPlantModeEnum as BOasPlantModeBacnet
	 */
	public BOasPlantModeBacnet getOutConvertedEnum(){return (BOasPlantModeBacnet)get(outConvertedEnum);}
	
	/**
	 * Set the outConvertedEnum property.
	 * PlantModeEnum from BPlantModeEnum as BOasPlantModeBacnet
	 */
	public void setOutConvertedEnum(BOasPlantModeBacnet v){set(outConvertedEnum,v,null);}
	/*+ ------------------------------------------------------------
	    END outConvertedEnum
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN out
	    ------------------------------------------------------------ */
	
	public static final Property out =	newProperty(Flags.READONLY | Flags.TRANSIENT | Flags.SUMMARY,BPlantModeEnum.DEFAULT,		null);	
	/**
	 * Get the out property.
	 */
	public BPlantModeEnum getOut(){return (BPlantModeEnum)get(out);}
	
	/**
	 * Set the out property.
	 */
	public void setOut(BPlantModeEnum v){set(out,v,null);}
	/*+ ------------------------------------------------------------
	    END out
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inAus
	    ------------------------------------------------------------ */
	
	/**
	 * Aus
	 */
	public static final Property inAus =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inAus property.
	 * Aus
	 */
	public BStatusBoolean getInAus(){return (BStatusBoolean)get(inAus);}
	
	/**
	 * Set the inAus property.
	 * Aus
	 */
	public void setInAus(BStatusBoolean v){set(inAus,v,null);}
	/*+ ------------------------------------------------------------
	    END inAus
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inOptimumStart
	    ------------------------------------------------------------ */
	
	/**
	 * OptimumStart
	 */
	public static final Property inOptimumStart =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inOptimumStart property.
	 * OptimumStart
	 */
	public BStatusBoolean getInOptimumStart(){return (BStatusBoolean)get(inOptimumStart);}
	
	/**
	 * Set the inOptimumStart property.
	 * OptimumStart
	 */
	public void setInOptimumStart(BStatusBoolean v){set(inOptimumStart,v,null);}
	/*+ ------------------------------------------------------------
	    END inOptimumStart
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inNachtstuetzbetrieb
	    ------------------------------------------------------------ */
	
	/**
	 * Nachtstuetzbetrieb
	 */
	public static final Property inNachtstuetzbetrieb =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inNachtstuetzbetrieb property.
	 * Nachtstuetzbetrieb
	 */
	public BStatusBoolean getInNachtstuetzbetrieb(){return (BStatusBoolean)get(inNachtstuetzbetrieb);}
	
	/**
	 * Set the inNachtstuetzbetrieb property.
	 * Nachtstuetzbetrieb
	 */
	public void setInNachtstuetzbetrieb(BStatusBoolean v){set(inNachtstuetzbetrieb,v,null);}
	/*+ ------------------------------------------------------------
	    END inNachtstuetzbetrieb
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inNachtkuehlbetrieb
	    ------------------------------------------------------------ */
	
	/**
	 * Nachtkuehlbetrieb
	 */
	public static final Property inNachtkuehlbetrieb =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inNachtkuehlbetrieb property.
	 * Nachtkuehlbetrieb
	 */
	public BStatusBoolean getInNachtkuehlbetrieb(){return (BStatusBoolean)get(inNachtkuehlbetrieb);}
	
	/**
	 * Set the inNachtkuehlbetrieb property.
	 * Nachtkuehlbetrieb
	 */
	public void setInNachtkuehlbetrieb(BStatusBoolean v){set(inNachtkuehlbetrieb,v,null);}
	/*+ ------------------------------------------------------------
	    END inNachtkuehlbetrieb
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inBelegungszeit
	    ------------------------------------------------------------ */
	
	/**
	 * Belegungszeit
	 */
	public static final Property inBelegungszeit =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inBelegungszeit property.
	 * Belegungszeit
	 */
	public BStatusBoolean getInBelegungszeit(){return (BStatusBoolean)get(inBelegungszeit);}
	
	/**
	 * Set the inBelegungszeit property.
	 * Belegungszeit
	 */
	public void setInBelegungszeit(BStatusBoolean v){set(inBelegungszeit,v,null);}
	/*+ ------------------------------------------------------------
	    END inBelegungszeit
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inBetriebszeitverlaengerung
	    ------------------------------------------------------------ */
	
	/**
	 * Betriebszeitverlaengerung
	 */
	public static final Property inBetriebszeitverlaengerung =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inBetriebszeitverlaengerung property.
	 * Betriebszeitverlaengerung
	 */
	public BStatusBoolean getInBetriebszeitverlaengerung(){return (BStatusBoolean)get(inBetriebszeitverlaengerung);}
	
	/**
	 * Set the inBetriebszeitverlaengerung property.
	 * Betriebszeitverlaengerung
	 */
	public void setInBetriebszeitverlaengerung(BStatusBoolean v){set(inBetriebszeitverlaengerung,v,null);}
	/*+ ------------------------------------------------------------
	    END inBetriebszeitverlaengerung
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inAusverzoegerungNachBefeuchten
	    ------------------------------------------------------------ */
	
	/**
	 * AusverzoegerungNachBefeuchten
	 */
	public static final Property inAusverzoegerungNachBefeuchten =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inAusverzoegerungNachBefeuchten property.
	 * AusverzoegerungNachBefeuchten
	 */
	public BStatusBoolean getInAusverzoegerungNachBefeuchten(){return (BStatusBoolean)get(inAusverzoegerungNachBefeuchten);}
	
	/**
	 * Set the inAusverzoegerungNachBefeuchten property.
	 * AusverzoegerungNachBefeuchten
	 */
	public void setInAusverzoegerungNachBefeuchten(BStatusBoolean v){set(inAusverzoegerungNachBefeuchten,v,null);}
	/*+ ------------------------------------------------------------
	    END inAusverzoegerungNachBefeuchten
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inAussetzberieb
	    ------------------------------------------------------------ */
	
	/**
	 * Aussetzberieb
	 */
	public static final Property inAussetzberieb =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inAussetzberieb property.
	 * Aussetzberieb
	 */
	public BStatusBoolean getInAussetzberieb(){return (BStatusBoolean)get(inAussetzberieb);}
	
	/**
	 * Set the inAussetzberieb property.
	 * Aussetzberieb
	 */
	public void setInAussetzberieb(BStatusBoolean v){set(inAussetzberieb,v,null);}
	/*+ ------------------------------------------------------------
	    END inAussetzberieb
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inElektromaxAbschaltung
	    ------------------------------------------------------------ */
	
	/**
	 * ElektromaxAbschaltung
	 */
	public static final Property inElektromaxAbschaltung =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inElektromaxAbschaltung property.
	 * ElektromaxAbschaltung
	 */
	public BStatusBoolean getInElektromaxAbschaltung(){return (BStatusBoolean)get(inElektromaxAbschaltung);}
	
	/**
	 * Set the inElektromaxAbschaltung property.
	 * ElektromaxAbschaltung
	 */
	public void setInElektromaxAbschaltung(BStatusBoolean v){set(inElektromaxAbschaltung,v,null);}
	/*+ ------------------------------------------------------------
	    END inElektromaxAbschaltung
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inFrostschutzueberwachung
	    ------------------------------------------------------------ */
	
	/**
	 * Frostschutzueberwachung
	 */
	public static final Property inFrostschutzueberwachung =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inFrostschutzueberwachung property.
	 * Frostschutzueberwachung
	 */
	public BStatusBoolean getInFrostschutzueberwachung(){return (BStatusBoolean)get(inFrostschutzueberwachung);}
	
	/**
	 * Set the inFrostschutzueberwachung property.
	 * Frostschutzueberwachung
	 */
	public void setInFrostschutzueberwachung(BStatusBoolean v){set(inFrostschutzueberwachung,v,null);}
	/*+ ------------------------------------------------------------
	    END inFrostschutzueberwachung
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inLuefterstoerung
	    ------------------------------------------------------------ */
	
	/**
	 * Lüefterstoerung
	 */
	public static final Property inLuefterstoerung =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inLuefterstoerung property.
	 * Lüefterstoerung
	 */
	public BStatusBoolean getInLuefterstoerung(){return (BStatusBoolean)get(inLuefterstoerung);}
	
	/**
	 * Set the inLuefterstoerung property.
	 * Lüefterstoerung
	 */
	public void setInLuefterstoerung(BStatusBoolean v){set(inLuefterstoerung,v,null);}
	/*+ ------------------------------------------------------------
	    END inLuefterstoerung
	    ------------------------------------------------------------ */
	
	/*+ ------------------------------------------------------------
	    BEGIN inFeuerueberwachung
	    ------------------------------------------------------------ */
	
	/**
	 * Feuerueberwachung
	 */
	public static final Property inFeuerueberwachung =	newProperty(Flags.SUMMARY,new BStatusBoolean(false),		null);	
	/**
	 * Get the inFeuerueberwachung property.
	 * Feuerueberwachung
	 */
	public BStatusBoolean getInFeuerueberwachung(){return (BStatusBoolean)get(inFeuerueberwachung);}
	
	/**
	 * Set the inFeuerueberwachung property.
	 * Feuerueberwachung
	 */
	public void setInFeuerueberwachung(BStatusBoolean v){set(inFeuerueberwachung,v,null);}
	/*+ ------------------------------------------------------------
	    END inFeuerueberwachung
	    ------------------------------------------------------------ */
	
	

	/**
	 * @return the Type.
	 */
 	public Type getType() { return TYPE; } public static final Type TYPE = Sys.loadType(BOasEncodePlantMode.class);
 	
 	/**
 	 * Executed each time a property changes and recalculates the output
 	 * @param property the property that changed.
	 * @param context  the context provided.
 	 */
 	public void changed(Property property, Context context)
 	{
 		
 		// Ignores property changes while the component is not running, such as values being set
 		// before it starts, so no mode is computed from partly set inputs.
 		if(!isRunning()) return;
 		
 		// The license check comes before the input test, so an unlicensed component never produces
 		// a plant mode, whichever property changed.
 		if(!isLicensed()){
 			handleUnlicensed();
 			// The early return skips calculate(), which would otherwise overwrite the cleared
 			// outputs with a real mode.
 			return;
 		}
 		
 		// Only the twelve inputs trigger a recalculation. The outputs that calculate() and
 		// handleUnlicensed() write are not in this test, so writing them fires changed() again but
 		// ends here without recursing.
 		if(property.equals(inAus) || property.equals(inAussetzberieb) || property.equals(inFeuerueberwachung)
				|| property.equals(inBelegungszeit) || property.equals(inFrostschutzueberwachung)
				|| property.equals(inAusverzoegerungNachBefeuchten) || property.equals(inNachtstuetzbetrieb)
				|| property.equals(inElektromaxAbschaltung) || property.equals(inNachtkuehlbetrieb)
				|| property.equals(inLuefterstoerung) || property.equals(inOptimumStart)
				|| property.equals(inBetriebszeitverlaengerung)){
 			// Recomputes from all twelve inputs, not just the one that changed, so the result
 			// depends only on the current input values and not on the order in which they changed.
 			calculate();
 		}
 	}
 	
 	// Keeps the two outputs in step: the enum and its BACnet conversion are always written as a
 	// pair. The value must be non-null, because convertToBacnet() is called on it. Every caller in
 	// calculate() passes a constant.
 	private void setPlantModeEnum(BPlantModeEnum value) {
		setOut(value);
		// Written after out, so for a short moment between the two set calls out already shows the
		// new mode while outConvertedEnum still shows the old one.
		setOutConvertedEnum(value.convertToBacnet());
	}
 	
 	/**
 	 *  Calculates the output. The active input with the highest priority
 	 *  determines the plantmode, all others are ignored.
 	 */


	public void calculate() {
		// The order of these else-if branches is the priority, and it matches the list in the
		// class comment. For example, with inFeuerueberwachung and inAus both true, the first test
		// wins and the mode is feuerueberwachung. With inAus false but inBetriebszeitverlaengerung
		// and inOptimumStart both true, the chain stops at betriebszeitverlaengerung, and
		// optimumStart is never reached. Only the boolean value of each input is read, not its
		// status. Reordering branches changes which mode wins.
		if(getInFeuerueberwachung().getValue())
			setPlantModeEnum(BPlantModeEnum.feuerueberwachung);
		else if(getInLuefterstoerung().getValue())
			setPlantModeEnum(BPlantModeEnum.luefterstoerung);
		else if(getInFrostschutzueberwachung().getValue())
			setPlantModeEnum(BPlantModeEnum.frostschutzueberwachung);
		else if(getInElektromaxAbschaltung().getValue())
			setPlantModeEnum(BPlantModeEnum.elektromaxAbschaltung);
		else if (getInAussetzberieb().getValue())
			setPlantModeEnum(BPlantModeEnum.aussetzberieb);
		else if (getInAusverzoegerungNachBefeuchten().getValue())
			setPlantModeEnum(BPlantModeEnum.ausverzoegerungNachBefeuchten);
		else if(getInAus().getValue())
			setPlantModeEnum(BPlantModeEnum.aus);
		else if(getInBetriebszeitverlaengerung().getValue())
			setPlantModeEnum(BPlantModeEnum.betriebszeitverlaengerung);
		else if(getInBelegungszeit().getValue())
			setPlantModeEnum(BPlantModeEnum.belegungszeit);
		else if(getInNachtkuehlbetrieb().getValue())
			setPlantModeEnum(BPlantModeEnum.nachtkuehlbetrieb);
		else if(getInNachtstuetzbetrieb().getValue())
			setPlantModeEnum(BPlantModeEnum.nachtstuetzbetrieb);
		else if(getInOptimumStart().getValue())
			setPlantModeEnum(BPlantModeEnum.optimumStart);
		else
			setPlantModeEnum(BPlantModeEnum.DEFAULT);	
	}

	// Replaces the base behaviour for the unlicensed case by writing null to both outputs instead
	// of any plant mode. This also differs from calculate(), which always ends on a constant and
	// falls back to DEFAULT when no input is true.
	@Override
	protected void handleUnlicensed() {
		// Both outputs are cleared here directly, not through setPlantModeEnum(), because that
		// method would call convertToBacnet() on the null value.
		setOut(null);
		setOutConvertedEnum(null);
	}
}
