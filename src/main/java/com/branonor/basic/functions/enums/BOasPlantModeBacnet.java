/*
 * Defines a frozen Niagara enumeration of thirty-two plant mode values with ordinals 0 to 31. The
 * named modes sit at scattered ordinals, and every gap is filled by an undefinedN tag, so each
 * ordinal in the range resolves to an instance. The annotation, the int constants and the static
 * instances are kept in step, and the make methods find instances through the shared enum range.
 * The default is aus at ordinal 1, not ordinal 0. convertFromBacnet maps an instance onto a
 * BPlantModeEnum by shifting its ordinal down by one, except that ordinal 0 stays 0.
 */
package com.branonor.basic.functions.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * OAS-Bacnet Plant Mode enumeration
 * 
 */

@NiagaraType
@NiagaraEnum(range = { @Range(value = "undefined0", ordinal = 0), @Range(value = "aus", ordinal = 1), 
                @Range(value = "optimumStart", ordinal = 2), @Range(value = "nachtstuetzbetrieb", ordinal = 3), 
                @Range(value = "nachtkuehlbetrieb", ordinal = 4), @Range(value = "belegungszeit", ordinal = 5), 
                @Range(value = "betriebszeitverlaengerung", ordinal = 6), 
                @Range(value = "ausverzoegerungNachBefeuchten", ordinal = 7), @Range(value = "undefined8", ordinal = 8), 
                @Range(value = "undefined9", ordinal = 9), @Range(value = "undefined10", ordinal = 10), 
                @Range(value = "undefined11", ordinal = 11), @Range(value = "aussetzberieb", ordinal = 12), 
                @Range(value = "elektromaxAbschaltung", ordinal = 13), 
                @Range(value = "undefined14", ordinal = 14), @Range(value = "undefined15", ordinal = 15), 
                @Range(value = "undefined16", ordinal = 16), @Range(value = "undefined17", ordinal = 17), 
                @Range(value = "undefined18", ordinal = 18), @Range(value = "undefined19", ordinal = 19), 
                @Range(value = "undefined20", ordinal = 20), @Range(value = "frostschutzueberwachung", ordinal = 21), 
                @Range(value = "luefterstoerung", ordinal = 22), @Range(value = "undefined23", ordinal = 23), 
                @Range(value = "undefined24", ordinal = 24), @Range(value = "undefined25", ordinal = 25), 
                @Range(value = "undefined26", ordinal = 26), @Range(value = "undefined27", ordinal = 27), 
                @Range(value = "undefined28", ordinal = 28), @Range(value = "undefined29", ordinal = 29), 
                @Range(value = "undefined30", ordinal = 30), @Range(value = "feuerueberwachung", ordinal = 31) }, 
                defaultValue = "aus")
public final class BOasPlantModeBacnet extends BFrozenEnum {

    // Each constant equals the ordinal its tag carries in the annotation. The named modes occupy 1
    // to 7, 12, 13, 21, 22 and 31, and the UNDEFINED constants hold every other slot.
    public static final int UNDEFINED_0 = 0;
    public static final int AUS = 1;
    public static final int OPTIMUM_START = 2;
    public static final int NACHTSTUETZBETRIEB = 3;
    public static final int NACHTKUEHLBETRIEB = 4;
    public static final int BELEGUNGSZEIT = 5;
    public static final int BETRIEBSZEITVERLAENGERUNG = 6;
    public static final int AUSVERZOEGERUNG_NACH_BEFEUCHTEN = 7;
    // Placeholder ordinals 8 to 11 keep the range unbroken between the named modes at 7 and 12.
    public static final int UNDEFINED_8 = 8;
    public static final int UNDEFINED_9 = 9;
    public static final int UNDEFINED_10 = 10;
    public static final int UNDEFINED_11 = 11;
    public static final int AUSSETZBERIEB = 12;
    public static final int ELEKTROMAX_ABSCHALTUNG = 13;
    // Placeholders 14 to 20 fill the gap up to the named mode at 21, and 23 to 30 later fill the
    // gap before 31.
    public static final int UNDEFINED_14 = 14;
    public static final int UNDEFINED_15 = 15;
    public static final int UNDEFINED_16 = 16;
    public static final int UNDEFINED_17 = 17;
    public static final int UNDEFINED_18 = 18;
    public static final int UNDEFINED_19 = 19;
    public static final int UNDEFINED_20 = 20;
    public static final int FROSTSCHUTZUEBERWACHUNG = 21;
    public static final int LUEFTERSTOERUNG = 22;
    public static final int UNDEFINED_23 = 23;
    public static final int UNDEFINED_24 = 24;
    public static final int UNDEFINED_25 = 25;
    public static final int UNDEFINED_26 = 26;
    public static final int UNDEFINED_27 = 27;
    public static final int UNDEFINED_28 = 28;
    public static final int UNDEFINED_29 = 29;
    public static final int UNDEFINED_30 = 30;
    // Highest ordinal in the range; convertFromBacnet turns it into ordinal 30 on the other
    // enumeration.
    public static final int FEUERUEBERWACHUNG = 31;

