/*
 * Checks the start-up path and the pause/resume cycle. These cover the splash screen before the
 * main screen, a second launcher instance finishing itself, and pausing, which stops recording and
 * drawing, releases the recorder and saves the count. Resuming starts both again on a new
 * recorder, and counting continues from the saved value.
 */
package com.ralvalor.clapcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.media.AudioRecord;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Start, and pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPauseTest {
	Host host;

	@After
	public void close() {
		// The null check is there because the second test never creates a Host.
		if (host != null) host.close();
	}

	@Test
	public void launchShowsTheSplashUntilItsTimeIsUpThenTheMainScreen() {
		host = Host.create(true, false);
		// Set between create and resume, so the splash is still up on the first frame. Setting it
		// to 0 later ends the splash.
		host.activity.splashDuration = 60000;
		host.resume();
		List<String> splash = Host.texts(host.nextFrame());
		assertTrue(splash.contains("Clap Counter") && splash.contains("Loading"));

		host.activity.splashDuration = 0;
		Canvas main = host.mainScreenFrame();
		assertFalse(Host.texts(main).contains("Loading"));
		assertTrue(shadowOf(main).getDescription().contains("drawable/background"));
	}

	@Test
	public void secondLauncherInstanceThatIsNotTaskRootFinishesItself() {
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class, Host.launcherIntent());
		// The task-root flag must be set before create, because the check happens while the
		// activity is created.
		shadowOf(second.get()).setIsTaskRoot(false);
		second.create();
		assertTrue(second.get().isFinishing());

		// not started from the launcher: it stays
		ActivityController<MainActivity> other = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW));
		shadowOf(other.get()).setIsTaskRoot(false);
		other.create();
		assertFalse(other.get().isFinishing());
	}

	@Test
	public void pauseStopsRecordingAndDrawingAndResumeStartsThemOnANewRecorder() {
		host = Host.launch(true);
		MainActivity a = host.activity;
		AudioRecord recorder = a.audioRecord;
		Thread reader = a.recordThread, drawer = a.drawView.drawThread;
		a.clapCount = 5;

		host.controller.pause();
		// Both threads have already ended when pause returns, and the recorder has been released.
		assertFalse(a.recording || reader.isAlive() || drawer.isAlive());
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.getState());
		assertEquals(5, a.getSharedPreferences("prefs", Context.MODE_PRIVATE).getLong("CounterCount", -1));
		// A tap while paused does not reach the zero button, so the count stays at 5.
		host.tap(a.zeroX, a.zeroY, a.zeroWidth, a.zeroHeight);
		assertEquals(5, a.clapCount);

		host.controller.resume();
		Host.idle(150);
		assertNotSame(recorder, a.audioRecord);
		assertTrue(a.recording && a.recordThread.isAlive() && a.drawView.drawThread.isAlive());
		host.feed(1000, 1);
		// The count goes on from 5, so resuming does not reset it.
		assertEquals(6, a.clapCount);
	}
}
