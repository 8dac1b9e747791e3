/*
 * Runs each general block through a refused start, then through a write or one of its public
 * methods, and checks that its outputs hold their reset values. Where a block does work on its own
 * timer or in a method, as the oat, ramp and feedback monitor blocks do, the test reads the result
 * that work leaves before the next write resets it.
 */
package com.branonor.basic.functions.general;

import static com.branonor.basic.functions.TestStation.start;
import static com.branonor.basic.functions.TestStation.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.basic.functions.enums.BLoadBalancerPriorityEnum;
import com.branonor.basic.functions.enums.BPlantModeEnum;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.BRelTime;

import org.junit.jupiter.api.Test;

/**
 * One test a block: started as a station starts it, the licence is refused and the outputs are
 * reset; a write resets them again; what runs behind the check gives its result.
 */
class GeneralBlocksTest {

	/**
	 * The reset values of boolean and numeric outputs: false or 0 with null status.
	 */
	private static final BStatusBoolean FALSE_NULL = new BStatusBoolean(false, BStatus.nullStatus);
	private static final BStatusNumeric ZERO_NULL = new BStatusNumeric(0, BStatus.nullStatus);

	@Test
	void rsLatchIsResetAtStartAndWhenSet() {
		BOasRs rs = start(new BOasRs());
		assertEquals(FALSE_NULL, rs.getOut());
		// A write runs changed(), whose licence check resets out again.
		rs.setIn(new BStatusBoolean(true));
		assertEquals(FALSE_NULL, rs.getOut());
	}

	@Test
	void srFlipFlopIsResetAtStartAndWhenSet() {
		BOasSr sr = start(new BOasSr());
		assertEquals(FALSE_NULL, sr.getOut());
		sr.setIn(new BStatusBoolean(true));
		assertEquals(FALSE_NULL, sr.getOut());
	}

	@Test
	void ratioIsResetAfterStartAndOnAWrite() {
		BOasRatio ratio = new BOasRatio();
		// in is set before start, so the reset at start is seen to win over a valid input.
		ratio.setIn(new BStatusNumeric(50));
		start(ratio);
		assertEquals(ZERO_NULL, ratio.getOut());
		ratio.setIn(new BStatusNumeric(20));
		assertEquals(ZERO_NULL, ratio.getOut());
	}

	@Test
	void sequenceIsResetAtStartAndOnAWrite() {
		BOasSequence sequence = new BOasSequence();
		sequence.setParSeqEnd1(new BStatusNumeric(100));
		sequence.setInEnabled1(new BStatusBoolean(true));
		start(sequence);
		assertEquals(ZERO_NULL, sequence.getOutSeq1());
		sequence.setIn(new BStatusNumeric(50));
		assertEquals(ZERO_NULL, sequence.getOutSeq1());
	}

	@Test
	void twoPointControllerIsResetAtStartAndOnAWrite() {
		BOasTwoPointController controller = start(new BOasTwoPointController());
		assertEquals(FALSE_NULL, controller.getOut());
		controller.setIn(new BStatusNumeric(10));
		assertEquals(FALSE_NULL, controller.getOut());
	}

	@Test
	void flankDetectionCheckWritesAreReset() {
		BOasFlankDetection flank = start(new BOasFlankDetection());
		assertEquals(FALSE_NULL, flank.getOutUp());
		flank.setIn(new BStatusNumeric(5));
		// What check() writes is reset again, so both the up and the down output read as reset.
		flank.check();
		assertEquals(FALSE_NULL, flank.getOutUp());
		assertEquals(FALSE_NULL, flank.getOutDown());
		flank.stop();
	}

	@Test
	void oatExecuteAveragesInAndReschedules() throws Exception {
		BOasOat oat = new BOasOat();
		oat.setIn(new BStatusNumeric(20));
		start(oat);
		assertEquals(ZERO_NULL, oat.getOut());
		// execute averages over 60 slots. One sample of 20 gives 20/60 and moves the pointer to 1,
		// and the rescheduled execute adds a second sample to give 40/60 within 2 s.
		oat.execute();
		assertEquals(20 / 60.0, oat.getOut().getValue(), 1e-9);
		assertEquals(1, oat.getPointer());
		assertTrue(waitFor(() -> oat.getPointer() == 2, 2000));
		assertEquals(40 / 60.0, oat.getOut().getValue(), 1e-9);
		// The write resets out and discards the average.
		oat.setIn(new BStatusNumeric(22));
		assertEquals(ZERO_NULL, oat.getOut());
		oat.stop();
	}

