package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFloat;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * This component calculates the loop point constants from the values entered
 * for the proportional band and the integral action time in the case of a
 * PI HW controller.
 */
@NiagaraType
@NiagaraProperties({
        // The two out constants are derived from the four in values at start and on every change
        // while running. With every default of 1 they become (1 - 1) / 1 = 0 and 60 / 1 = 60.
        @NiagaraProperty(
                name = "outLoopPointProportionalConstant",
                type = "BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 585
        ),
        @NiagaraProperty(
                name = "outLoopPointIntegralConstant",
                type = "BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 587
        ),

        @NiagaraProperty(
                name = "inLoopPointMinimalOutput",
                type = "BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 520
        ),
        @NiagaraProperty(
                name = "inLoopPointMaximalOutput",
                type = "BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 520
        ),
        @NiagaraProperty(
                name="inHWProportionalband",
                type="BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 520,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "100")
                }
        ),
        @NiagaraProperty(
                name="inHWNachstellzeit",
                type="BFloat",
                defaultValue = "BFloat.make(1)",
                flags = 520,
                facets = {
                        @Facet(name = "BFacets.MIN", value = "0"),
                        @Facet(name = "BFacets.MAX", value = "1000")
                }
        )
})
public class BOasPiHwConvert extends BOasBaseFunction
{
    /*+ ------------ BEGIN BAJA AUTO GENERATED CODE ------------ +*/

    //region Property "outLoopPointProportionalConstant"

    /**
     * Slot for the <code>outLoopPointProportionalConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getOutLoopPointProportionalConstant
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setOutLoopPointProportionalConstant
     */
    public static final Property outLoopPointProportionalConstant = newProperty(585, BFloat.make(1).getFloat(), null);
    /**
     * Get the <code>outLoopPointProportionalConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#outLoopPointProportionalConstant
     */
    public float getOutLoopPointProportionalConstant() { return getFloat(outLoopPointProportionalConstant); }

    /**
     * Set the <code>outLoopPointProportionalConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#outLoopPointProportionalConstant
     */
    public void setOutLoopPointProportionalConstant(float v) { setFloat(outLoopPointProportionalConstant, v, null); }

    //endregion Property "outLoopPointProportionalConstant"

    //region Property "outLoopPointIntegralConstant"

    /**
     * Slot for the <code>outLoopPointIntegralConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getOutLoopPointIntegralConstant
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setOutLoopPointIntegralConstant
     */
    public static final Property outLoopPointIntegralConstant = newProperty(587, BFloat.make(1).getFloat(), null);
    /**
     * Get the <code>outLoopPointIntegralConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#outLoopPointIntegralConstant
     */
    public float getOutLoopPointIntegralConstant() { return getFloat(outLoopPointIntegralConstant); }

    /**
     * Set the <code>outLoopPointIntegralConstant</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#outLoopPointIntegralConstant
     */
    public void setOutLoopPointIntegralConstant(float v) { setFloat(outLoopPointIntegralConstant, v, null); }

    //endregion Property "outLoopPointIntegralConstant"

    //region Property "inLoopPointMinimalOutput"

    /**
     * Slot for the <code>inLoopPointMinimalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getInLoopPointMinimalOutput
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setInLoopPointMinimalOutput
     */
    public static final Property inLoopPointMinimalOutput = newProperty(520, BFloat.make(1).getFloat(), null);
    /**
     * Get the <code>inLoopPointMinimalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inLoopPointMinimalOutput
     */
    public float getInLoopPointMinimalOutput() { return getFloat(inLoopPointMinimalOutput); }

    /**
     * Set the <code>inLoopPointMinimalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inLoopPointMinimalOutput
     */
    public void setInLoopPointMinimalOutput(float v) { setFloat(inLoopPointMinimalOutput, v, null); }

    //endregion Property "inLoopPointMinimalOutput"

    //region Property "inLoopPointMaximalOutput"

    /**
     * Slot for the <code>inLoopPointMaximalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getInLoopPointMaximalOutput
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setInLoopPointMaximalOutput
     */
    public static final Property inLoopPointMaximalOutput = newProperty(520, BFloat.make(1).getFloat(), null);
    /**
     * Get the <code>inLoopPointMaximalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inLoopPointMaximalOutput
     */
    public float getInLoopPointMaximalOutput() { return getFloat(inLoopPointMaximalOutput); }

