/*
 * Checks DelayedTask's timing. After queue, timeLeft is the delay of 500 ms; after run, it is the
 * repeat period of 2000 ms counted from then. A delay of -1000 gives 0 instead of a negative
 * value, and cancel makes canceled true.
 */
package net.telvoto.survivalgames.extras;

import static org.junit.Assert.*;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

public class DelayedTaskTest {

	@Test
	public void timeLeftCountsTheDelayThenTheRepeatFromTheQueueTimeAndNeverBelowZero() {
		final AtomicInteger runs = new AtomicInteger();
		DelayedTask task = new DelayedTask("tag", 500, 2000, new Runnable() {
			public void run() {
				runs.incrementAndGet();
			}
		});
		task.queue();
		assertEquals(500, task.timeLeft(), 100);
		task.run();
		assertEquals(1, runs.get());
		assertEquals(2000, task.timeLeft(), 100);

		DelayedTask overdue = new DelayedTask("tag", -1000, 0, null);
		overdue.queue();
		assertEquals(0, overdue.timeLeft());
		overdue.cancel();
		assertTrue(overdue.canceled());
	}
}