	@Test
	void oatV2SamplesOnceActiveAndReplacesAnInvalidIn() {
		BOasOatV2 oat = new BOasOatV2();
		oat.setIn(new BStatusNumeric(20));
		start(oat);
		// Before makeActive, execute leaves out reset.
		oat.execute();
		assertEquals(ZERO_NULL, oat.getOut());
		// Once active, execute gives out 20 for an in of 20 straight away, not 20/60.
		oat.makeActive();
		assertTrue(oat.getActive());
		oat.execute();
		assertEquals(20, oat.getOut().getValue(), 1e-9);
		// For a NaN input, the write resets out and the next execute replaces in with a
		// substitute.
		oat.setIn(new BStatusNumeric(Double.NaN));
		assertEquals(ZERO_NULL, oat.getOut());
		oat.execute();
		// the substitute is 0: the start that would take it from in was refused
		assertEquals(0, oat.getIn().getValue());
		// Fifty-nine slots of 20 and one of the substitute 0 average to 59 × 20 / 60 = 19.67.
		assertEquals(59 * 20 / 60.0, oat.getOut().getValue(), 1e-9);
		oat.stop();
	}

	@Test
	void rateRampStepsInPlaceAndItsLastWriteIsReset() throws Exception {
		BOasRateRamp ramp = new BOasRateRamp();
		ramp.setParTimeBase(1);
		ramp.setParRampRate(2);
		ramp.setInStopValue(new BStatusNumeric(3));
		start(ramp);
		assertEquals(ZERO_NULL, ramp.getOut());
		// startRamp moves out by parRampRate 2 per time base toward the stop value 3. out reaching
		// 2 shows that one step was taken.
		ramp.startRamp();
		assertTrue(ramp.getDisplayRampActive());
		assertTrue(waitFor(() -> ramp.getOut().getValue() == 2, 2000));
		assertTrue(waitFor(() -> !ramp.getDisplayRampActive(), 2000));
		// When the ramp ends, its last write is reset, and out holds 0 with null status.
		assertEquals(ZERO_NULL, ramp.getOut());
	}

	@Test
	void setpointRampTimeoutWriteIsReset() {
		BOasSetpointRamp ramp = new BOasSetpointRamp();
		ramp.setIn(new BStatusNumeric(30));
		ramp.setParTime(1);
		start(ramp);
		assertEquals(ZERO_NULL, ramp.getOut());
		// What timeout writes is reset as well.
		ramp.timeout();
		assertEquals(ZERO_NULL, ramp.getOut());
		ramp.stop();
	}

	@Test
	void piHwConvertIsResetAtStartAndOnAWrite() {
		BOasPiHwConvert convert = start(new BOasPiHwConvert());
		// Both loop constants are plain numbers, and the reset sets them to 0.
		assertEquals(0, convert.getOutLoopPointProportionalConstant());
		assertEquals(0, convert.getOutLoopPointIntegralConstant());
		// Writing 5 to inHWNachstellzeit still leaves the integral constant at 0.
		convert.setInHWNachstellzeit(5);
		assertEquals(0, convert.getOutLoopPointIntegralConstant());
	}

	@Test
	void proportionalStepControllerTimeOutStepsOutOnceEnabled() {
		BOasProportionalStepController controller = new BOasProportionalStepController();
		controller.setParMaxOut(new BStatusNumeric(100));
		controller.setParDiffStep1(new BStatusNumeric(1));
		controller.setParDiffStep2(new BStatusNumeric(10));
		controller.setParDiffStep3(new BStatusNumeric(20));
		controller.setParOutStep1(new BStatusNumeric(5));
		controller.setIn(new BStatusNumeric(18));
		controller.setInSetpoint(new BStatusNumeric(20));
		start(controller);
		// While inEnabled is unset, timeOut leaves out reset.
		controller.timeOut();
		assertEquals(ZERO_NULL, controller.getOut());
		controller.setInEnabled(new BStatusBoolean(true));
		// Once enabled, with in 2 below the setpoint, timeOut gives step 1's output of 5 and
		// leaves the status null.
		controller.timeOut();
		assertEquals(new BStatusNumeric(5, BStatus.nullStatus), controller.getOut());
		controller.setIn(new BStatusNumeric(19));
		assertEquals(ZERO_NULL, controller.getOut());
		controller.stop();
	}

