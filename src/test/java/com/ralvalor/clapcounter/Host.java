package com.ralvalor.clapcounter;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The host's part that Robolectric leaves out: it launches MainActivity from its launcher intent,
 * hands DrawSurface a screen (a Bitmap) in place of the device's surface, and can stand in for
 * the microphone with samples that are fed to it.
 */
class Host implements SurfaceHolder, ShadowAudioRecord.AudioRecordSource {
	/** The screen drawn on, or null to record each frame on a canvas of its own (legacy graphics). */
	final Bitmap screen;
	/**
	 * Always valid, so the draw thread treats the surface as ready.
	 */
	final Surface surface = new Surface() {
		@Override public boolean isValid() {
			return true;
		}
	};
	/**
	 * Volatile because unlockCanvasAndPost writes these on the drawing side while nextFrame reads
	 * them on the test thread.
	 */
	volatile Canvas lastFrame;
	volatile int frames;

	ActivityController<MainActivity> controller;
	MainActivity activity;

	/**
	 * Shared between feedSamples on the test thread and readInShortArray on the recording thread.
	 * It is unbounded, so feeding never blocks.
	 */
	private final BlockingQueue<Short> samples = new LinkedBlockingQueue<>();

	private Host(Bitmap screen) {
		this.screen = screen;
	}

