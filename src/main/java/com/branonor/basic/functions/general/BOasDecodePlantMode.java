package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;
import com.branonor.basic.functions.enums.BOasPlantModeBacnet;
import com.branonor.basic.functions.enums.BPlantModeEnum;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatusBoolean;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Decodes a plant mode from either the plain enum in or the converted enum inConverted, chosen by
 * inUseConverted. The result is published in both enum forms, on out and outConvertedEnum,
 * together with one boolean flag for each listed ordinal of the converted form.
 */
@NiagaraType
@NiagaraProperties({
        // outConvertedEnum and out are always derived from the same source value, unless
        // setProperties replaces both with defaults.
        @NiagaraProperty(
                name = "outConvertedEnum",
                type = "OasBasicFunctions:OasPlantModeBacnet",
                defaultValue = "BOasPlantModeBacnet.DEFAULT",
                flags = 11
        ),
        @NiagaraProperty(
                name = "out",
                type = "OasBasicFunctions:PlantModeEnum",
                defaultValue = "BPlantModeEnum.DEFAULT",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outAus",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outOptimumStart",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outNachtstuetzbetrieb",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outNachtkuehlbetrieb",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outBelegungszeit",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outBetriebszeitverlaengerung",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outAusverzoegerungNachBefeuchten",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outAussetzberieb",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outElektromaxAbschaltung",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outFrostschutzueberwachung",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outLuefterstoerung",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "outFeuerueberwachung",
                type = "boolean",
                defaultValue = "false",
                flags = 11
        ),
        @NiagaraProperty(
                name = "in",
                type = "OasBasicFunctions:PlantModeEnum",
                defaultValue = "BPlantModeEnum.make(0)",
                flags = 10
        ),
        @NiagaraProperty(
                name = "inConverted",
                type = "OasBasicFunctions:OasPlantModeBacnet",
                defaultValue = "BOasPlantModeBacnet.make(1)",
                flags = 10
        ),
        @NiagaraProperty(
                name = "inUseConverted",
                type = "BStatusBoolean",
                defaultValue = "new BStatusBoolean()",
                flags = 256,
                facets = {
                        @Facet(name = "BFacets.FALSE_TEXT", value = "\"useNotConverted\""),
                        @Facet(name = "BFacets.TRUE_TEXT", value = "\"useConverted\"")
                }
        )
})
public class BOasDecodePlantMode extends BOasBaseFunction
{
    //region Properties

    // ------------ BEGIN BAJA AUTO GENERATED CODE ------------

    //region Property "outConvertedEnum"

    /**
     * Slot for the {@code outConvertedEnum} property.
     * @see #getOutConvertedEnum
     * @see #setOutConvertedEnum
     */
    public static final Property outConvertedEnum = newProperty(11, BOasPlantModeBacnet.DEFAULT, null);

    /**
     * Get the {@code outConvertedEnum} property.
     * @see #outConvertedEnum
     */
    public BOasPlantModeBacnet getOutConvertedEnum() { return (BOasPlantModeBacnet)get(outConvertedEnum); }

    /**
     * Set the {@code outConvertedEnum} property.
     * @see #outConvertedEnum
     */
    public void setOutConvertedEnum(BOasPlantModeBacnet v) { set(outConvertedEnum, v, null); }

    //endregion Property "outConvertedEnum"

    //region Property "out"

    /**
     * Slot for the {@code out} property.
     * @see #getOut
     * @see #setOut
     */
    public static final Property out = newProperty(11, BPlantModeEnum.DEFAULT, null);

    /**
     * Get the {@code out} property.
     * @see #out
     */
    public BPlantModeEnum getOut() { return (BPlantModeEnum)get(out); }

    /**
     * Set the {@code out} property.
     * @see #out
     */
    public void setOut(BPlantModeEnum v) { set(out, v, null); }

    //endregion Property "out"

    //region Property "outAus"

    /**
     * Slot for the {@code outAus} property.
     * @see #getOutAus
     * @see #setOutAus
     */
    public static final Property outAus = newProperty(11, false, null);

    /**
     * Get the {@code outAus} property.
     * @see #outAus
     */
    public boolean getOutAus() { return getBoolean(outAus); }