	@Test
	void numericFeedbackMonitorIsResetAndReportsTheDifference() {
		BOasNumericFeedbackMonitor monitor = start(new BOasNumericFeedbackMonitor());
		assertEquals(FALSE_NULL, monitor.getOut());
		monitor.setInFeedback(new BStatusNumeric(5));
		assertEquals(FALSE_NULL, monitor.getOut());
		// isDifference reads the inputs rather than out. A feedback of 5 against the default
		// setpoint differs, although out was reset.
		assertTrue(monitor.isDifference());
		monitor.stop();
	}

	@Test
	void booleanFeedbackMonitorIsResetAndReportsTheDifference() {
		BOasBooleanFeedbackMonitor monitor = start(new BOasBooleanFeedbackMonitor());
		assertEquals(FALSE_NULL, monitor.getOut());
		monitor.setInFeedback(new BStatusBoolean(true));
		assertEquals(FALSE_NULL, monitor.getOut());
		assertTrue(monitor.isDifference());
		monitor.stop();
	}

	@Test
	void doublePumpControlRefreshWritesAreReset() {
		BOasDoublePumpControl pumps = new BOasDoublePumpControl();
		pumps.setInEnabled(new BStatusBoolean(true));
		// refresh leaves displSelectedPump at ordinal 2, while both pump outputs are reset.
		pumps.setParHysteresis(0);
		pumps.setInOperatingHoursPump1(BRelTime.makeHours(2));
		start(pumps);
		assertEquals(FALSE_NULL, pumps.getOutPump1());
		pumps.refresh();
		assertEquals(FALSE_NULL, pumps.getOutPump1());
		assertEquals(FALSE_NULL, pumps.getOutPump2());
		assertEquals(2, pumps.getDisplSelectedPump().getValue().getOrdinal());
	}

	@Test
	void loadBalancerIsTurnedOffAtStartAndWhenEnabled() {
		BOasLoadBalancer balancer = new BOasLoadBalancer();
		balancer.setInEnabled(true);
		start(balancer);
		// On refusal the load balancer clears inEnabled, both at start and after a write, and
		// leaves out1 false with an ok status and its priority at none.
		assertFalse(balancer.getInEnabled());
		balancer.setInEnabled(true);
		assertFalse(balancer.getInEnabled());
		assertEquals(new BStatusBoolean(false), balancer.getOut1());
		assertEquals(BLoadBalancerPriorityEnum.none, balancer.getOut1Priority());
	}

	@Test
	void encodePlantModeCalculateWriteIsReset() {
		BOasEncodePlantMode encode = start(new BOasEncodePlantMode());
		// The encoder's outputs are enum references, and the reset sets them to null rather than
		// to a default mode.
		assertNull(encode.getOut());
		encode.setInAus(new BStatusBoolean(true));
		assertNull(encode.getOut());
		encode.calculate();
		assertNull(encode.getOut());
		assertNull(encode.getOutConvertedEnum());
	}

	@Test
	void decodePlantModeStartResetsInAndOutputsToNull() {
		BOasDecodePlantMode decode = new BOasDecodePlantMode();
		decode.setIn(BPlantModeEnum.optimumStart);
		start(decode);
		// The start also nulls the input, so the optimumStart set before it is gone.
		assertNull(decode.getIn());
		assertNull(decode.getInConverted());
		assertNull(decode.getOut());
		assertNull(decode.getOutConvertedEnum());
	}

	@Test
	void absoluteHumidityZeroesItsInputsAndOutputs() {
		BOasAbsoluteHumidity humidity = start(new BOasAbsoluteHumidity());
		// The humidity block holds plain doubles. Its inputs are zeroed as well as its outputs, so
		// writing 20 to inTemperature reads back as 0.
		assertEquals(0, humidity.getInAirPressure());
		humidity.setInTemperature(20);
		assertEquals(0, humidity.getInTemperature());
		assertEquals(0, humidity.getOutSaturatedVaporPressure());
	}
}
