package com.branonor.basic.functions;

import java.util.function.BooleanSupplier;

import javax.baja.sys.BComponent;

/**
 * Runs blocks in tests as a station does, through the Niagara stand-in, where the licence is
 * always refused.
 */
public final class TestStation {

	private TestStation() {
	}

	/**
	 * Starts the block as a station does: its licence check refuses it and resets its outputs.
	 */
	public static <T extends BComponent> T start(T block) {
		block.start();
		return block;
	}

	/**
	 * Starts the block (refused, as above) and stops it: its public methods then run without a
	 * licence check in changed() resetting what they write.
	 */
	public static <T extends BComponent> T startAndStop(T block) {
		block.start();
		block.stop();
		return block;
	}

	/**
	 * Waits at most the given time for the condition and returns it.
	 */
	public static boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}
}
