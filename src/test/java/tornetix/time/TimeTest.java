/*
 * Drives Time with a fake clock whose ticks field the test advances by hand; the finally block
 * restores the system clock so later tests see real time.
 */
package tornetix.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tornetix.logger.Logger;

public class TimeTest {
	long ticks = 500;

	@Test
	public void nowFollowsClockFromAdjustedTime() {
		try {
			Time.initialize(() -> ticks, 1000);
			ticks += 5;
			assertEquals(1005, Time.now());
			// Adjusting at tick 505 rebases time to 2000, so one further tick reads 2001.
			Time.adjust(2000);
			ticks += 1;
			assertEquals(2001, Time.nowDate().getTime());
			final List<String> lines = new ArrayList<>();
			Time.log(new Logger() {
				@Override
				public void log(String message) {
					lines.add(message);
				}
			});
			assertTrue(lines.get(0), lines.get(0).startsWith("tornetix.time, initial:505, offset:2000, diff:"));
		} finally {
			Time.initialize(Time.Clock.SYSTEM_CLOCK, System.currentTimeMillis());
		}
	}
}
