/*
 * Defines a frozen Niagara enumeration of fifty-two fixed values. Ordinals 0 to 50 carry tags that
 * spell out multiples of two hundred, from zero up to ten thousand, and ordinal 51 is tagged
 * undefined and is also the default. The @NiagaraEnum annotation pairs each ordinal with its tag,
 * the int constants repeat those ordinals, and each ordinal has one instance, built through the
 * private constructor and held in a static field. The two make methods find instances through the
 * enum range reached from one constant. getType returns the Type that Sys.loadType registers for
 * the class. The annotation, the int constants and the instances must stay in step, ordinal by
 * ordinal, because nothing here checks that they agree.
 */
package com.branonor.basic.functions.enums;

import javax.baja.nre.annotations.NiagaraEnum;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.nre.annotations.Range;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Altitude enumeration
 * 
 */

@NiagaraType
@NiagaraEnum(range = { @Range(ordinal = 0, value = "zero"), @Range(ordinal = 1, value = "twohundred"),
                @Range(ordinal = 2, value = "fourhundred"), @Range(ordinal = 3, value = "sixhundred"),
                @Range(ordinal = 4, value = "eighthundred"), @Range(ordinal = 5, value = "thousand"),
                @Range(ordinal = 6, value = "twelvehundred"), @Range(ordinal = 7, value = "fourteenhundred"),
                @Range(ordinal = 8, value = "sixteenhundred"), @Range(ordinal = 9, value = "eighteenhundred"),
                @Range(ordinal = 10, value = "twothousand"), @Range(ordinal = 11, value = "twentytwohundred"),
                @Range(ordinal = 12, value = "twentyfourhundred"), @Range(ordinal = 13, value = "twentysixhundred"),
                @Range(ordinal = 14, value = "twentyeighthundred"), @Range(ordinal = 15, value = "threethousand"),
                @Range(ordinal = 16, value = "threethousandtwohundred"),
                @Range(ordinal = 17, value = "threethousandfourhundred"),
                @Range(ordinal = 18, value = "threethousandsixhundred"),
                @Range(ordinal = 19, value = "threethousandeighthundred"), @Range(ordinal = 20, value = "fourthousand"),
                @Range(ordinal = 21, value = "fourthousandtwohundred"), @Range(ordinal = 22, value = "fourthousandfourhundred"),
                @Range(ordinal = 23, value = "fourthousandsixhundred"), @Range(ordinal = 24, value = "fourthousandeighthundred"),
                @Range(ordinal = 25, value = "fivethousand"), @Range(ordinal = 26, value = "fivethousandtwohundred"),
                @Range(ordinal = 27, value = "fivethousandfourhundred"), @Range(ordinal = 28, value = "fivethousandsixhundred"),
                @Range(ordinal = 29, value = "fivethousandeighthundred"), @Range(ordinal = 30, value = "sixthousand"),
                @Range(ordinal = 31, value = "sixthousandtwohundred"), @Range(ordinal = 32, value = "sixthousandfourhundred"),
                @Range(ordinal = 33, value = "sixthousandsixhundred"), @Range(ordinal = 34, value = "sixthousandeighthundred"),
                @Range(ordinal = 35, value = "seventhousand"), @Range(ordinal = 36, value = "seventhousandtwohundred"),
                @Range(ordinal = 37, value = "seventhousandfourhundred"), @Range(ordinal = 38, value = "seventhousandsixhundred"),
                @Range(ordinal = 39, value = "seventhousandeighthundred"), @Range(ordinal = 40, value = "eightthousand"),
                @Range(ordinal = 41, value = "eightthousandtwohundred"), @Range(ordinal = 42, value = "eightthousandfourhundred"),
                @Range(ordinal = 43, value = "eightthousandsixhundred"), @Range(ordinal = 44, value = "eightthousandeighthundred"),
                @Range(ordinal = 45, value = "ninethousand"), @Range(ordinal = 46, value = "ninethousandtwohundred"),
                @Range(ordinal = 47, value = "ninethousandfourhundred"), @Range(ordinal = 48, value = "ninethousandsixhundred"),
                @Range(ordinal = 49, value = "ninethousandeighthundred"), @Range(ordinal = 50, value = "tenthousand"),
                @Range(ordinal = 51, value = "undefined") }, defaultValue = "undefined")
