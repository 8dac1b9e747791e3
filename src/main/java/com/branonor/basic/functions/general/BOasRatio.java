/*
 * Maps a numeric input along the straight line through (inMin, outMin) and (inMax, outMax), clamps
 * the result between the two output limits and writes it to out. changed recomputes whenever the
 * input or any of the four limits changes. descendantsStarted computes once at start-up, so out
 * matches the stored values without waiting for a change. A change that arrives while unlicensed
 * sets out to 0 with null status instead of computing it.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Scales the input linearly from the range inMin..inMax to outMin..outMax, clamped to the output range.
 */
@NiagaraType
@NiagaraProperties({
		@NiagaraProperty( name = "out", type = "BStatusNumeric", defaultValue = "new BStatusNumeric()", flags = 75 ),
		@NiagaraProperty( name = "outMin", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 8 ),
		@NiagaraProperty( name = "outMax", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(100)", flags = 8 ),
		@NiagaraProperty( name = "inMin", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 8 ),
		@NiagaraProperty( name = "inMax", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(100)", flags = 8 ),
		@NiagaraProperty( name = "in", type = "BStatusNumeric", defaultValue = "new BStatusNumeric()", flags = 10 )
})
public class BOasRatio extends BOasBaseFunction {

	// Written only by calculate and handleUnlicensed. changed ignores this property, so each write
	// here cannot start another calculation.
	public static final Property out = newProperty(75,new BStatusNumeric(), null);
	public BStatusNumeric getOut() { return (BStatusNumeric)get(out); }
	public void setOut(BStatusNumeric v) { set(out, v, null); }

	public static final Property outMin = newProperty(8, new BStatusNumeric(0D), null);
	public BStatusNumeric getOutMin() { return (BStatusNumeric)get(outMin); }
	public void setOutMin(BStatusNumeric v) { set(outMin, v, null); }

	public static final Property outMax = newProperty(8, new BStatusNumeric(100D), null);
	public BStatusNumeric getOutMax() { return (BStatusNumeric)get(outMax); }
	public void setOutMax(BStatusNumeric v) { set(outMax, v, null); }

	public static final Property inMin = newProperty(8, new BStatusNumeric(0D), null);
	public BStatusNumeric getInMin() { return (BStatusNumeric)get(inMin); }
	public void setInMin(BStatusNumeric v) { set(inMin, v, null); }

	public static final Property inMax = newProperty(8, new BStatusNumeric(100D), null);
	public BStatusNumeric getInMax() { return (BStatusNumeric)get(inMax); }
	public void setInMax(BStatusNumeric v) { set(inMax, v, null); }

	public static final Property in = newProperty(10, new BStatusNumeric(), null);
	public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
	public void setIn(BStatusNumeric v) { set(in, v, null); }


	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOasRatio.class);

	@Override
	public void descendantsStarted() throws Exception {
		super.descendantsStarted();
		calculate();
	}
	
	@Override
    public void changed(Property property, Context context) {
		if(!isRunning()) {
			return;
		}

		if(!isLicensed()) {
			handleUnlicensed();
			return;
		}

        // Only the input and the four limits trigger a recalculation. Leaving out off this list
        // keeps the setOut inside calculate from recursing.
        if (property.equals(in) ||
	        	property.equals(inMin) || 
	        	property.equals(inMax) || 
	        	property.equals(outMin) || 
	        	property.equals(outMax)) {
			calculate();
		}
	}
	
	@Override
	protected void handleUnlicensed() {
		// Replaces the output with 0 flagged by null status rather than a computed value.
		setOut(new BStatusNumeric(0D, BStatus.nullStatus));
	}

	// Reads every limit fresh from the properties on each call, so no state is kept between calls.
	private void calculate() {
		// Two-point line anchored at inMax: the slope (outMax - outMin) / (inMax - inMin) times
		// the distance from inMax, plus outMax. With the default ranges and in = 50: (100 / 100) *
		// (50 - 100) + 100 = 50. With outMin 100 and outMax 0, the slope is -1, so in = 20 gives
		// -1 * -80 + 0 = 80.
		double scaled = (((getOutMax().getValue() - getOutMin().getValue()) / (getInMax().getValue() - getInMin().getValue())) * (getIn().getValue() - getInMax().getValue())) + getOutMax().getValue();
                                                    // The clamps take the higher and the lower of outMin
                                                    // and outMax, so a descending range scales inverted.
                                                    final double upper = Math.max(getOutMin().getValue(), getOutMax().getValue());
                                                    final double lower = Math.min(getOutMin().getValue(), getOutMax().getValue());
                                                    // An input beyond the input range is cut here; for
                                                    // example, in = 150 with the defaults computes 150
                                                    // and becomes 100.
                                                    if (scaled > upper) scaled = upper;//out max
                                                    if (scaled < lower) scaled = lower;//out min
                                                    // Equal input limits divide by zero above and give
                                                    // an infinite or NaN value. This branch discards
                                                    // that value and outputs outMax, even though the
                                                    // clamps already ran.
                                                    if (getInMin().getValue() == getInMax().getValue()) //in min == in max
                                                    { 
                                                               this.setOut(new BStatusNumeric(getOutMax().getValue())); 
                                                               return; 
                                                    }
                                                    // A NaN input or limit passes both clamps unchanged,
                                                    // because every comparison with NaN is false, so it
                                                    // is replaced by outMax here.
                                                    if (Double.isNaN(scaled)) { scaled = getOutMax().getValue(); }
                                                    this.setOut(new BStatusNumeric(scaled));
	}

}