    // One instance per ordinal, built through the private constructor, giving exactly thirty-two
    // objects that the make methods hand back.
    public static final BOasPlantModeBacnet undefined0 = new BOasPlantModeBacnet(UNDEFINED_0);
    public static final BOasPlantModeBacnet aus = new BOasPlantModeBacnet(AUS);
    public static final BOasPlantModeBacnet optimumStart = new BOasPlantModeBacnet(OPTIMUM_START);
    public static final BOasPlantModeBacnet nachtstuetzbetrieb = new BOasPlantModeBacnet(NACHTSTUETZBETRIEB);
    public static final BOasPlantModeBacnet nachtkuehlbetrieb = new BOasPlantModeBacnet(NACHTKUEHLBETRIEB);
    public static final BOasPlantModeBacnet belegungszeit = new BOasPlantModeBacnet(BELEGUNGSZEIT);
    public static final BOasPlantModeBacnet betriebszeitverlaengerung = new BOasPlantModeBacnet(BETRIEBSZEITVERLAENGERUNG);
    public static final BOasPlantModeBacnet ausverzoegerungNachBefeuchten = new BOasPlantModeBacnet(AUSVERZOEGERUNG_NACH_BEFEUCHTEN);
    public static final BOasPlantModeBacnet undefined8 = new BOasPlantModeBacnet(UNDEFINED_8);
    public static final BOasPlantModeBacnet undefined9 = new BOasPlantModeBacnet(UNDEFINED_9);
    public static final BOasPlantModeBacnet undefined10 = new BOasPlantModeBacnet(UNDEFINED_10);
    public static final BOasPlantModeBacnet undefined11 = new BOasPlantModeBacnet(UNDEFINED_11);
    public static final BOasPlantModeBacnet aussetzberieb = new BOasPlantModeBacnet(AUSSETZBERIEB);
    public static final BOasPlantModeBacnet elektromaxAbschaltung = new BOasPlantModeBacnet(ELEKTROMAX_ABSCHALTUNG);
    public static final BOasPlantModeBacnet undefined14 = new BOasPlantModeBacnet(UNDEFINED_14);
    public static final BOasPlantModeBacnet undefined15 = new BOasPlantModeBacnet(UNDEFINED_15);
    public static final BOasPlantModeBacnet undefined16 = new BOasPlantModeBacnet(UNDEFINED_16);
    public static final BOasPlantModeBacnet undefined17 = new BOasPlantModeBacnet(UNDEFINED_17);
    public static final BOasPlantModeBacnet undefined18 = new BOasPlantModeBacnet(UNDEFINED_18);
    public static final BOasPlantModeBacnet undefined19 = new BOasPlantModeBacnet(UNDEFINED_19);
    public static final BOasPlantModeBacnet undefined20 = new BOasPlantModeBacnet(UNDEFINED_20);
    public static final BOasPlantModeBacnet frostschutzueberwachung = new BOasPlantModeBacnet(FROSTSCHUTZUEBERWACHUNG);
    public static final BOasPlantModeBacnet luefterstoerung = new BOasPlantModeBacnet(LUEFTERSTOERUNG);
    public static final BOasPlantModeBacnet undefined23 = new BOasPlantModeBacnet(UNDEFINED_23);
    public static final BOasPlantModeBacnet undefined24 = new BOasPlantModeBacnet(UNDEFINED_24);
    public static final BOasPlantModeBacnet undefined25 = new BOasPlantModeBacnet(UNDEFINED_25);
    public static final BOasPlantModeBacnet undefined26 = new BOasPlantModeBacnet(UNDEFINED_26);
    public static final BOasPlantModeBacnet undefined27 = new BOasPlantModeBacnet(UNDEFINED_27);
    public static final BOasPlantModeBacnet undefined28 = new BOasPlantModeBacnet(UNDEFINED_28);
    public static final BOasPlantModeBacnet undefined29 = new BOasPlantModeBacnet(UNDEFINED_29);
    public static final BOasPlantModeBacnet undefined30 = new BOasPlantModeBacnet(UNDEFINED_30);
    public static final BOasPlantModeBacnet feuerueberwachung = new BOasPlantModeBacnet(FEUERUEBERWACHUNG);

    // Finds an ordinal through the range shared by all instances, reached here via undefined0. For
    // example, make(12) yields aussetzberieb and make(9) yields undefined9.
    public static BOasPlantModeBacnet make(int ordinal) { return (BOasPlantModeBacnet)undefined0.getRange().get(ordinal, false); }

    // Lookup by tag on the same range. The string must match the annotation's spelling exactly,
    // for example aussetzberieb as written there.
    public static BOasPlantModeBacnet make(String tag) { return (BOasPlantModeBacnet)undefined0.getRange().get(tag); }

    // Private, so only the ordinals declared above ever become instances; the superclass keeps the
    // ordinal for getOrdinal.
    private BOasPlantModeBacnet(int ordinal) { super(ordinal);}

    // Must stay below the aus field, because static initializers run in textual order and a
    // forward reference here would not compile. Its value matches the annotation's defaultValue.
    public static final BOasPlantModeBacnet DEFAULT = aus;

    // Returns the one shared TYPE, so every instance reports the same registered type.
    public Type getType() { return TYPE; }

    public static final Type TYPE = Sys.loadType(BOasPlantModeBacnet.class);

    /**
     * Converts the Plant Mode from Bacnet to an own Plant Mode.
     * The Bacnet ordinals are shifted by one against the own Plant Mode.
     * @return the converted Plant Mode
     */
    public BPlantModeEnum convertFromBacnet() {
        // Ordinals here run from 0 to 31, so only undefined0 takes this branch. It passes through
        // as ordinal 0 instead of becoming -1.
        if (this.getOrdinal() < 1) {
            return BPlantModeEnum.make(this.getOrdinal());
        } else {
            // Shifts the ordinal down by one, so aus (1) becomes 0, optimumStart (2) becomes 1 and
            // feuerueberwachung (31) becomes 30. Together with the branch above, this means both 0
            // and 1 land on ordinal 0.
            return BPlantModeEnum.make(this.getOrdinal() - 1); 
        }
    }
}