    /**
     * Set the <code>inLoopPointMaximalOutput</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inLoopPointMaximalOutput
     */
    public void setInLoopPointMaximalOutput(float v) { setFloat(inLoopPointMaximalOutput, v, null); }

    //endregion Property "inLoopPointMaximalOutput"

    //region Property "inHWProportionalband"

    /**
     * Slot for the <code>inHWProportionalband</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getInHWProportionalband
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setInHWProportionalband
     */
    /*   HW Parameter Proportionalbandbreite @*/
    public static final Property inHWProportionalband = newProperty(520, BFloat.make(1).getFloat(), BFacets.make(BFacets.make("min", 0), BFacets.make("max", 100)));
    /**
     * Get the <code>inHWProportionalband</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inHWProportionalband
     */
    public float getInHWProportionalband() { return getFloat(inHWProportionalband); }

    /**
     * Set the <code>inHWProportionalband</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inHWProportionalband
     */
    public void setInHWProportionalband(float v) { setFloat(inHWProportionalband, v, null); }

    //endregion Property "inHWProportionalband"

    //region Property "inHWNachstellzeit"

    /**
     * Slot for the <code>inHWNachstellzeit</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#getInHWNachstellzeit
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#setInHWNachstellzeit
     */
    /*   HW Parameter Nachstellzeit Tn @*/
    public static final Property inHWNachstellzeit = newProperty(520, BFloat.make(1).getFloat(), BFacets.make(BFacets.make("min", 0), BFacets.make("max", 1000)));
    /**
     * Get the <code>inHWNachstellzeit</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inHWNachstellzeit
     */
    public float getInHWNachstellzeit() { return getFloat(inHWNachstellzeit); }

    /**
     * Set the <code>inHWNachstellzeit</code> property.
     * @see com.branonor.basic.functions.general.BOasPiHwConvert#inHWNachstellzeit
     */
    public void setInHWNachstellzeit(float v) { setFloat(inHWNachstellzeit, v, null); }

    //endregion Property "inHWNachstellzeit"

    //region Type

    @Override
    public Type getType() { return TYPE; }
    public static final Type TYPE = Sys.loadType(BOasPiHwConvert.class);

    //endregion Type

/*+ ------------ END BAJA AUTO GENERATED CODE -------------- +*/

    @Override
    public void started() throws Exception {
        // The calculation also runs here, so the outputs match the stored inputs right after start
        // even when no input changes afterwards.
        super.started();
        calculate();
    }

    // Any property change runs the same calculation as started, including writes to the two
    // outputs.
    @Override
    public void changed(Property property, Context context) {
        // Changes that arrive while the component is not running are ignored. started does the
        // calculation once it runs.
        if(!isRunning()) return;
        // When unlicensed, both constants are forced to 0 and nothing is computed.
        if(!isLicensed()) {
            handleUnlicensed();
            return;
        }
        calculate();
    }

    private void calculate() {
        // Output span. It is negative when max is below min, and that makes the proportional
        // constant negative too.
        float outputSpan = getInLoopPointMaximalOutput() - getInLoopPointMinimalOutput();
        // Example: max 100, min 0 and band 50 give 100 / 50 = 2. Like the integral constant below,
        // a band of zero or less sets 0 and skips the division.
        if (getInHWProportionalband() > 0)
            setOutLoopPointProportionalConstant(outputSpan/getInHWProportionalband());
        else setOutLoopPointProportionalConstant(0);
        // Only a positive value is inverted. Zero or less sets the integral constant to 0 and
        // skips the division. Example: 5 gives 60 / 5 = 12.
        if (getInHWNachstellzeit() > 0) //unendlich
            setOutLoopPointIntegralConstant(60/getInHWNachstellzeit());
            else setOutLoopPointIntegralConstant(0);
    }

    @Override
    protected void handleUnlicensed() {
        // Both outputs are set to 0. An unlicensed component never shows constants from earlier
        // inputs.
        setOutLoopPointIntegralConstant(0);
        setOutLoopPointProportionalConstant(0);
    }

}
