/*
 * Splits one numeric input into three outputs. Each output rises linearly from 0 at its start
 * parameter to 100 at its end parameter, is clamped to 0..100, is optionally inverted and is
 * forced to 0 while its enable input is false. changed recomputes all three together whenever the
 * input, an enable, a start, an end or an inversion changes. Results are written into the existing
 * output objects with setValue. A change that arrives while unlicensed sets all three outputs to 0
 * with null status.
 */
package com.branonor.basic.functions.general;

import com.branonor.basic.functions.base.BOasBaseFunction;

import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/**
 * Maps the input onto three 0..100 sequence outputs, each with its own start, end, inversion and enable.
 */
@NiagaraType
@NiagaraProperties({
		@NiagaraProperty( name = "outSeq1", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 75 ),
		@NiagaraProperty( name = "outSeq2", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 75 ),
		@NiagaraProperty( name = "outSeq3", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 75 ),
		@NiagaraProperty( name = "parSeqStart1", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parSeqEnd1", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parInversion1", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()" ),
		@NiagaraProperty( name = "parSeqStart2", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parSeqEnd2", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parInversion2", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()" ),
		@NiagaraProperty( name = "parSeqStart3", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parSeqEnd3", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)" ),
		@NiagaraProperty( name = "parInversion3", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()" ),
		@NiagaraProperty( name = "inEnabled1", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 8 ),
		@NiagaraProperty( name = "inEnabled2", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 8 ),
		@NiagaraProperty( name = "inEnabled3", type = "BStatusBoolean", defaultValue = "new BStatusBoolean()", flags = 8 ),
		@NiagaraProperty( name = "in", type = "BStatusNumeric", defaultValue = "new BStatusNumeric(0)", flags = 10 )
})
public class BOasSequence extends BOasBaseFunction {


	// Updated in place by changed through setValue; only handleUnlicensed replaces the whole
	// value.
	public static final Property outSeq1 = newProperty(75,new BStatusNumeric(0D), null);
	public BStatusNumeric getOutSeq1() { return (BStatusNumeric)get(outSeq1); }
	public void setOutSeq1(BStatusNumeric v) { set(outSeq1, v, null); }

	public static final Property outSeq2 = newProperty(75, new BStatusNumeric(0D), null);
	public BStatusNumeric getOutSeq2() { return (BStatusNumeric)get(outSeq2); }
	public void setOutSeq2(BStatusNumeric v) { set(outSeq2, v, null); }

	public static final Property outSeq3 = newProperty(75, new BStatusNumeric(0D), null);
	public BStatusNumeric getOutSeq3() { return (BStatusNumeric)get(outSeq3); }
	public void setOutSeq3(BStatusNumeric v) { set(outSeq3, v, null); }

	// Input value at which outSeq1 is 0 before inversion. A start equal to the end turns the
	// output into a step at that value.
	public static final Property parSeqStart1 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqStart1() { return (BStatusNumeric)get(parSeqStart1); }
	public void setParSeqStart1(BStatusNumeric v) { set(parSeqStart1, v, null); }

	// Input value at which outSeq1 reaches 100. An end below the start makes the output fall as
	// the input rises.
	public static final Property parSeqEnd1 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqEnd1() { return (BStatusNumeric)get(parSeqEnd1); }
	public void setParSeqEnd1(BStatusNumeric v) { set(parSeqEnd1, v, null); }

	// When true, outSeq1 reports 100 minus the clamped value.
	public static final Property parInversion1 = newProperty(0, new BStatusBoolean(), null);
	public BStatusBoolean getParInversion1() { return (BStatusBoolean)get(parInversion1); }
	public void setParInversion1(BStatusBoolean v) { set(parInversion1, v, null); }

	public static final Property parSeqStart2 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqStart2() { return (BStatusNumeric)get(parSeqStart2); }
	public void setParSeqStart2(BStatusNumeric v) { set(parSeqStart2, v, null); }

	public static final Property parSeqEnd2 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqEnd2() { return (BStatusNumeric)get(parSeqEnd2); }
	public void setParSeqEnd2(BStatusNumeric v) { set(parSeqEnd2, v, null); }

	public static final Property parInversion2 = newProperty(0, new BStatusBoolean(), null);
	public BStatusBoolean getParInversion2() { return (BStatusBoolean)get(parInversion2); }
	public void setParInversion2(BStatusBoolean v) { set(parInversion2, v, null); }

	public static final Property parSeqStart3 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqStart3() { return (BStatusNumeric)get(parSeqStart3); }
	public void setParSeqStart3(BStatusNumeric v) { set(parSeqStart3, v, null); }

	public static final Property parSeqEnd3 = newProperty(0, new BStatusNumeric(0D), null);
	public BStatusNumeric getParSeqEnd3() { return (BStatusNumeric)get(parSeqEnd3); }
	public void setParSeqEnd3(BStatusNumeric v) { set(parSeqEnd3, v, null); }

	public static final Property parInversion3 = newProperty(0, new BStatusBoolean(), null);
	public BStatusBoolean getParInversion3() { return (BStatusBoolean)get(parInversion3); }
	public void setParInversion3(BStatusBoolean v) { set(parInversion3, v, null); }

	// While false, outSeq1 stays 0 whatever the input and inversion are.
	public static final Property inEnabled1 = newProperty(8, new BStatusBoolean(), null);
	public BStatusBoolean getInEnabled1() { return (BStatusBoolean)get(inEnabled1); }
	public void setInEnabled1(BStatusBoolean v) { set(inEnabled1, v, null); }

	public static final Property inEnabled2 = newProperty(8, new BStatusBoolean(), null);
	public BStatusBoolean getInEnabled2() { return (BStatusBoolean)get(inEnabled2); }
	public void setInEnabled2(BStatusBoolean v) { set(inEnabled2, v, null); }

	public static final Property inEnabled3 = newProperty(8, new BStatusBoolean(), null);
	public BStatusBoolean getInEnabled3() { return (BStatusBoolean)get(inEnabled3); }
	public void setInEnabled3(BStatusBoolean v) { set(inEnabled3, v, null); }

	public static final Property in = newProperty(10, new BStatusNumeric(0D), null);
	public BStatusNumeric getIn() { return (BStatusNumeric)get(in); }
	public void setIn(BStatusNumeric v) { set(in, v, null); }

	@Override
	public Type getType() { return TYPE; }
	public static final Type TYPE = Sys.loadType(BOasSequence.class);

	@Override
	public void changed(Property property, Context context) {
		if(!isRunning()) {
			return;
		}
		
		if(!isLicensed()) {
			handleUnlicensed();
			return;
		}		

		// The three outputs are not in this list, so writing them below does not start another
		// pass here.
		if(property.equals(in) || 
				property.equals(inEnabled1) || 
				property.equals(inEnabled2) || 
				property.equals(inEnabled3) ||
				property.equals(parInversion1) || 
				property.equals(parSeqStart1) || 
				property.equals(parSeqEnd1) || 
				property.equals(parInversion2) || 
				property.equals(parSeqStart2) || 
				property.equals(parSeqEnd2) || 
				property.equals(parSeqStart3) || 
				property.equals(parSeqEnd3) || 
				property.equals(parInversion3))  {

			// All values are read up front, so the three outputs come from one snapshot of the
			// parameters.
			double inValue = getIn().getValue();
			double start1 = getParSeqStart1().getValue();
			double start2 = getParSeqStart2().getValue();
			double start3 = getParSeqStart3().getValue();
			double end1 = getParSeqEnd1().getValue();
			double end2 = getParSeqEnd2().getValue();
			double end3 = getParSeqEnd3().getValue();
			boolean enabled1 = getInEnabled1().getValue();
			boolean enabled2 = getInEnabled2().getValue();
			boolean enabled3 = getInEnabled3().getValue();
			boolean inversion1 = getParInversion1().getValue();
			boolean inversion2 = getParInversion2().getValue();
			boolean inversion3 = getParInversion3().getValue();

			BStatusNumeric out1 = getOutSeq1();
			BStatusNumeric out2 = getOutSeq2();
			BStatusNumeric out3 = getOutSeq3();

			// Line through (start, 0) and (end, 100): the slope 100 / (end - start) times the
			// distance from end, plus 100. With start 20, end 80 and in 50: (100 / 60) * (50 - 80)
			// + 100 = 50. Before clamping, in 10 gives about -16.7 and in 90 about 116.7.
			double seq1 = ((100D) / (end1 - start1)) * (inValue - end1) + 100D;
			// With start above end, for example start 80, end 20 and in 50: (100 / -60) * 30 + 100
			// = 50. In that case in 20 gives 100 and in 80 gives 0, so the output falls as in
			// rises.
			double seq2 = ((100D) / (end2 - start2)) * (inValue - end2) + 100D;
			// Equal start and end divide by zero. An in above end gives positive infinity, which
			// is clamped to 100, and an in below end gives negative infinity, which is clamped to
			// 0.
			double seq3 = ((100D) / (end3 - start3)) * (inValue - end3) + 100D;
			
			// Clamping happens before inversion, so the inverted value also stays within 0..100. A
			// NaN, from equal start and end with in at end, fails these comparisons and becomes 100,
			// the value at end.
			if (seq1 > 100D) seq1 = 100D;//out max
			if (seq1 < 0D) seq1 = 0D; //out min
			if (seq2 > 100D) seq2 = 100D;//out max
			if (seq2 < 0D) seq2 = 0D; //out min
			if (seq3 > 100D) seq3 = 100D;//out max
			if (seq3 < 0D) seq3 = 0D; //out min
			if (Double.isNaN(seq1)) seq1 = 100D;
			if (Double.isNaN(seq2)) seq2 = 100D;
			if (Double.isNaN(seq3)) seq3 = 100D;
			
			// Inversion comes after clamping and NaN handling. For example, a clamped 100 becomes
			// 0 and the midpoint 50 stays 50.
			if (inversion1) 
			{
				seq1 = 100D - seq1;
			}
			if (inversion2) 
			{
				seq2 = 100D - seq2;
			}
			if (inversion3) 
			{
				seq3 = 100D - seq3;
			}

			// Disable overrides inversion, so a disabled inverted sequence still reports 0, not
			// 100.
			if (enabled1) 
			{
				// Writes into the output object fetched earlier instead of calling setOutSeq1,
				// leaving its status as it was.
				out1.setValue(seq1);
			}
			else out1.setValue(0D);

			if (enabled2) 
			{
				out2.setValue(seq2);
			}
			else out2.setValue(0D);

			if (enabled3) 
			{
				out3.setValue(seq3);
			}
			else out3.setValue(0D);
		}
	}

	@Override
	protected void handleUnlicensed() {
		// Replaces each output with a new value carrying null status.
		setOutSeq1(new BStatusNumeric(0D, BStatus.nullStatus));
		setOutSeq2(new BStatusNumeric(0D, BStatus.nullStatus));
		setOutSeq3(new BStatusNumeric(0D, BStatus.nullStatus));
	}
	
}
