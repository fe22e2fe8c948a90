/*
 * Taps the on-screen buttons through Host at their rectangles' centres and checks the fields they
 * change. It also checks the one-second press on the counter, which copies the count unless the
 * finger lifts, the touch is cancelled or it moves too far. Looper time drives the press timer, so
 * Host.idle decides exactly when it fires.
 */
package com.ralvalor.clapcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The touch controls and the long press on the counter. */
public class TouchTest extends LaunchedApp {

	@Test
	public void zeroClearsCountGraphAndElapsedTime() throws InterruptedException {
		host.feed(1000, 1);
		// The pause makes a reset start time distinguishable from the launch time.
		Thread.sleep(50);
		host.tap(a.zeroX, a.zeroY, a.zeroWidth, a.zeroHeight);
		assertEquals(0, a.clapCount);
		assertEquals(0, a.historyCount);
		assertEquals(0, a.levelHistory[0], 0);
		assertTrue(System.currentTimeMillis() - a.startTime < 50);
	}

	@Test
	public void elapsedTimeLeavesOutThePause() throws InterruptedException {
		host.tap(a.pauseX, a.pauseY, a.pauseWidth, a.pauseHeight);
		Thread.sleep(300);
		host.tap(a.pauseX, a.pauseY, a.pauseWidth, a.pauseHeight);
		// Time spent paused by the button builds up in pausedTotal, and the elapsed time leaves it
		// out.
		assertTrue(a.pausedTotal >= 300);
		host.mainScreenFrame();
		assertTrue(a.elapsedSeconds * 1000 <= System.currentTimeMillis() - a.startTime - 300);

		// back from the background, the clock starts again from zero
		host.controller.pause().resume();
		Host.idle(150);
		host.nextFrame();
		assertTrue(a.elapsedSeconds >= 0);
	}

	@Test
	public void speedButtonsStepWithinTheirRange() {
		a.speedIndex = 1;
		// Index 1 steps down to 0, which is an 88200-sample window. A second tap cannot go below
		// 0.
		host.tap(a.leftX, a.leftY, a.leftWidth, a.leftHeight);
		assertEquals(88200, a.windowSize);
		host.tap(a.leftX, a.leftY, a.leftWidth, a.leftHeight);
		assertEquals(0, a.speedIndex);

		a.speedIndex = 8;
		// Index 8 steps up to 9, which is a 98-sample window. A second tap stays at 9.
		host.tap(a.rightX, a.rightY, a.rightWidth, a.rightHeight);
		assertEquals(98, a.windowSize);
		host.tap(a.rightX, a.rightY, a.rightWidth, a.rightHeight);
		assertEquals(9, a.speedIndex);
	}

	private void tapTwice(float x, float y, float width, float height) {
		host.tap(x, y, width, height);
		host.tap(x, y, width, height);
	}

	@Test
	public void detectionButtonsStopAtTheirLimitsAndKeepTheResetLevel() {
		a.triggerThreshold = -199.5f;
		// Two steps down from -199.5 stop at the -200 limit. The reset distance stops at 0 in the
		// same way.
		tapTwice(a.thresholdLeftX, a.thresholdLeftY, a.smallLeftWidth, a.smallLeftHeight);
		assertEquals(-200, a.triggerThreshold, 0);
		a.resetDistance = 0.5f;
		tapTwice(a.resetLeftX, a.resetLeftY, a.smallLeftWidth, a.smallLeftHeight);
		assertEquals(0, a.resetDistance, 0);
		// The reset level follows the threshold minus the distance, -200 - 0.
		assertEquals(-200, a.resetLevel, 0);

		a.triggerThreshold = 299.5f;
		tapTwice(a.thresholdPlusX, a.thresholdPlusY, a.smallRightWidth, a.smallRightHeight);
		assertEquals(300, a.triggerThreshold, 0);
		a.resetDistance = 249.5f;
		tapTwice(a.resetPlusX, a.resetPlusY, a.smallRightWidth, a.smallRightHeight);
		assertEquals(250, a.resetDistance, 0);
		// The reset level is 300 - 250 = 50.
		assertEquals(50, a.resetLevel, 0);

		a.resetReadings = 1;
		tapTwice(a.waitLeftX, a.waitLeftY, a.smallLeftWidth, a.smallLeftHeight);
		// The wait stops at 0 going down and at 100000 going up.
		assertEquals(0, a.resetReadings);
		a.resetReadings = 99999;
		tapTwice(a.waitPlusX, a.waitPlusY, a.smallRightWidth, a.smallRightHeight);
		assertEquals(100000, a.resetReadings);
	}

	@Test
	public void holdingTheCounterForASecondCopiesTheCount() {
		a.clapCount = 42;
		// Presses four digit widths left of counterX at half the digit height, inside the counter.
		host.press(MotionEvent.ACTION_DOWN, a.counterX - a.digitWidth * 4, a.counterY + a.digitHeight / 2);
		Host.idle(999);
		assertNull(host.clipboard());
		// The copy fires exactly when 1000 ms of looper time have passed, not at 999 ms.
		Host.idle(1);
		assertEquals("Clap Count = 42", host.clipboard());
		assertEquals("\"Clap Count = 42\" copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void liftingCancellingOrMovingAwayCancelsTheCopy() {
		// Moving 3% of the screen width cancels the press, while one pixel less does not.
		float x = a.counterX - a.digitWidth * 4, y = a.counterY + a.digitHeight / 2, far = a.screenWidth * 0.03f;
		float[][] ends = {{MotionEvent.ACTION_UP, x}, {MotionEvent.ACTION_CANCEL, x}, {MotionEvent.ACTION_MOVE, x + far}};
		for (float[] end : ends) {
			host.press(MotionEvent.ACTION_DOWN, x, y);
			host.press((int) end[0], end[1], y);
			Host.idle(1000);
			assertNull(host.clipboard());
		}
		host.press(MotionEvent.ACTION_DOWN, x, y);
		host.press(MotionEvent.ACTION_MOVE, x + far - 1, y);
		Host.idle(1000);
		// Copies 0 because no claps were fed in this test.
		assertEquals("Clap Count = 0", host.clipboard());
	}
}
