/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * Scheduled actions run one at a time on a single daemon thread, in real time.
 */
package javax.baja.sys;

import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class Clock {

	private static final Timer timer = new Timer("station clock", true);
	private static final Logger log = Logger.getLogger("station");

	private Clock() {
	}

	/**
	 * Milliseconds from an arbitrary origin.
	 */
	public static long ticks() {
		return System.nanoTime() / 1000000L;
	}

	/**
	 * Invokes the action on the component once, after the delay.
	 */
	public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue arg) {
		return new Ticket(component, delay, action, arg, false);
	}

	/**
	 * Invokes the action on the component after each period until the ticket is cancelled.
	 */
	public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue arg) {
		return new Ticket(component, period, action, arg, true);
	}

	public static final class Ticket {

		private final TimerTask task;
		private volatile boolean expired;

		private Ticket(BComponent component, BRelTime time, Action action, BValue arg, boolean periodic) {
			task = new TimerTask() {
				public void run() {
					expired = !periodic;
					try {
						component.invoke(action, arg, null);
					} catch (RuntimeException e) {
						log.log(Level.WARNING, component.getClass().getSimpleName() + "." + action + " failed: " + e);
					}
				}
			};
			if (periodic) {
				timer.schedule(task, time.getMillis(), time.getMillis());
			} else {
				timer.schedule(task, time.getMillis());
			}
		}

		public void cancel() {
			task.cancel();
			expired = true;
		}

		/**
		 * True once a one-shot ticket has fired, or once any ticket is cancelled.
		 */
		public boolean isExpired() {
			return expired;
		}
	}
}
