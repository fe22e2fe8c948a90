/*
 * Feeds the app square waves through Host and checks clap counting, the latch, pausing and
 * window-size changes. A window counts as a clap when its level is strictly above the threshold
 * and the latch is open. The latch reopens only once both the wait has passed and a level has
 * fallen below the reset level.
 */
package com.ralvalor.clapcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Counting claps from the microphone's samples. A square wave of amplitude 10 is 55 dB, 500 is
 * 89 dB and 1000 is 95 dB; the defaults are threshold 90, reset level 86 and a wait of 8 readings.
 */
public class CountingTest extends LaunchedApp {
	@Test
	public void silenceCountsNothingAndALoudBurstCountsOneClap() {
		host.feed(0, 10);
		assertEquals(0, a.clapCount);

		host.feed(1000, 1);
		assertEquals(95, host.lastLevel(), 0.01);
		assertEquals(1, a.clapCount);
		assertTrue(a.clapHistory[host.lastIndex()] && a.activeHistory[host.lastIndex()]);

		// The next two loud windows are active but are not claps, because the latch is still
		// closed.
		host.feed(1000, 2);
		assertEquals(1, a.clapCount);
		assertFalse(a.clapHistory[host.lastIndex()]);
		assertTrue(a.activeHistory[host.lastIndex()]);
		// Ten silent windows plus one and then two loud ones give 13 entries. The warm-up samples
		// add none.
		assertEquals(13, a.historyCount);
	}

	@Test
	public void latchHoldsUntilTheWaitHasPassedAndTheLevelFellBelowTheResetLevel() {
		host.feed(10, 1);
		host.feed(1000, 1);
		// A level of 89 dB stays under the 90 dB threshold but over the 86 dB reset level, so the
		// latch never reopens.
		host.feed(500, 20);
		host.feed(1000, 1);
		assertEquals("never below the reset level", 1, a.clapCount);

		host.feed(10, 1);
		host.feed(1000, 1);
		assertEquals(2, a.clapCount);

		host.feed(10, 1);
		// After the clap come one quiet window and seven loud ones, eight readings in all, which
		// is still within the wait. The next loud window counts.
		host.feed(1000, 7);
		assertEquals("within the wait", 2, a.clapCount);
		host.feed(1000, 1);
		assertEquals(3, a.clapCount);
	}

	@Test
	public void levelExactlyAtTheThresholdDoesNotCount() {
		host.feed(500, 5);
		float level = host.lastLevel();
		// With the threshold equal to the last level, an identical window must not count, because
		// the comparison is strict.
		a.triggerThreshold = level;
		host.feed(500, 1);
		assertEquals(level, host.lastLevel(), 0);
		assertEquals(0, a.clapCount);

		a.triggerThreshold = level - 0.01f;
		host.feed(500, 1);
		assertEquals(1, a.clapCount);
	}

	@Test
	public void nothingIsCountedNorAddedToTheHistoryWhilePaused() {
		host.feed(10, 1);
		host.tap(a.pauseX, a.pauseY, a.pauseWidth, a.pauseHeight);
		host.feed(1000, 3);
		assertEquals(0, a.clapCount);
		assertEquals(1, a.historyCount);
		// The window index goes on advancing while paused, from 1 to 4, even though history stays
		// at 1.
		assertEquals(4, a.windowIndex);

		host.tap(a.pauseX, a.pauseY, a.pauseWidth, a.pauseHeight);
		host.feed(1000, 1);
		assertEquals(1, a.clapCount);
	}

	@Test
	public void speedChangeTakesEffectAtTheNextWindow() {
		host.feed(10, 1);
		// After the first window, 441 samples fill half of the default 882-sample window. A speed
		// change then sets windowSize at once but leaves the current window at 882 until it is
		// complete.
		host.feedSamples(10, 441);
		host.tap(a.rightX, a.rightY, a.rightWidth, a.rightHeight);
		assertEquals(441, a.windowSize);
		assertEquals(882, a.currentWindowSize);

		host.feedSamples(10, 441);
		// These 441 samples finish window 2. Only the window that follows uses the new size.
		assertEquals(2, a.windowIndex);
		assertEquals(441, a.currentWindowSize);
		host.feedSamples(10, 441);
		assertEquals(3, a.windowIndex);
	}
}
