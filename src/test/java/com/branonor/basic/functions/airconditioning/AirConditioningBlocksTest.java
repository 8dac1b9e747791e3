/*
 * Drives two air-conditioning blocks through their public methods after a refused start.
 * BOasDatRamp.execute sets out to the setpoint plus the increase, lowers it on timed steps until
 * it reaches the setpoint, and then clears rampStatus and inStart. BOasFscCmd.timeOut copies inFsc
 * into out.
 */
package com.branonor.basic.functions.airconditioning;

import static com.branonor.basic.functions.TestStation.start;
import static com.branonor.basic.functions.TestStation.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusNumeric;

import org.junit.jupiter.api.Test;

class AirConditioningBlocksTest {

	@Test
	void datRampExecuteRampsDownToTheSetpoint() throws Exception {
		BOasDatRamp ramp = new BOasDatRamp();
		ramp.setInSetpoint(new BStatusNumeric(20));
		ramp.setInIncrease(new BStatusNumeric(5));
		ramp.setIn(new BStatusNumeric(18));
		ramp.setParRampTime(2);
		ramp.setParExecTime(1);
		ramp.setInStart(true);
		start(ramp);
		// The refused start leaves out at 0 with null status, although every input was set before
		// it.
		assertEquals(new BStatusNumeric(0, BStatus.nullStatus), ramp.getOut());
		ramp.execute();
		assertTrue(ramp.getRampStatus());
		// A setpoint of 20 plus an increase of 5 gives the starting value 25.
		assertEquals(25, ramp.getOut().getValue());
		// The waits leave room for a 2 s ramp run in 1 s steps. Midway, out must have fallen below
		// 25 but still be above the setpoint.
		assertTrue(waitFor(() -> ramp.getOut().getValue() < 25, 2000));
		assertTrue(ramp.getOut().getValue() > 20);
		assertTrue(waitFor(() -> !ramp.getRampStatus(), 3000));
		assertEquals(20, ramp.getOut().getValue());
		// Finishing the ramp also clears inStart.
		assertFalse(ramp.getInStart());
		ramp.stop();
	}

	@Test
	void datRampWithNothingToRampEndsAtTheNextExecution() {
		// Increase and ramp time keep their default of 0, and in is below the setpoint.
		BOasDatRamp ramp = new BOasDatRamp();
		ramp.setInSetpoint(new BStatusNumeric(20));
		ramp.setIn(new BStatusNumeric(18));
		ramp.setInStart(true);
		start(ramp);
		// The first execute starts the ramp. With nothing to ramp, the second one ends it and
		// leaves out at the setpoint.
		ramp.execute();
		assertTrue(ramp.getRampStatus());
		ramp.execute();
		assertFalse(ramp.getRampStatus());
		assertEquals(20, ramp.getOut().getValue());
		ramp.stop();
	}

	@Test
	void fscCmdTimeOutGivesOutTheFanSpeed() {
		BOasFscCmd command = start(new BOasFscCmd());
		assertEquals(new BStatusNumeric(0, BStatus.nullStatus), command.getOut());
		command.setInFsc(2);
		command.timeOut();
		assertEquals(new BStatusNumeric(2), command.getOut());
		command.stop();
	}
}
