/*
 * Checks the rules behind the general blocks' public methods on blocks that were started and
 * stopped: ratio scaling and clamping, the two hysteresis modes of the two-point controller, and
 * the feedback monitors' delayed alarm with manual or automatic reset. It also checks the humidity
 * formulas, plant-mode encoding by priority, and decoding read back from private fields. The
 * nested classes build a new monitor for each test in their field initialisers.
 */
package com.branonor.basic.functions.general;

import static com.branonor.basic.functions.TestStation.startAndStop;
import static com.branonor.basic.functions.TestStation.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.basic.functions.enums.BOasPlantModeBacnet;
import com.branonor.basic.functions.enums.BPlantModeEnum;

import java.lang.reflect.Field;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;

import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Test;

/**
 * The rules behind the general blocks' public methods. Each block is started (the licence is
 * refused) and stopped, so that what the methods write is not reset by changed().
 */
class GeneralRulesTest {

	@Test
	void ratioScalesClampsAndFallsBackToOutMax() throws Exception {
		// descendantsStarted recomputes out. With in ranging from 0 to 10 and out from 0 to 100,
		// an in of 5 gives 50, 15 clamps to 100 and -5 clamps to 0.
		BOasRatio ratio = startAndStop(new BOasRatio());
		ratio.setInMax(new BStatusNumeric(10));
		ratio.setIn(new BStatusNumeric(5));
		ratio.descendantsStarted();
		assertEquals(50, ratio.getOut().getValue(), 1e-9);
		ratio.setIn(new BStatusNumeric(15));
		ratio.descendantsStarted();
		assertEquals(100, ratio.getOut().getValue());
		ratio.setIn(new BStatusNumeric(-5));
		ratio.descendantsStarted();
		assertEquals(0, ratio.getOut().getValue());
		// When inMin equals inMax at 10, there is no range left, so out falls back to outMax, 100.
		ratio.setInMin(new BStatusNumeric(10));
		ratio.descendantsStarted();
		assertEquals(100, ratio.getOut().getValue());
		// A descending output range scales inverted.
		ratio.setInMin(new BStatusNumeric(0));
		ratio.setOutMin(new BStatusNumeric(100));
		ratio.setOutMax(new BStatusNumeric(0));
		// With outMin 100 and outMax 0, an in of 2.5 is a quarter of 0 to 10, which gives 100 - 25
		// = 75.
		ratio.setIn(new BStatusNumeric(2.5));
		ratio.descendantsStarted();
		assertEquals(75, ratio.getOut().getValue(), 1e-9);
	}

	@Test
	void twoPointControllerSwitchesBelowTheSetpointWithFullHysteresis() {
		BOasTwoPointController controller = startAndStop(new BOasTwoPointController());
		// With the defaults, out switches on only below 55, stays on up to 60 and switches off
		// above 60. At 55 it stays off when it starts from off.
		assertEquals(false, switchAt(controller, 55, false));
		assertEquals(true, switchAt(controller, 54.9, false));
		assertEquals(true, switchAt(controller, 60, false));
		assertEquals(false, switchAt(controller, 60.1, false));
	}

	@Test
	void twoPointControllerSwitchesAroundTheSetpointWithHalfHysteresis() {
		BOasTwoPointController controller = startAndStop(new BOasTwoPointController());
		// Half hysteresis centres the band on 60. out is off from 57.5 upward and on below it,
		// then stays on up to 62.5 and switches off above that.
		assertEquals(false, switchAt(controller, 57.5, true));
		assertEquals(true, switchAt(controller, 57.4, true));
		assertEquals(true, switchAt(controller, 62.5, true));
		assertEquals(false, switchAt(controller, 62.6, true));
	}

	/**
	 * Writes in, runs the chosen calculation directly and returns out's value. The controller
	 * keeps its state between calls, which the sequences above rely on.
	 */
	private static boolean switchAt(BOasTwoPointController controller, double in, boolean centred) {
		controller.setIn(new BStatusNumeric(in));
		if (centred) {
			controller.calculateWithHalfHysteresis();
		} else {
			controller.calculateWithFullHysteresis();
		}
		return controller.getOut().getValue();
	}

	@Nested
	class NumericFeedbackMonitor {

