/*
 * Defines the fixed set of plant operating modes as a Niagara frozen enum with ordinals 0 to 30.
 * Placeholder undefined entries fill the gaps between named modes, so every ordinal in that span
 * has a value. The annotation range, the int constants and the static instances list the same tags
 * at the same ordinals and must stay in step. Callers get values by ordinal or by tag through
 * make. convertToBacnet maps a mode to the BACnet-side plant mode by raising the ordinal by one.
 */
package com.branonor.basic.functions.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Each ordinal from 0 to 30 gets a tag here, and aus is the default. A tag added or renamed here
 * needs a matching int constant and static instance below at the same ordinal.
 */
@NiagaraType
@NiagaraEnum(
  range = {
    @Range(value = "aus", ordinal = 0),
    @Range(value = "optimumStart", ordinal = 1),
    @Range(value = "nachtstuetzbetrieb", ordinal = 2),
    @Range(value = "nachtkuehlbetrieb", ordinal = 3),
    @Range(value = "belegungszeit", ordinal = 4),
    @Range(value = "betriebszeitverlaengerung", ordinal = 5),
    @Range(value = "ausverzoegerungNachBefeuchten", ordinal = 6),
    @Range(value = "undefined7", ordinal = 7),
    @Range(value = "undefined8", ordinal = 8),
    @Range(value = "undefined9", ordinal = 9),
    @Range(value = "undefined10", ordinal = 10),
    @Range(value = "aussetzberieb", ordinal = 11),
    @Range(value = "elektromaxAbschaltung", ordinal = 12),
    @Range(value = "undefined13", ordinal = 13),
    @Range(value = "undefined14", ordinal = 14),
    @Range(value = "undefined15", ordinal = 15),
    @Range(value = "undefined16", ordinal = 16),
    @Range(value = "undefined17", ordinal = 17),
    @Range(value = "undefined18", ordinal = 18),
    @Range(value = "undefined19", ordinal = 19),
    @Range(value = "frostschutzueberwachung", ordinal = 20),
    @Range(value = "luefterstoerung", ordinal = 21),
    @Range(value = "undefined22", ordinal = 22),
    @Range(value = "undefined23", ordinal = 23),
    @Range(value = "undefined24", ordinal = 24),
    @Range(value = "undefined25", ordinal = 25),
    @Range(value = "undefined26", ordinal = 26),
    @Range(value = "undefined27", ordinal = 27),
    @Range(value = "undefined28", ordinal = 28),
    @Range(value = "undefined29", ordinal = 29),
    @Range(value = "feuerueberwachung", ordinal = 30),
  },
  defaultValue = "aus"
)

public final class BPlantModeEnum extends BFrozenEnum {

  // Plain int ordinals for switches and comparisons. Each equals the ordinal the annotation gives
  // the same tag; for example FROSTSCHUTZUEBERWACHUNG is 20 and FEUERUEBERWACHUNG is 30.
  public static final int AUS = 0;
  public static final int OPTIMUM_START = 1;
  public static final int NACHTSTUETZBETRIEB = 2;
  public static final int NACHTKUEHLBETRIEB = 3;
  public static final int BELEGUNGSZEIT = 4;
  public static final int BETRIEBSZEITVERLAENGERUNG = 5;
  public static final int AUSVERZOEGERUNG_NACH_BEFEUCHTEN = 6;
  // The placeholder ordinals keep the numbering contiguous, so named modes such as AUSSETZBERIEB
  // at 11 and LUEFTERSTOERUNG at 21 keep their fixed positions.
  public static final int UNDEFINED_7 = 7;
  public static final int UNDEFINED_8 = 8;
  public static final int UNDEFINED_9 = 9;
  public static final int UNDEFINED_10 = 10;
  public static final int AUSSETZBERIEB = 11;
  public static final int ELEKTROMAX_ABSCHALTUNG = 12;
  public static final int UNDEFINED_13 = 13;
  public static final int UNDEFINED_14 = 14;
  public static final int UNDEFINED_15 = 15;
  public static final int UNDEFINED_16 = 16;
  public static final int UNDEFINED_17 = 17;
  public static final int UNDEFINED_18 = 18;
  public static final int UNDEFINED_19 = 19;
  public static final int FROSTSCHUTZUEBERWACHUNG = 20;
  public static final int LUEFTERSTOERUNG = 21;
  public static final int UNDEFINED_22 = 22;
  public static final int UNDEFINED_23 = 23;
  public static final int UNDEFINED_24 = 24;
  public static final int UNDEFINED_25 = 25;
  public static final int UNDEFINED_26 = 26;
  public static final int UNDEFINED_27 = 27;
  public static final int UNDEFINED_28 = 28;
  public static final int UNDEFINED_29 = 29;
  public static final int FEUERUEBERWACHUNG = 30;