    /**
     * Set the {@code outAus} property.
     * @see #outAus
     */
    public void setOutAus(boolean v) { setBoolean(outAus, v, null); }

    //endregion Property "outAus"

    //region Property "outOptimumStart"

    /**
     * Slot for the {@code outOptimumStart} property.
     * @see #getOutOptimumStart
     * @see #setOutOptimumStart
     */
    public static final Property outOptimumStart = newProperty(11, false, null);

    /**
     * Get the {@code outOptimumStart} property.
     * @see #outOptimumStart
     */
    public boolean getOutOptimumStart() { return getBoolean(outOptimumStart); }

    /**
     * Set the {@code outOptimumStart} property.
     * @see #outOptimumStart
     */
    public void setOutOptimumStart(boolean v) { setBoolean(outOptimumStart, v, null); }

    //endregion Property "outOptimumStart"

    //region Property "outNachtstuetzbetrieb"

    /**
     * Slot for the {@code outNachtstuetzbetrieb} property.
     * @see #getOutNachtstuetzbetrieb
     * @see #setOutNachtstuetzbetrieb
     */
    public static final Property outNachtstuetzbetrieb = newProperty(11, false, null);

    /**
     * Get the {@code outNachtstuetzbetrieb} property.
     * @see #outNachtstuetzbetrieb
     */
    public boolean getOutNachtstuetzbetrieb() { return getBoolean(outNachtstuetzbetrieb); }

    /**
     * Set the {@code outNachtstuetzbetrieb} property.
     * @see #outNachtstuetzbetrieb
     */
    public void setOutNachtstuetzbetrieb(boolean v) { setBoolean(outNachtstuetzbetrieb, v, null); }

    //endregion Property "outNachtstuetzbetrieb"

    //region Property "outNachtkuehlbetrieb"

    /**
     * Slot for the {@code outNachtkuehlbetrieb} property.
     * @see #getOutNachtkuehlbetrieb
     * @see #setOutNachtkuehlbetrieb
     */
    public static final Property outNachtkuehlbetrieb = newProperty(11, false, null);

    /**
     * Get the {@code outNachtkuehlbetrieb} property.
     * @see #outNachtkuehlbetrieb
     */
    public boolean getOutNachtkuehlbetrieb() { return getBoolean(outNachtkuehlbetrieb); }

    /**
     * Set the {@code outNachtkuehlbetrieb} property.
     * @see #outNachtkuehlbetrieb
     */
    public void setOutNachtkuehlbetrieb(boolean v) { setBoolean(outNachtkuehlbetrieb, v, null); }

    //endregion Property "outNachtkuehlbetrieb"

    //region Property "outBelegungszeit"

    /**
     * Slot for the {@code outBelegungszeit} property.
     * @see #getOutBelegungszeit
     * @see #setOutBelegungszeit
     */
    public static final Property outBelegungszeit = newProperty(11, false, null);

    /**
     * Get the {@code outBelegungszeit} property.
     * @see #outBelegungszeit
     */
    public boolean getOutBelegungszeit() { return getBoolean(outBelegungszeit); }

    /**
     * Set the {@code outBelegungszeit} property.
     * @see #outBelegungszeit
     */
    public void setOutBelegungszeit(boolean v) { setBoolean(outBelegungszeit, v, null); }

    //endregion Property "outBelegungszeit"

    //region Property "outBetriebszeitverlaengerung"

    /**
     * Slot for the {@code outBetriebszeitverlaengerung} property.
     * @see #getOutBetriebszeitverlaengerung
     * @see #setOutBetriebszeitverlaengerung
     */
    public static final Property outBetriebszeitverlaengerung = newProperty(11, false, null);

    /**
     * Get the {@code outBetriebszeitverlaengerung} property.
     * @see #outBetriebszeitverlaengerung
     */
    public boolean getOutBetriebszeitverlaengerung() { return getBoolean(outBetriebszeitverlaengerung); }

    /**
     * Set the {@code outBetriebszeitverlaengerung} property.
     * @see #outBetriebszeitverlaengerung
     */
    public void setOutBetriebszeitverlaengerung(boolean v) { setBoolean(outBetriebszeitverlaengerung, v, null); }