		/**
		 * Setpoint 20 with an allowed difference of 2 gives the band 18 to 22.
		 */
		private final BOasNumericFeedbackMonitor monitor = startAndStop(new BOasNumericFeedbackMonitor());

		NumericFeedbackMonitor() {
			monitor.setInSetpoint(new BStatusNumeric(20));
			monitor.setParDifference(new BStatusNumeric(2));
		}

		@Test
		void theBandIsInclusive() {
			// isDifference compares at once, and the edges 18 and 22 still count as in the band.
			assertFalse(feedback(22).isDifference());
			assertFalse(feedback(18).isDifference());
			assertTrue(feedback(22.1).isDifference());
			assertTrue(feedback(17.9).isDifference());
		}

		@Test
		void alarmsAfterTheDelayAndKeepsItUntilAManualReset() throws Exception {
			// calculate on a difference starts the delay. out is still false right after, and it
			// turns true within the 2 s wait.
			feedback(25).calculate();
			assertFalse(monitor.getOut().getValue());
			assertTrue(waitFor(() -> monitor.getOut().getValue(), 2000));
			// A manual reset has no effect while out of the band. Back in the band, the alarm
			// holds until resetOut is called again.
			monitor.resetOut(true);
			assertTrue(monitor.getOut().getValue());
			feedback(20).calculate();
			assertTrue(monitor.getOut().getValue());
			monitor.resetOut(true);
			assertFalse(monitor.getOut().getValue());
		}

		@Test
		void backInBandBeforeTheDelayDropsTheAlarm() throws Exception {
			// Returning to the band before the delay ends cancels it, so out stays false for the
			// whole 1.5 s wait.
			feedback(25).calculate();
			feedback(20).calculate();
			assertFalse(waitFor(() -> monitor.getOut().getValue(), 1500));
		}

		@Test
		void autoResetClearsOnceBackInBand() throws Exception {
			// With the reset type set to true, the alarm clears as soon as calculate finds the
			// feedback back in the band.
			monitor.setParResetType(new BStatusBoolean(true));
			feedback(25).calculate();
			assertTrue(waitFor(() -> monitor.getOut().getValue(), 2000));
			feedback(20).calculate();
			assertFalse(monitor.getOut().getValue());
		}

		/**
		 * Writes the feedback and returns the monitor so that a call can be chained on it.
		 */
		private BOasNumericFeedbackMonitor feedback(double value) {
			monitor.setInFeedback(new BStatusNumeric(value));
			return monitor;
		}
	}

	@Nested
	class BooleanFeedbackMonitor {

		private final BOasBooleanFeedbackMonitor monitor = startAndStop(new BOasBooleanFeedbackMonitor());

		@Test
		void aRunningDelayKeepsGoingAndAlarms() throws Exception {
			monitor.setInSetpoint(new BStatusBoolean(true));
			// A second calculate while the difference lasts leaves the running delay alone, and
			// the alarm still comes.
			monitor.calculate();
			monitor.calculate();
			assertTrue(waitFor(() -> monitor.getOut().getValue(), 2000));
		}

		@Test
		void theAlarmStaysUntilAManualResetWhileTheInputsAgree() throws Exception {
			// A setpoint of true against the default feedback of false makes the difference.
			monitor.setInSetpoint(new BStatusBoolean(true));
			monitor.calculate();
			assertTrue(waitFor(() -> monitor.getOut().getValue(), 2000));
			// While the inputs differ, resetOut has no effect. Once they agree, the alarm stays
			// until the next manual reset.
			monitor.resetOut(true);
			assertTrue(monitor.getOut().getValue());
			monitor.setInFeedback(new BStatusBoolean(true));
			monitor.calculate();
			assertTrue(monitor.getOut().getValue());
			monitor.resetOut(true);
			assertFalse(monitor.getOut().getValue());
		}

		@Test
		void autoResetClearsOnceTheInputsAgree() throws Exception {
			monitor.setParResetType(new BStatusBoolean(true));
			monitor.setInSetpoint(new BStatusBoolean(true));
			monitor.calculate();
			assertTrue(waitFor(() -> monitor.getOut().getValue(), 2000));
			monitor.setInFeedback(new BStatusBoolean(true));
			monitor.calculate();
			assertFalse(monitor.getOut().getValue());
		}
	}

