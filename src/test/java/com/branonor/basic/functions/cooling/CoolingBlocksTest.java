/*
 * Covers the cooling buffer and the cooling demand. After a refused start their outputs hold false
 * or 0 with null status, and a write or calculate() resets them again. On blocks that were started
 * and stopped, limitDemand and doCalculate show the demand rules without that reset.
 */
package com.branonor.basic.functions.cooling;

import static com.branonor.basic.functions.TestStation.start;
import static com.branonor.basic.functions.TestStation.startAndStop;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;

import org.junit.jupiter.api.Test;

class CoolingBlocksTest {

	/**
	 * The value that the reset leaves in a numeric output.
	 */
	private static final BStatusNumeric ZERO_NULL = new BStatusNumeric(0, BStatus.nullStatus);

	@Test
	void coolingBufferIsResetAtStartAndOnAWrite() {
		BOasCoolingBuffer buffer = new BOasCoolingBuffer();
		buffer.setParSetpointEmpty(new BStatusNumeric(12));
		buffer.setInEnabled(true);
		start(buffer);
		// out is already reset, although inEnabled and the empty setpoint were set before start.
		assertEquals(new BStatusBoolean(false, BStatus.nullStatus), buffer.getOut());
		buffer.setInUpperSensor(new BStatusNumeric(15));
		buffer.setInLowerSensor(new BStatusNumeric(15));
		assertEquals(new BStatusBoolean(false, BStatus.nullStatus), buffer.getOut());
	}

	@Test
	void coolingDemandCalculateWritesAreReset() {
		BOasCoolingDemand demand = new BOasCoolingDemand();
		demand.setInEnabled(true);
		demand.setInValve(new BStatusNumeric(10));
		start(demand);
		assertEquals(ZERO_NULL, demand.getOut());
		demand.calculate();
		assertEquals(ZERO_NULL, demand.getOut());
		demand.stop();
	}

	@Test
	void coolingDemandIsLimitedWhileEnabledAndHighestOtherwise() {
		// While disabled, limitDemand gives 100 whatever is asked of it.
		BOasCoolingDemand demand = startAndStop(new BOasCoolingDemand());
		assertEquals(100, demand.limitDemand(50));
		// While enabled, demand is kept between 10 and 100: 5 rises to 10, 120 falls to 100 and 40
		// passes unchanged.
		demand.setInEnabled(true);
		assertEquals(10, demand.limitDemand(5));
		assertEquals(100, demand.limitDemand(120));
		assertEquals(40, demand.limitDemand(40));
	}

	@Test
	void anOpeningValveFoundByTheCalculationGivesTheStartDemand() {
		BOasCoolingDemand demand = startAndStop(new BOasCoolingDemand());
		demand.setInEnabled(true);
		demand.setInValve(new BStatusNumeric(50));
		// doCalculate runs directly on a stopped block, so what it writes stays. An opening valve
		// of 50 gives 15.
		demand.doCalculate();
		assertEquals(15, demand.getOut().getValue());
		demand.stop();
	}

	@Test
	void aClosedValveGivesTheHighestDemand() {
		BOasCoolingDemand demand = startAndStop(new BOasCoolingDemand());
		demand.setInEnabled(true);
		// Even with parMaxDemand at 80, a valve left at its default gives 100.
		demand.setParMaxDemand(80);
		demand.doCalculate();
		assertEquals(100, demand.getOut().getValue());
		demand.stop();
	}
}
