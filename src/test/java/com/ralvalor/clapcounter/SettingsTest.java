/*
 * Drives the settings dialog that LaunchedApp's host opens before each test, and the dialogs its
 * buttons open, by typing into EditTexts and clicking dialog buttons. Each value that is entered
 * is checked on its own. Rejected values leave the old value in place and show a toast, and the
 * test reads that toast's text. Values that persist are saved to the "prefs" SharedPreferences and
 * read again after the activity is relaunched.
 */
package com.ralvalor.clapcounter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings dialog and its dialogs, and the settings that persist. */
public class SettingsTest extends LaunchedApp {
	/**
	 * Positions match the order of values passed to enter.
	 */
	static final int[] FIELDS = {R.id.editText1, R.id.editText2, R.id.editText3};
	AlertDialog settings;

	@Before
	public void openSettings() {
		settings = host.settings();
	}

	/** Opens a dialog from a settings button, types into its fields and clicks OK. */
	private void enter(int button, String... values) {
		settings.findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Fields past the number of values given keep whatever they already held.
		for (int i = 0; i < values.length; i++) ((EditText) dialog.findViewById(FIELDS[i])).setText(values[i]);
		Host.click(dialog, DialogInterface.BUTTON_POSITIVE);
	}

	private boolean keepsScreenOn() {
		return (a.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void checkboxesActAtOnceAndDoneSavesThem() {
		CheckBox stayAwake = settings.findViewById(R.id.checkBoxStayAwake);
		CheckBox countsPerMin = settings.findViewById(R.id.checkBoxCountsPerMin);
		stayAwake.performClick();
		assertTrue(keepsScreenOn());
		stayAwake.performClick();
		assertFalse(keepsScreenOn());
		// The third click leaves stay-awake on, so the saved value can be checked as true.
		stayAwake.performClick();
		countsPerMin.performClick();
		assertFalse(a.showCountsPerMin);

		// The positive button saves both checkboxes to "prefs".
		Host.click(settings, DialogInterface.BUTTON_POSITIVE);
		SharedPreferences prefs = a.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		assertTrue(prefs.getBoolean("stayAwake", false));
		assertFalse(prefs.getBoolean("ShowCountsPerMin", true));
	}

	@Test
	public void resetAllRestoresDefaultsOnYesAndCancelChangesNothing() {
		host.feed(1000, 1);
		a.speedIndex = 2;
		a.triggerThreshold = 50;
		a.resetDistance = 10;
		a.resetReadings = 3;
		a.dbOffset = 5;
		a.showCountsPerMin = false;

		settings.findViewById(R.id.button1).performClick();
		// The negative answer cancels the reset, so the count and threshold stay as they were.
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(1, a.clapCount);
		assertEquals(50, a.triggerThreshold, 0);

		settings.findViewById(R.id.button1).performClick();
		Host.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// The defaults are an 882-sample window, a reset level of 86 (90 - 4) and 8 readings. The
		// count and history are cleared as well.
		assertEquals(882, a.windowSize);
		assertEquals(86, a.resetLevel, 0);
		assertEquals(8, a.resetReadings);
		assertEquals(0, a.dbOffset, 0);
		assertTrue(a.keepScreenOn && keepsScreenOn() && a.showCountsPerMin);
		assertEquals(0, a.clapCount);
		assertEquals(0, a.historyCount);
	}

	@Test
	public void counterValueIsSetOnlyFromAValidNumber() {
		enter(R.id.button3, "1234");
		assertEquals(1234, a.clapCount);
		String[][] rejected = {{"abc", "Could not covert to a number! (too high?)"}, {"-5", "Counter Value can not be negative!"},
			{"90000001", "Counter Value too high!"}};
		// Each rejected input leaves the count at 1234 from the first entry.
		for (String[] input : rejected) {
			enter(R.id.button3, input[0]);
			assertEquals(input[1], ShadowToast.getTextOfLatestToast());
			assertEquals(1234, a.clapCount);
		}
	}

	@Test
	public void detectionValuesAreEachCheckedAndAppliedOnTheirOwn() {
		// The fields are threshold, reset distance and wait. The bad threshold and the
		// out-of-range distance are rejected, yet a wait of 3 is still applied, and the reset
		// level stays at 86.
		enter(R.id.button3b, "x", "300", "3");
		assertTrue(ShadowToast.showedToast("Could not covert Clap count threshold to a number!"));
		assertTrue(ShadowToast.showedToast("Trigger reset distance must be between 0 and 250"));
		assertEquals(86, a.resetLevel, 0);
		assertEquals(3, a.resetReadings);

		// All three values are rejected and the earlier values stay. The next entry's threshold of
		// 90 and distance of 4 are valid, so only its wait of -1 is refused.
		enter(R.id.button3b, "-201", "y", "100001");
		assertTrue(ShadowToast.showedToast("Clap count threshold must be between -200 and 300"));
		assertTrue(ShadowToast.showedToast("Could not covert trigger reset distance to a number!"));
		assertTrue(ShadowToast.showedToast("Trigger reset wait value too high!"));
		enter(R.id.button3b, "90", "4", "-1");
		assertTrue(ShadowToast.showedToast("Trigger reset wait value can not be negative!"));
		assertEquals(3, a.resetReadings);

		enter(R.id.button3b, "80", "10", "z");
		assertTrue(ShadowToast.showedToast("Could not covert trigger reset wait to a number! "));
		// A threshold of 80 minus a distance of 10 gives a reset level of 70. The wait "z" is
		// refused, so it stays at 3.
		assertEquals(70, a.resetLevel, 0);
		assertEquals(3, a.resetReadings);
	}

	@Test
	public void validThresholdWithRejectedDistanceStillMovesTheResetLevel() {
		enter(R.id.button3b, "80", "x", "8");
		assertEquals(80, a.triggerThreshold, 0);
		// The distance keeps its default of 4, so the new threshold of 80 gives a reset level of
		// 76.
		assertEquals(76, a.resetLevel, 0);
	}

	@Test
	public void copyPutsTheCountOnTheClipboard() {
		a.clapCount = 7;
		settings.findViewById(R.id.button4).performClick();
		assertEquals("Clap Count = 7", host.clipboard());
		assertEquals("\"Clap Count = 7\" copied to clipboard", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dbOffsetShiftsTheNextLevelsAndRejectsBadInput() {
		host.feed(10, 3);
		float level = host.lastLevel();
		// The offset only shifts levels measured after it, so the next window is 10 dB higher.
		enter(R.id.button5, "10");
		assertEquals("dB Offset adjused to 10.0", ShadowToast.getTextOfLatestToast());
		host.feed(10, 1);
		assertEquals(level + 10, host.lastLevel(), 0.001);

		int toasts = ShadowToast.shownToastCount();
		// Entering the offset already in use changes nothing and shows no toast.
		enter(R.id.button5, "10");
		assertEquals("unchanged: no toast", toasts, ShadowToast.shownToastCount());
		enter(R.id.button5, "150");
		assertEquals("dB Offset must be between -100 and 100", ShadowToast.getTextOfLatestToast());
		enter(R.id.button5, "x");
		assertEquals("Could not covert to a number! (too high?)", ShadowToast.getTextOfLatestToast());
		assertEquals(10, a.dbOffset, 0);
	}

	@Test
	public void settingsSurviveARestart() {
		a.keepScreenOn = true;
		a.showCountsPerMin = false;
		a.clapCount = 12;
		a.speedIndex = 3;
		a.dbOffset = -2.5f;
		a.triggerThreshold = 70;
		a.resetDistance = 6;
		a.resetReadings = 2;
		// Closing pauses the activity, and pausing is where the values are saved, so the relaunch
		// must read them back.
		host.close();

		host = Host.launch(true);
		a = host.activity;
		assertTrue(a.keepScreenOn && keepsScreenOn());
		assertFalse(a.showCountsPerMin);
		assertEquals(12, a.clapCount);
		// Speed index 3 stands for an 8820-sample window. A threshold of 70 minus a distance of 6
		// gives a reset level of 64.
		assertEquals(8820, a.windowSize);
		assertEquals(-2.5f, a.dbOffset, 0);
		assertEquals(64, a.resetLevel, 0);
		assertEquals(2, a.resetReadings);
	}
}