    //endregion Property "outBetriebszeitverlaengerung"

    //region Property "outAusverzoegerungNachBefeuchten"

    /**
     * Slot for the {@code outAusverzoegerungNachBefeuchten} property.
     * @see #getOutAusverzoegerungNachBefeuchten
     * @see #setOutAusverzoegerungNachBefeuchten
     */
    public static final Property outAusverzoegerungNachBefeuchten = newProperty(11, false, null);

    /**
     * Get the {@code outAusverzoegerungNachBefeuchten} property.
     * @see #outAusverzoegerungNachBefeuchten
     */
    public boolean getOutAusverzoegerungNachBefeuchten() { return getBoolean(outAusverzoegerungNachBefeuchten); }

    /**
     * Set the {@code outAusverzoegerungNachBefeuchten} property.
     * @see #outAusverzoegerungNachBefeuchten
     */
    public void setOutAusverzoegerungNachBefeuchten(boolean v) { setBoolean(outAusverzoegerungNachBefeuchten, v, null); }

    //endregion Property "outAusverzoegerungNachBefeuchten"

    //region Property "outAussetzberieb"

    /**
     * Slot for the {@code outAussetzberieb} property.
     * @see #getOutAussetzberieb
     * @see #setOutAussetzberieb
     */
    public static final Property outAussetzberieb = newProperty(11, false, null);

    /**
     * Get the {@code outAussetzberieb} property.
     * @see #outAussetzberieb
     */
    public boolean getOutAussetzberieb() { return getBoolean(outAussetzberieb); }

    /**
     * Set the {@code outAussetzberieb} property.
     * @see #outAussetzberieb
     */
    public void setOutAussetzberieb(boolean v) { setBoolean(outAussetzberieb, v, null); }

    //endregion Property "outAussetzberieb"

    //region Property "outElektromaxAbschaltung"

    /**
     * Slot for the {@code outElektromaxAbschaltung} property.
     * @see #getOutElektromaxAbschaltung
     * @see #setOutElektromaxAbschaltung
     */
    public static final Property outElektromaxAbschaltung = newProperty(11, false, null);

    /**
     * Get the {@code outElektromaxAbschaltung} property.
     * @see #outElektromaxAbschaltung
     */
    public boolean getOutElektromaxAbschaltung() { return getBoolean(outElektromaxAbschaltung); }

    /**
     * Set the {@code outElektromaxAbschaltung} property.
     * @see #outElektromaxAbschaltung
     */
    public void setOutElektromaxAbschaltung(boolean v) { setBoolean(outElektromaxAbschaltung, v, null); }

    //endregion Property "outElektromaxAbschaltung"

    //region Property "outFrostschutzueberwachung"

    /**
     * Slot for the {@code outFrostschutzueberwachung} property.
     * @see #getOutFrostschutzueberwachung
     * @see #setOutFrostschutzueberwachung
     */
    public static final Property outFrostschutzueberwachung = newProperty(11, false, null);

    /**
     * Get the {@code outFrostschutzueberwachung} property.
     * @see #outFrostschutzueberwachung
     */
    public boolean getOutFrostschutzueberwachung() { return getBoolean(outFrostschutzueberwachung); }

    /**
     * Set the {@code outFrostschutzueberwachung} property.
     * @see #outFrostschutzueberwachung
     */
    public void setOutFrostschutzueberwachung(boolean v) { setBoolean(outFrostschutzueberwachung, v, null); }

    //endregion Property "outFrostschutzueberwachung"

    //region Property "outLuefterstoerung"

    /**
     * Slot for the {@code outLuefterstoerung} property.
     * @see #getOutLuefterstoerung
     * @see #setOutLuefterstoerung
     */
    public static final Property outLuefterstoerung = newProperty(11, false, null);

    /**
     * Get the {@code outLuefterstoerung} property.
     * @see #outLuefterstoerung
     */
    public boolean getOutLuefterstoerung() { return getBoolean(outLuefterstoerung); }

    /**
     * Set the {@code outLuefterstoerung} property.
     * @see #outLuefterstoerung
     */
    public void setOutLuefterstoerung(boolean v) { setBoolean(outLuefterstoerung, v, null); }

