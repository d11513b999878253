/*
 * Keeps an application-wide wall-clock time by recording a clock reading together with a
 * millisecond value, then adding the ticks elapsed since that reading on each call to now(). The
 * default clock scales System.nanoTime to milliseconds, so readings advance steadily even if the
 * system wall clock is changed. Every read or write of the shared startTicks, offset and clock
 * goes through a static synchronized method.
 */
package tornetix.time;

import java.util.Date;

import tornetix.logger.Logger;

/**
 * A utility class to provide uniform notion of time across the
 * application.
 */
public class Time {
	//---------------------------------------------------------------------------
	// nested types
	//---------------------------------------------------------------------------
	
	public interface Clock {
		public static Clock SYSTEM_CLOCK = new Clock() {
			@Override public long tick() {
				// Nanoseconds divided by a million give milliseconds; only differences between
				// ticks are used, because nanoTime has an arbitrary origin.
				return System.nanoTime() / (1000*1000);
			}
		};
		
		public long tick();
	}
	
	
	//---------------------------------------------------------------------------
	// state variables
	//---------------------------------------------------------------------------
	
	private static long startTicks;
	private static long offset;
	
	//vvv synchronized vvv
	private static Clock clock = Clock.SYSTEM_CLOCK;
	//^^^ synchronized ^^^
	
	
	//---------------------------------------------------------------------------
	// operations
	//---------------------------------------------------------------------------
	
	static {
		// Anchors the time to the system wall clock when the class loads.
		adjust(System.currentTimeMillis());
	}
	
	public static synchronized void log(Logger logger) {
		logger.log("tornetix.time, initial:" + startTicks + ", offset:" + offset + ", diff:" + (now() - System.currentTimeMillis()));
	}
	
	public static synchronized void initialize(Clock newClock) {
		// Reads now() from the old clock first, so the reported time carries on across the clock
		// swap without a jump.
		initialize(newClock, now());
	}

	public static synchronized void initialize(Clock newClock, long nowMilliseconds) {
		clock = newClock;
		// adjust must run after the clock is replaced so that startTicks comes from the new clock.
		adjust(nowMilliseconds);
	}
	
	public static synchronized void adjust(long nowMilliseconds) {
		startTicks = clock.tick();
		offset = nowMilliseconds;
	}
	
	public static synchronized long now() {
		// Example: adjust(1000) at tick 50, then at tick 80 this returns 80 - 50 + 1000 = 1030.
		return clock.tick() - startTicks + offset;
	}
	
	public static synchronized Date nowDate() {
		return new Date(now());
	}
}