	@Test
	void absoluteHumidityFormulasGiveTheWorkedValues() {
		// 20 °C, 50 %, 1.013 bar; the relative humidity itself is zeroed while unlicensed, so only
		// the formulas that take their inputs as arguments can be given it.
		BOasAbsoluteHumidity humidity = startAndStop(new BOasAbsoluteHumidity());
		// The saturated vapour pressure is exactly 6.1078 at 0 °C, about 23.38 at 20 and about
		// 2.86 at -10.
		assertEquals(23.38, humidity.calculateSaturatedVaporPressure(20), 0.01);
		assertEquals(6.1078, humidity.calculateSaturatedVaporPressure(0), 1e-9);
		assertEquals(2.86, humidity.calculateSaturatedVaporPressure(-10), 0.01);
		// A dew point from 20 and 50 is about 9.26, and a humidity of 0 gives 0.
		assertEquals(9.26, humidity.calculateDewPoint(20, 50), 0.01);
		assertEquals(0, humidity.calculateDewPoint(20, 0));
		// The enthalpy at 20 with 0.00726 is about 38.5. The density from 20 and 1.00131 is about
		// 1.19, and an air weight from 1.19 and 0.01 is 1.2.
		assertEquals(38.5, humidity.calculateEnthalpy(20, 0.00726), 0.05);
		assertEquals(1.19, humidity.calculateDryAirDensity(20, 1.00131, 0), 0.005);
		assertEquals(1.2, humidity.calculateAirWeight(1.19, 0.01), 1e-9);
	}

	@Test
	void encodePlantModeTakesTheInputOfHighestPriority() {
		BOasEncodePlantMode encode = startAndStop(new BOasEncodePlantMode());
		// With no input set, calculate gives aus.
		encode.calculate();
		assertSame(BPlantModeEnum.aus, encode.getOut());
		encode.setInOptimumStart(new BStatusBoolean(true));
		encode.calculate();
		assertSame(BPlantModeEnum.optimumStart, encode.getOut());
		// aussetzberieb wins over aus and optimumStart, and frostschutzueberwachung wins over all
		// three. The converted output follows the chosen mode.
		encode.setInAus(new BStatusBoolean(true));
		encode.setInAussetzberieb(new BStatusBoolean(true));
		encode.calculate();
		assertSame(BPlantModeEnum.aussetzberieb, encode.getOut());
		encode.setInFrostschutzueberwachung(new BStatusBoolean(true));
		encode.calculate();
		assertSame(BPlantModeEnum.frostschutzueberwachung, encode.getOut());
		assertSame(BOasPlantModeBacnet.frostschutzueberwachung, encode.getOutConvertedEnum());
	}

	@Test
	void decodePlantModeConvertsEitherInput() throws Exception {
		BOasDecodePlantMode decode = startAndStop(new BOasDecodePlantMode());
		decode.setIn(BPlantModeEnum.nachtkuehlbetrieb);
		// convertEnums fills two private fields, read here through reflection. Taken from in, the
		// mode is stored in both its forms.
		decode.convertEnums();
		assertSame(BOasPlantModeBacnet.nachtkuehlbetrieb, field(decode, "convertedEnum"));
		assertSame(BPlantModeEnum.nachtkuehlbetrieb, field(decode, "notConvertedEnum"));
		// With inUseConverted set, the BACnet input is read instead and converted back, and
		// undefined0 maps to aus.
		decode.setInUseConverted(new BStatusBoolean(true));
		decode.setInConverted(BOasPlantModeBacnet.luefterstoerung);
		decode.convertEnums();
		assertSame(BPlantModeEnum.luefterstoerung, field(decode, "notConvertedEnum"));
		decode.setInConverted(BOasPlantModeBacnet.undefined0);
		decode.convertEnums();
		assertSame(BPlantModeEnum.aus, field(decode, "notConvertedEnum"));
	}

	/**
	 * Reads a private field by name from the block's own class only, so a field declared in a
	 * superclass would not be found.
	 */
	private static Object field(Object block, String name) throws Exception {
		Field field = block.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(block);
	}
}