    //endregion Property "outLuefterstoerung"

    //region Property "outFeuerueberwachung"

    /**
     * Slot for the {@code outFeuerueberwachung} property.
     * @see #getOutFeuerueberwachung
     * @see #setOutFeuerueberwachung
     */
    public static final Property outFeuerueberwachung = newProperty(11, false, null);

    /**
     * Get the {@code outFeuerueberwachung} property.
     * @see #outFeuerueberwachung
     */
    public boolean getOutFeuerueberwachung() { return getBoolean(outFeuerueberwachung); }

    /**
     * Set the {@code outFeuerueberwachung} property.
     * @see #outFeuerueberwachung
     */
    public void setOutFeuerueberwachung(boolean v) { setBoolean(outFeuerueberwachung, v, null); }

    //endregion Property "outFeuerueberwachung"

    //region Property "in"

    /**
     * Slot for the {@code in} property.
     * @see #getIn
     * @see #setIn
     */
    public static final Property in = newProperty(10, BPlantModeEnum.make(0), null);

    /**
     * Get the {@code in} property.
     * @see #in
     */
    public BPlantModeEnum getIn() { return (BPlantModeEnum)get(in); }

    /**
     * Set the {@code in} property.
     * @see #in
     */
    public void setIn(BPlantModeEnum v) { set(in, v, null); }

    //endregion Property "in"

    //region Property "inConverted"

    /**
     * Slot for the {@code inConverted} property.
     * @see #getInConverted
     * @see #setInConverted
     */
    public static final Property inConverted = newProperty(10, BOasPlantModeBacnet.make(1), null);

    /**
     * Get the {@code inConverted} property.
     * @see #inConverted
     */
    public BOasPlantModeBacnet getInConverted() { return (BOasPlantModeBacnet)get(inConverted); }

    /**
     * Set the {@code inConverted} property.
     * @see #inConverted
     */
    public void setInConverted(BOasPlantModeBacnet v) { set(inConverted, v, null); }

    //endregion Property "inConverted"

    //region Property "inUseConverted"

    /**
     * Slot for the {@code inUseConverted} property.
     * @see #getInUseConverted
     * @see #setInUseConverted
     */
    public static final Property inUseConverted = newProperty(256, new BStatusBoolean(), BFacets.make(BFacets.make("falseText", "useNotConverted"), BFacets.make("trueText", "useConverted")));

    /**
     * Get the {@code inUseConverted} property.
     * @see #inUseConverted
     */
    public BStatusBoolean getInUseConverted() { return (BStatusBoolean)get(inUseConverted); }

    /**
     * Set the {@code inUseConverted} property.
     * @see #inUseConverted
     */
    public void setInUseConverted(BStatusBoolean v) { set(inUseConverted, v, null); }

    //endregion Property "inUseConverted"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasDecodePlantMode.class);

    //endregion Type

    // ------------ END BAJA AUTO GENERATED CODE --------------
    //endregion

    //region Variables

    private BOasPlantModeBacnet convertedEnum;
    // Both fields are written together by convertEnums and read by setProperties. They stay null
    // until the first licensed input change.
    private BPlantModeEnum notConvertedEnum;

    //endregion

    //region Component

    @Override
    public void started() throws Exception
    {
        // Only the licence is checked here. Outputs keep their stored values until one of the
        // three inputs changes.
        if (!isLicensed())
        {
            handleUnlicensed();
        }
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

        // Base handling runs only for a running, licensed component.
        super.changed(p, cx);

        // Only these three inputs trigger a decode; writes to the outputs do not re-enter it.
        if (p.equals(in) || p.equals(inConverted) || p.equals(inUseConverted))
        {
            // Order matters. convertEnums fills the fields that setProperties reads, and
            // resetProperties clears every flag, so at most one flag is true after setProperties.
            convertEnums();

            resetProperties();
            setProperties();
        }
    }

    @Override
    protected void handleUnlicensed()
    {
        // Both inputs and both enum outputs are set to null and every flag to false, so no plant
        // mode is shown while unlicensed.
        setIn(null);
        setInConverted(null);

        setOutConvertedEnum(null);
        setOut(null);

        resetProperties();
    }