	/**
	 * Uses the launcher action and category. StartAndPauseTest shows that an instance started this
	 * way finishes itself when it is not the task root.
	 */
	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
	}

	/** Launches the app, with or without the microphone permission, and lets recording start. */
	static Host launch(boolean micGranted) {
		return create(micGranted, false).resume();
	}

	/**
	 * Creates the app from its launcher intent, with the stand-ins' answers at their defaults, and
	 * hands it a screen (a Bitmap of the display's size, or none) and a microphone that is silent
	 * until samples are fed.
	 */
	static Host create(boolean micGranted, boolean onBitmap) {
		DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
		// With onBitmap false, screen stays null and every frame gets a Canvas of its own, so its
		// recorded drawing calls can be read.
		Host host = new Host(onBitmap ? Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888) : null);
		// Registered before create, so any AudioRecord the app makes reads from this queue.
		ShadowAudioRecord.setSource(host);
		// These defaults are unknown consent, inside the EEA or unknown, and a form answer of
		// non-personalized. Tests change them between create and resume.
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).consentStatus = ConsentStatus.UNKNOWN;
		ConsentInformation.getInstance(RuntimeEnvironment.getApplication()).inEeaOrUnknown = true;
		ConsentForm.answer = ConsentStatus.NON_PERSONALIZED;
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
		// Granting before create means the app never has to ask. Otherwise it requests the
		// permission with code 2.
		if (micGranted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		host.controller = Robolectric.buildActivity(MainActivity.class, launcherIntent()).create();
		host.activity = host.controller.get();
		// Set before resume, because the draw thread is only running after resume.
		host.activity.drawView.holder = host;
		return host;
	}

	/**
	 * Resumes the app once loading is done (a device's consent and ad answers come long after the
	 * layout), then lets recording start.
	 */
	Host resume() {
		// Loading finishes on another thread, so this polls for up to 10 seconds instead of idling
		// the looper.
		await(() -> activity.loadingDone);
		controller.start().resume().visible();
		// 150 ms of looper time lets the work posted on resume run, including starting to record.
		idle(150);
		return this;
	}

	/** Taps the centre of a rectangle on the screen. */
	void tap(float x, float y, float width, float height) {
		press(MotionEvent.ACTION_DOWN, x + width / 2, y + height / 2);
		press(MotionEvent.ACTION_UP, x + width / 2, y + height / 2);
	}

	void press(int action, float x, float y) {
		// The arguments are downTime, eventTime, action, x, y and metaState. Both times are 0, so
		// only the action and position matter.
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		activity.drawView.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Opens the settings dialog with its button on the screen. */
	AlertDialog settings() {
		tap(activity.settingsX, activity.settingsY, activity.settingsWidth, activity.settingsHeight);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The text on the clipboard, or null. */
	String clipboard() {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		return clipboard.hasPrimaryClip() ? clipboard.getPrimaryClip().getItemAt(0).getText().toString() : null;
	}

	/** Clicks one of a dialog's buttons (DialogInterface.BUTTON_...). */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idles the main looper so that work posted by the button's handler runs before the caller
		// checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void close() {
		controller.pause().stop().destroy();
	}

	/** Feeds whole windows (after the warm-up, if still due) of a square wave of this amplitude. */
	void feed(int amplitude, int windows) {
		// Each call adds warmupSamples, however many are still due, before the whole windows. For
		// example, feed(1000, 1) at the default size adds warmupSamples + 882 samples.
		feedSamples(amplitude, activity.warmupSamples + windows * activity.currentWindowSize);
	}

	/** Feeds the microphone's samples, a square wave, and waits until all are processed. */
	void feedSamples(int amplitude, int n) {
		// The target is taken before queueing, so it can only be reached once every new sample has
		// been processed.
		long processed = activity.sampleCount + n;
		// Alternates +amplitude and -amplitude, so every sample has the same magnitude.
		for (int i = 0; i < n; i++) samples.add((short) (i % 2 == 0 ? amplitude : -amplitude));
		await(() -> activity.sampleCount >= processed);
	}

	/** Where the history holds the last processed window. */
	int lastIndex() {
		// historyHead is the next slot to write. Adding maxHistory before taking the remainder
		// keeps the result in range, so a head of 0 gives maxHistory - 1.
		return (activity.historyHead + MainActivity.maxHistory - 1) % MainActivity.maxHistory;
	}

	/** The level in dB that the last processed window gave. */
	float lastLevel() {
		return activity.levelHistory[lastIndex()];
	}

	/** Waits until the draw thread has posted a whole frame begun after this call. */
	Canvas nextFrame() {
		int seen = frames;
		// Waiting for two more posts is needed because the first post may belong to a frame that
		// began before this call.
		await(() -> frames >= seen + 2);
		return lastFrame;
	}

	/** Waits until the splash has ended, then for a whole frame of the main screen. */
	Canvas mainScreenFrame() {
		await(() -> !activity.showingSplash);
		return nextFrame();
	}

	/** The texts a frame drew (legacy graphics). */
	static List<String> texts(Canvas frame) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(frame).getTextHistoryCount(); i++) texts.add(shadowOf(frame).getDrawnTextEvent(i).text);
		return texts;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static void await(BooleanSupplier condition) {
		// Polls every 2 ms against a 10-second wall-clock limit and fails with "timed out" when it
		// runs out.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
			try {
				Thread.sleep(2);
			}
			catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Runs on the app's recording thread. It waits up to 10 ms for a first sample, then takes
	 * queued samples without waiting until size is reached. It returns 0 when nothing arrives, so
	 * an empty queue acts as a silent microphone. On interrupt it keeps what it had read and sets
	 * the interrupt flag again.
	 */
	@Override public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		int read = 0;
		try {
			Short s = samples.poll(10, TimeUnit.MILLISECONDS);
			while (s != null) {
				data[offset + read++] = s;
				// Stopping at size keeps the loop from writing past the caller's range.
				s = read < size ? samples.poll() : null;
			}
		}
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return read;
	}

	@Override public Canvas lockCanvas() {
		if (screen == null) return new Canvas();
		Canvas canvas = new Canvas(screen);
		// as on a device's surface, bitmaps are drawn at their own size
		canvas.setDensity(Bitmap.DENSITY_NONE);
		return canvas;
	}

	@Override public Canvas lockCanvas(Rect dirty) {
		return lockCanvas();
	}

	/**
	 * Records the frame and counts it for nextFrame. Nothing is copied to a display.
	 */
	@Override public void unlockCanvasAndPost(Canvas canvas) {
		lastFrame = canvas;
		frames++;
	}

	@Override public Surface getSurface() {
		return surface;
	}

	@Override public Rect getSurfaceFrame() {
		return new Rect();
	}

	/**
	 * No surface lifecycle callbacks are ever sent, since create() gives the draw view this holder
	 * directly.
	 */
	@Override public void addCallback(Callback callback) {
	}

	@Override public void removeCallback(Callback callback) {
	}

	@Override public boolean isCreating() {
		return false;
	}

	@Override public void setType(int type) {
	}

	@Override public void setFixedSize(int width, int height) {
	}

	@Override public void setSizeFromLayout() {
	}

	@Override public void setFormat(int format) {
	}

	@Override public void setKeepScreenOn(boolean screenOn) {
	}
}
