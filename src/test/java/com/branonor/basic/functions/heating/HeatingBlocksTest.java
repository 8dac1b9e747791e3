/*
 * Covers the heating curve, the BOasAniHC curve, the heating buffer and the heating demand.
 * Outputs are reset after a refused start and on a write, calculate on BOasAniHC draws a path of
 * nine points, and limitDemand on a block that was started and stopped clamps demand while enabled
 * and gives 0 otherwise.
 */
package com.branonor.basic.functions.heating;

import static com.branonor.basic.functions.TestStation.start;
import static com.branonor.basic.functions.TestStation.startAndStop;
import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusNumeric;

import org.junit.jupiter.api.Test;

class HeatingBlocksTest {

	private static final BStatusNumeric ZERO_NULL = new BStatusNumeric(0, BStatus.nullStatus);

	@Test
	void heatingCurveIsResetAtStartAndOnAWrite() {
		BOasHeatingCurve curve = new BOasHeatingCurve();
		// Parameters set before start do not keep out from being reset.
		curve.setParSetpointRoom(new BStatusNumeric(20));
		curve.setParMaxSupplyTemp(new BStatusNumeric(90));
		start(curve);
		assertEquals(ZERO_NULL, curve.getOut());
		curve.setInOatged(new BStatusNumeric(-10));
		assertEquals(ZERO_NULL, curve.getOut());
	}

	@Test
	void aniHcCalculateDrawsTheCurveFromPlusToMinusTwenty() {
		BOasAniHC curve = new BOasAniHC();
		curve.setInValueMax(100);
		curve.setInCurvature(1.3f);
		curve.setInGradient(1);
		curve.setInSetPoint(20);
		start(curve);
		curve.calculate();
		// out is a path of M and L commands. With those letters removed, nine x,y pairs separated
		// by spaces are left.
		String[] points = curve.getOut().toString().replace("M", "").replace("L", "").trim().split(" ");
		assertEquals(9, points.length);
		// +20 °C gives about the setpoint (y 210); -20 °C gives 20 + 2.09128 * 40^0.8 = 60 (y 130)
		assertEquals(40, x(points[0]));
		assertEquals(210, y(points[0]), 0.01);
		// x runs from 40 to 200 in steps of 20, so each step spans 5 °C of the 40 °C between +20
		// and -20.
		assertEquals(200, x(points[8]));
		assertEquals(130, y(points[8]), 0.01);
	}

	/**
	 * Splits one pair at its comma and relies on each pair holding exactly one.
	 */
	private static double x(String point) {
		return Double.parseDouble(point.split(",")[0]);
	}

	private static double y(String point) {
		return Double.parseDouble(point.split(",")[1]);
	}

	@Test
	void heatingBufferIsResetAtStartAndOnAWrite() {
		BOasHeatingBuffer buffer = new BOasHeatingBuffer();
		buffer.setParSetpointEmpty(new BStatusNumeric(30));
		buffer.setInEnabled(true);
		start(buffer);
		assertEquals(new BStatusBoolean(false, BStatus.nullStatus), buffer.getOut());
		buffer.setInUpperSensor(new BStatusNumeric(20));
		buffer.setInLowerSensor(new BStatusNumeric(20));
		assertEquals(new BStatusBoolean(false, BStatus.nullStatus), buffer.getOut());
	}

	@Test
	void heatingDemandCalculateWritesAreReset() {
		BOasHeatingDemand demand = new BOasHeatingDemand();
		demand.setInEnabled(true);
		demand.setInValve(new BStatusNumeric(80));
		start(demand);
		assertEquals(ZERO_NULL, demand.getOut());
		demand.calculate();
		assertEquals(ZERO_NULL, demand.getOut());
		demand.stop();
	}

	@Test
	void heatingDemandIsLimitedWhileEnabledAndZeroOtherwise() {
		BOasHeatingDemand demand = startAndStop(new BOasHeatingDemand());
		// While disabled, heating demand is 0 where cooling gives 100. While enabled, it is
		// clamped to 10 to 100 the same way.
		assertEquals(0, demand.limitDemand(50));
		demand.setInEnabled(true);
		assertEquals(10, demand.limitDemand(5));
		assertEquals(100, demand.limitDemand(120));
		assertEquals(40, demand.limitDemand(40));
	}
}