    //endregion

    //region Functions

    public void convertEnums()
    {
        // When true, inConverted is the source, and out is derived from it through
        // convertFromBacnet. Otherwise in is the source, and outConvertedEnum is derived through
        // convertToBacnet. The source value itself is passed through unchanged.
        if (getInUseConverted().getValue())
        {
            convertedEnum = getInConverted();
            notConvertedEnum = getInConverted().convertFromBacnet();
        }
        else
        {
            convertedEnum = getIn().convertToBacnet();
            notConvertedEnum = getIn();
        }
    }

    private void resetProperties()
    {
        // This must list every flag that setProperties can set. A new case there needs a matching
        // line here, or its flag would stay true after the mode changes.
        setOutAus(false);
        setOutOptimumStart(false);
        setOutNachtstuetzbetrieb(false);
        setOutNachtkuehlbetrieb(false);
        setOutBelegungszeit(false);
        setOutBetriebszeitverlaengerung(false);
        setOutAusverzoegerungNachBefeuchten(false);
        setOutAussetzberieb(false);
        setOutElektromaxAbschaltung(false);
        setOutFrostschutzueberwachung(false);
        setOutLuefterstoerung(false);
        setOutFeuerueberwachung(false);
    }

    private void setProperties()
    {
        // Both enums are written before the switch; the default branch may then overwrite them.
        setOutConvertedEnum(convertedEnum);
        setOut(notConvertedEnum);

        // The switch keys on the ordinal of the converted form, whichever input was the source.
        // Each listed ordinal sets exactly one flag. For example, ordinal 12 leaves only
        // outAussetzberieb true, and ordinal 31 leaves only outFeuerueberwachung true.
        switch (convertedEnum.getOrdinal())
        {
            case BOasPlantModeBacnet.AUS:
                setOutAus(true);
                break;
            case BOasPlantModeBacnet.OPTIMUM_START:
                setOutOptimumStart(true);
                break;
            case BOasPlantModeBacnet.NACHTSTUETZBETRIEB:
                setOutNachtstuetzbetrieb(true);
                break;
            case BOasPlantModeBacnet.NACHTKUEHLBETRIEB:
                setOutNachtkuehlbetrieb(true);
                break;
            case BOasPlantModeBacnet.BELEGUNGSZEIT:
                setOutBelegungszeit(true);
                break;
            case BOasPlantModeBacnet.BETRIEBSZEITVERLAENGERUNG:
                setOutBetriebszeitverlaengerung(true);
                break;
            case BOasPlantModeBacnet.AUSVERZOEGERUNG_NACH_BEFEUCHTEN:
                setOutAusverzoegerungNachBefeuchten(true);
                break;
            // Ordinals 8 to 11 have no flag of their own and fall to the default branch.
            case BOasPlantModeBacnet.AUSSETZBERIEB:
                setOutAussetzberieb(true);
                break;
            case BOasPlantModeBacnet.ELEKTROMAX_ABSCHALTUNG:
                setOutElektromaxAbschaltung(true);
                break;
            // Ordinals 14 to 20 have no flag of their own and fall to the default branch.
            case BOasPlantModeBacnet.FROSTSCHUTZUEBERWACHUNG:
                setOutFrostschutzueberwachung(true);
                break;
            case BOasPlantModeBacnet.LUEFTERSTOERUNG:
                setOutLuefterstoerung(true);
                break;
            // Ordinals 23 to 30 have no flag of their own and fall to the default branch.
            case BOasPlantModeBacnet.FEUERUEBERWACHUNG:
                setOutFeuerueberwachung(true);
                break;
            // Any unlisted ordinal, such as 0, 8 or anything above 31, replaces both outputs with
            // the default values of in and inConverted and leaves every flag false. The switch is
            // not run again for the substituted value, so outAus stays false even though
            // outConvertedEnum then holds aus.
            default:
                setOut(BPlantModeEnum.make(BPlantModeEnum.AUS));
                setOutConvertedEnum(BOasPlantModeBacnet.make(BOasPlantModeBacnet.AUS));
                break;
        }
    }

    //endregion
}