  // There is one instance per ordinal. Because the constructor is private, no code outside this
  // class can create further values.
  public static final BPlantModeEnum aus = new BPlantModeEnum(AUS);
  public static final BPlantModeEnum optimumStart = new BPlantModeEnum(OPTIMUM_START);
  public static final BPlantModeEnum nachtstuetzbetrieb = new BPlantModeEnum(NACHTSTUETZBETRIEB);
  public static final BPlantModeEnum nachtkuehlbetrieb = new BPlantModeEnum(NACHTKUEHLBETRIEB);
  public static final BPlantModeEnum belegungszeit = new BPlantModeEnum(BELEGUNGSZEIT);
  public static final BPlantModeEnum betriebszeitverlaengerung = new BPlantModeEnum(BETRIEBSZEITVERLAENGERUNG);
  public static final BPlantModeEnum ausverzoegerungNachBefeuchten = new BPlantModeEnum(AUSVERZOEGERUNG_NACH_BEFEUCHTEN);
  public static final BPlantModeEnum undefined7 = new BPlantModeEnum(UNDEFINED_7);
  public static final BPlantModeEnum undefined8 = new BPlantModeEnum(UNDEFINED_8);
  public static final BPlantModeEnum undefined9 = new BPlantModeEnum(UNDEFINED_9);
  public static final BPlantModeEnum undefined10 = new BPlantModeEnum(UNDEFINED_10);
  public static final BPlantModeEnum aussetzberieb = new BPlantModeEnum(AUSSETZBERIEB);
  public static final BPlantModeEnum elektromaxAbschaltung = new BPlantModeEnum(ELEKTROMAX_ABSCHALTUNG);
  public static final BPlantModeEnum undefined13 = new BPlantModeEnum(UNDEFINED_13);
  public static final BPlantModeEnum undefined14 = new BPlantModeEnum(UNDEFINED_14);
  public static final BPlantModeEnum undefined15 = new BPlantModeEnum(UNDEFINED_15);
  public static final BPlantModeEnum undefined16 = new BPlantModeEnum(UNDEFINED_16);
  public static final BPlantModeEnum undefined17 = new BPlantModeEnum(UNDEFINED_17);
  public static final BPlantModeEnum undefined18 = new BPlantModeEnum(UNDEFINED_18);
  public static final BPlantModeEnum undefined19 = new BPlantModeEnum(UNDEFINED_19);
  public static final BPlantModeEnum frostschutzueberwachung = new BPlantModeEnum(FROSTSCHUTZUEBERWACHUNG);
  public static final BPlantModeEnum luefterstoerung = new BPlantModeEnum(LUEFTERSTOERUNG);
  public static final BPlantModeEnum undefined22 = new BPlantModeEnum(UNDEFINED_22);
  public static final BPlantModeEnum undefined23 = new BPlantModeEnum(UNDEFINED_23);
  public static final BPlantModeEnum undefined24 = new BPlantModeEnum(UNDEFINED_24);
  public static final BPlantModeEnum undefined25 = new BPlantModeEnum(UNDEFINED_25);
  public static final BPlantModeEnum undefined26 = new BPlantModeEnum(UNDEFINED_26);
  public static final BPlantModeEnum undefined27 = new BPlantModeEnum(UNDEFINED_27);
  public static final BPlantModeEnum undefined28 = new BPlantModeEnum(UNDEFINED_28);
  public static final BPlantModeEnum undefined29 = new BPlantModeEnum(UNDEFINED_29);
  public static final BPlantModeEnum feuerueberwachung = new BPlantModeEnum(FEUERUEBERWACHUNG);


  // Resolves an ordinal through the range that all instances share, reached here through aus. For
  // example, make(21) gives luefterstoerung and make(7) gives the placeholder undefined7.
  public static BPlantModeEnum make(int ordinal) {
    return (BPlantModeEnum) aus.getRange().get(ordinal, false);
  }

  // Looks a value up by its tag, spelled as in the annotation range. For example, "belegungszeit"
  // gives the instance with ordinal 4, and "aussetzberieb" is the tag for ordinal 11.
  public static BPlantModeEnum make(String tag) {
    return (BPlantModeEnum) aus.getRange().get(tag);
  }

  // The ordinal goes to BFrozenEnum, which holds it and reports it through getOrdinal.
  private BPlantModeEnum(int ordinal) {
    super(ordinal);
  }

  // This is the same instance as aus, matching the defaultValue declared in the annotation.
  public static final BPlantModeEnum DEFAULT = aus;

  ////////////////////////////////////////////////////////////////
  // Reflection
  ////////////////////////////////////////////////////////////////

  public Type getType() { return TYPE; }
  // Registers the class with the Niagara type system; getType returns this one Type for every
  // instance.
  public static final Type TYPE = Sys.loadType(BPlantModeEnum.class);

  // Raises the ordinal by one. Aus (0) becomes BOasPlantModeBacnet.make(1) and feuerueberwachung
  // (30) becomes make(31), so the BACnet-side ordinals run from 1 to 31.
  public BOasPlantModeBacnet convertToBacnet() {
    return BOasPlantModeBacnet.make(this.getOrdinal() + 1);
  }
}
