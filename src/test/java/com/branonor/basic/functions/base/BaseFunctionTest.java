/*
 * Checks behaviour from the block base. A refused licence is logged on the "station" logger once
 * from started and once from atSteadyState, and it puts the error badge on the icon. Calling
 * ITimerFunction.updateTimer again, driven here through TimedBlock, drops the timeout that was
 * still pending so that only one fires.
 */
package com.branonor.basic.functions.base;

import static com.branonor.basic.functions.TestStation.start;
import static com.branonor.basic.functions.TestStation.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.branonor.basic.functions.general.BOasRs;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

import org.junit.jupiter.api.Test;

class BaseFunctionTest {

	@Test
	void theLicenceCheckFailsTheStartAndTheSteadyState() {
		// Records may be published from any thread, so the list takes concurrent adds.
		List<String> logged = new CopyOnWriteArrayList<>();
		Handler handler = new Handler() {
			public void publish(LogRecord record) {
				logged.add(record.getMessage());
			}

			public void flush() {
			}

			public void close() {
			}
		};
		// The handler is removed in finally, so a failing start does not leave it attached to the
		// shared logger for later tests.
		Logger.getLogger("station").addHandler(handler);
		try {
			start(new BOasRs());
		} finally {
			Logger.getLogger("station").removeHandler(handler);
		}
		// There are exactly two records, one from each failed lifecycle callback, and each names
		// FeatureNotLicensedException.
		assertEquals(2, logged.size());
		assertTrue(logged.get(0).startsWith("BOasRs.started failed: javax.baja.license.FeatureNotLicensedException"));
		assertTrue(logged.get(1).startsWith("BOasRs.atSteadyState failed: javax.baja.license.FeatureNotLicensedException"));
	}

	@Test
	void theIconCarriesTheErrorBadgeWhileUnlicensed() {
		assertEquals("module://icons/x16/badges/error.png", start(new BOasRs()).getIcon().toString());
	}

	@Test
	void updateTimerReplacesThePendingTimeout() throws Exception {
		TimedBlock block = new TimedBlock();
		// The first timer is armed and then replaced 500 ms later. Only the second one, due a
		// second after the restart, may fire.
		block.updateTimer();
		Thread.sleep(500);
		long restarted = System.currentTimeMillis();
		block.updateTimer();
		assertTrue(waitFor(() -> block.timeouts.get() > 0, 3000));
		// the first timeout, due 500 ms after the restart, was cancelled
		assertTrue(System.currentTimeMillis() - restarted >= 950);
		// The extra 200 ms gives a timeout that was not cancelled the time to show up, which would
		// make the count 2.
		Thread.sleep(200);
		assertEquals(1, block.timeouts.get());
	}

	/**
	 * A caller's block with a one-second timeout.
	 */
	public static class TimedBlock extends BComponent implements ITimerFunction {

		/**
		 * This is the action that getTimeoutAction hands to the timer. When it is invoked,
		 * doExecute counts it.
		 */
		public static final Action execute = newAction(4, null);

		/**
		 * It is atomic because the timeout fires on the clock's thread while the test thread reads
		 * the count.
		 */
		final AtomicInteger timeouts = new AtomicInteger();
		/**
		 * Holds the ticket of the pending timeout through getTicket and setTicket, so updateTimer
		 * can reach the one it replaces.
		 */
		private Clock.Ticket ticket;

		public Type getType() {
			return Sys.loadType(TimedBlock.class);
		}

		public void doExecute() {
			timeouts.incrementAndGet();
		}

		public Action getTimeoutAction() {
			return execute;
		}

		public Clock.Ticket getTicket() {
			return ticket;
		}

		public void setTicket(Clock.Ticket ticket) {
			this.ticket = ticket;
		}

		/**
		 * With one second, the replaced timer would fire 500 ms after the restart and the new one
		 * 1000 ms after it, which is why the test checks for at least 950 ms.
		 */
		public BRelTime getTimeout() {
			return BRelTime.makeSeconds(1);
		}

		public BComponent getThis() {
			return this;
		}
	}
}