public final class BOasAltitudeEnum extends BFrozenEnum {

// Each constant equals the ordinal that the annotation gives to the tag of the same spelling, so
// ZERO is 0 and TENTHOUSAND is 50. Each step of one ordinal adds two hundred in the tag's wording.
public static final int ZERO = 0;
public static final int TWOHUNDRED = 1;
public static final int FOURHUNDRED = 2;
public static final int SIXHUNDRED = 3;
public static final int EIGHTHUNDRED = 4;
// Worked example of the spacing: THOUSAND is ordinal 5, and five steps of two hundred give the
// thousand that its tag spells out.
public static final int THOUSAND = 5;
public static final int TWELVEHUNDRED = 6;
public static final int FOURTEENHUNDRED = 7;
public static final int SIXTEENHUNDRED = 8;
public static final int EIGHTEENHUNDRED = 9;
// Ordinal 10 sits halfway through the numeric run, since ten steps of two hundred give the two
// thousand in its tag.
public static final int TWOTHOUSAND = 10;
public static final int TWENTYTWOHUNDRED = 11;
public static final int TWENTYFOURHUNDRED = 12;
public static final int TWENTYSIXHUNDRED = 13;
public static final int TWENTYEIGHTHUNDRED = 14;
public static final int THREETHOUSAND = 15;
public static final int THREETHOUSANDTWOHUNDRED = 16;
public static final int THREETHOUSANDFOURHUNDRED = 17;
public static final int THREETHOUSANDSIXHUNDRED = 18;
public static final int THREETHOUSANDEIGHTHUNDRED = 19;
public static final int FOURTHOUSAND = 20;
public static final int FOURTHOUSANDTWOHUNDRED = 21;
public static final int FOURTHOUSANDFOURHUNDRED = 22;
public static final int FOURTHOUSANDSIXHUNDRED = 23;
public static final int FOURTHOUSANDEIGHTHUNDRED = 24;
public static final int FIVETHOUSAND = 25;
public static final int FIVETHOUSANDTWOHUNDRED = 26;
public static final int FIVETHOUSANDFOURHUNDRED = 27;
public static final int FIVETHOUSANDSIXHUNDRED = 28;
public static final int FIVETHOUSANDEIGHTHUNDRED = 29;
public static final int SIXTHOUSAND = 30;
public static final int SIXTHOUSANDTWOHUNDRED = 31;
public static final int SIXTHOUSANDFOURHUNDRED = 32;
public static final int SIXTHOUSANDSIXHUNDRED = 33;
public static final int SIXTHOUSANDEIGHTHUNDRED = 34;
public static final int SEVENTHOUSAND = 35;
public static final int SEVENTHOUSANDTWOHUNDRED = 36;
public static final int SEVENTHOUSANDFOURHUNDRED = 37;
public static final int SEVENTHOUSANDSIXHUNDRED = 38;
public static final int SEVENTHOUSANDEIGHTHUNDRED = 39;
public static final int EIGHTTHOUSAND = 40;
public static final int EIGHTTHOUSANDTWOHUNDRED = 41;
public static final int EIGHTTHOUSANDFOURHUNDRED = 42;
public static final int EIGHTTHOUSANDSIXHUNDRED = 43;
public static final int EIGHTTHOUSANDEIGHTHUNDRED = 44;
public static final int NINETHOUSAND = 45;
public static final int NINETHOUSANDTWOHUNDRED = 46;
public static final int NINETHOUSANDFOURHUNDRED = 47;
public static final int NINETHOUSANDSIXHUNDRED = 48;
public static final int NINETHOUSANDEIGHTHUNDRED = 49;
// Last ordinal with a numeric tag: fifty steps of two hundred reach the ten thousand spelled by
// its tag.
public static final int TENTHOUSAND = 50;
// Placed one past the numeric run, so ordinals 0 to 50 form an unbroken scale. A test such as
// ordinal < UNDEFINED separates scale values from the undefined entry.
public static final int UNDEFINED = 51;

// One instance per ordinal, built through the private constructor. These fifty-two objects are the
// only instances the class can have, so the make methods hand back these same objects.
public static final BOasAltitudeEnum zero = new BOasAltitudeEnum(ZERO);
public static final BOasAltitudeEnum twohundred = new BOasAltitudeEnum(TWOHUNDRED);
public static final BOasAltitudeEnum fourhundred = new BOasAltitudeEnum(FOURHUNDRED);
public static final BOasAltitudeEnum sixhundred = new BOasAltitudeEnum(SIXHUNDRED);
public static final BOasAltitudeEnum eighthundred = new BOasAltitudeEnum(EIGHTHUNDRED);
public static final BOasAltitudeEnum thousand = new BOasAltitudeEnum(THOUSAND);
public static final BOasAltitudeEnum twelvehundred = new BOasAltitudeEnum(TWELVEHUNDRED);
public static final BOasAltitudeEnum fourteenhundred = new BOasAltitudeEnum(FOURTEENHUNDRED);
public static final BOasAltitudeEnum sixteenhundred = new BOasAltitudeEnum(SIXTEENHUNDRED);
public static final BOasAltitudeEnum eighteenhundred = new BOasAltitudeEnum(EIGHTEENHUNDRED);
public static final BOasAltitudeEnum twothousand = new BOasAltitudeEnum(TWOTHOUSAND);
public static final BOasAltitudeEnum twentytwohundred = new BOasAltitudeEnum(TWENTYTWOHUNDRED);
public static final BOasAltitudeEnum twentyfourhundred = new BOasAltitudeEnum(TWENTYFOURHUNDRED);
public static final BOasAltitudeEnum twentysixhundred = new BOasAltitudeEnum(TWENTYSIXHUNDRED);
public static final BOasAltitudeEnum twentyeighthundred = new BOasAltitudeEnum(TWENTYEIGHTHUNDRED);
public static final BOasAltitudeEnum threethousand = new BOasAltitudeEnum(THREETHOUSAND);
public static final BOasAltitudeEnum threethousandtwohundred = new BOasAltitudeEnum(THREETHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum threethousandfourhundred = new BOasAltitudeEnum(THREETHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum threethousandsixhundred = new BOasAltitudeEnum(THREETHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum threethousandeighthundred = new BOasAltitudeEnum(THREETHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum fourthousand = new BOasAltitudeEnum(FOURTHOUSAND);
public static final BOasAltitudeEnum fourthousandtwohundred = new BOasAltitudeEnum(FOURTHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum fourthousandfourhundred = new BOasAltitudeEnum(FOURTHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum fourthousandsixhundred = new BOasAltitudeEnum(FOURTHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum fourthousandeighthundred = new BOasAltitudeEnum(FOURTHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum fivethousand = new BOasAltitudeEnum(FIVETHOUSAND);
public static final BOasAltitudeEnum fivethousandtwohundred = new BOasAltitudeEnum(FIVETHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum fivethousandfourhundred = new BOasAltitudeEnum(FIVETHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum fivethousandsixhundred = new BOasAltitudeEnum(FIVETHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum fivethousandeighthundred = new BOasAltitudeEnum(FIVETHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum sixthousand = new BOasAltitudeEnum(SIXTHOUSAND);
public static final BOasAltitudeEnum sixthousandtwohundred = new BOasAltitudeEnum(SIXTHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum sixthousandfourhundred = new BOasAltitudeEnum(SIXTHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum sixthousandsixhundred = new BOasAltitudeEnum(SIXTHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum sixthousandeighthundred = new BOasAltitudeEnum(SIXTHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum seventhousand = new BOasAltitudeEnum(SEVENTHOUSAND);
public static final BOasAltitudeEnum seventhousandtwohundred = new BOasAltitudeEnum(SEVENTHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum seventhousandfourhundred = new BOasAltitudeEnum(SEVENTHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum seventhousandsixhundred = new BOasAltitudeEnum(SEVENTHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum seventhousandeighthundred = new BOasAltitudeEnum(SEVENTHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum eightthousand = new BOasAltitudeEnum(EIGHTTHOUSAND);
public static final BOasAltitudeEnum eightthousandtwohundred = new BOasAltitudeEnum(EIGHTTHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum eightthousandfourhundred = new BOasAltitudeEnum(EIGHTTHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum eightthousandsixhundred = new BOasAltitudeEnum(EIGHTTHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum eightthousandeighthundred = new BOasAltitudeEnum(EIGHTTHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum ninethousand = new BOasAltitudeEnum(NINETHOUSAND);
public static final BOasAltitudeEnum ninethousandtwohundred = new BOasAltitudeEnum(NINETHOUSANDTWOHUNDRED);
public static final BOasAltitudeEnum ninethousandfourhundred = new BOasAltitudeEnum(NINETHOUSANDFOURHUNDRED);
public static final BOasAltitudeEnum ninethousandsixhundred = new BOasAltitudeEnum(NINETHOUSANDSIXHUNDRED);
public static final BOasAltitudeEnum ninethousandeighthundred = new BOasAltitudeEnum(NINETHOUSANDEIGHTHUNDRED);
public static final BOasAltitudeEnum tenthousand = new BOasAltitudeEnum(TENTHOUSAND);
// Instance for ordinal 51. DEFAULT refers to it below, and because static fields initialize in
// textual order, that reference must stay after this line or the compiler rejects it as an illegal
// forward reference.
public static final BOasAltitudeEnum undefined = new BOasAltitudeEnum(UNDEFINED);

// Finds the instance for an ordinal through the type's enum range. The range is reached via the
// zero constant, but every instance shares the same range, so any constant would do. For example,
// make(5) yields thousand and make(51) yields undefined.
public static BOasAltitudeEnum make(int ordinal) {
    // The cast holds because every entry registered in this range is one of the BOasAltitudeEnum
    // instances declared above.
    return (BOasAltitudeEnum) zero.getRange().get(ordinal, false);
}

// Same lookup, keyed by tag instead of ordinal, so make("twothousand") yields the ordinal-10
// instance. The string must match the annotation's spelling exactly, with no spaces.
public static BOasAltitudeEnum make(String tag) {
    return (BOasAltitudeEnum) zero.getRange().get(tag);
}

// Private, so no code outside the class can create an instance for an ordinal outside the fixed
// table. The superclass stores the ordinal that getOrdinal later returns.
private BOasAltitudeEnum(int ordinal) {
    super(ordinal);
}

// Points at the undefined instance, ordinal 51, to match the defaultValue named in the annotation.
// Changing one of the two without the other would leave them out of agreement.
public static final BOasAltitudeEnum DEFAULT = undefined;

// Returns the one shared TYPE, so every instance reports the same registered type.
public Type getType() {
    return TYPE;
}

// Loaded once when the class initializes and shared by all instances through getType.
public static final Type TYPE = Sys.loadType(BOasAltitudeEnum.class);

}
