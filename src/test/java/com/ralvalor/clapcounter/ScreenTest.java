/*
 * Checks what DrawSurface puts on a frame. Most checks read the drawing calls recorded on a
 * frame's own Canvas, while the native-graphics test reads pixels from the Bitmap screen. Fields
 * are changed directly, and a later frame is awaited, because the draw thread reads them on its
 * next frame.
 */
package com.ralvalor.clapcounter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

/** The main screen that DrawSurface draws. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest {
	Host host;

	@After
	public void close() {
		host.close();
	}

	/**
	 * Returns the start Y of the first line drawn in the paint's colour. This tells lines apart
	 * only while the reset and trigger paints differ in colour.
	 */
	private static float lineY(Canvas frame, Paint paint) {
		for (int i = 0; i < shadowOf(frame).getLinePaintHistoryCount(); i++) {
			ShadowCanvas.LinePaintHistoryEvent line = shadowOf(frame).getDrawnLine(i);
			if (line.paint.getColor() == paint.getColor()) return line.startY;
		}
		throw new AssertionError("no line drawn");
	}

	@Test
	public void frameShowsCounterTextsGraphAndButtons() {
		host = Host.launch(true);
		MainActivity a = host.activity;
		host.feed(10, 2);
		host.feed(1000, 1);
		// Set after the clap, so the next frame shows 305 whatever was counted.
		a.clapCount = 305;
		Canvas frame = host.mainScreenFrame();

		List<String> digits = new ArrayList<>();
		// Each counter digit appears as a drawable name, one per place from the least significant.
		// Blank places show as "n" with no digit, so 305 in eight places reads n5 n0 n3 followed
		// by five n.
		Matcher m = Pattern.compile("drawable/(n\\d?) ").matcher(shadowOf(frame).getDescription());
		while (m.find()) digits.add(m.group(1));
		assertArrayEquals(new String[] {"n5", "n0", "n3", "n", "n", "n", "n", "n"}, digits.toArray());
		List<String> texts = Host.texts(frame);
		for (String s : new String[] {"Elapsed time = ", "Counts/min = ", "50 Hz", "90 dB", "4 dB", "8 readings", "50", "100"})
			assertTrue(s, texts.contains(s));
		// The lowest levels are about 55 dB and the highest 95 dB, so the graph's range is pulled
		// out to 50 at the bottom and 100 to 110 at the top.
		assertTrue("autoscaled to the levels", a.graphMinDb == 50 && a.graphMaxDb >= 100 && a.graphMaxDb <= 110);
		// A larger Y is lower on the screen.
		assertTrue("reset line below trigger line", lineY(frame, a.resetLinePaint) > lineY(frame, a.triggerLinePaint));
		assertEquals(a.clapDotPaint.getColor(), shadowOf(frame).getDrawnCircle(0).paint.getColor());

		a.showCountsPerMin = false;
		a.triggerThreshold = 89.5f;
		a.resetReadings = 1;
		host.tap(a.zeroX, a.zeroY, a.zeroWidth, a.zeroHeight);
		host.tap(a.pauseX, a.pauseY, a.pauseWidth, a.pauseHeight);
		// Taken after the taps, so the frame shows the zero and pause buttons highlighted and the
		// changed texts, including the singular "1 reading".
		frame = host.nextFrame();
		texts = Host.texts(frame);
		assertFalse(texts.contains("Counts/min = "));
		assertTrue(texts.contains("89.5 dB") && texts.contains("1 reading"));
		assertTrue(shadowOf(frame).getDescription().contains("drawable/zero_hl"));
		assertTrue(shadowOf(frame).getDescription().contains("drawable/pause_hl"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void buttonAtItsLimitIsDrawnDisabled() {
		host = Host.create(true, true).resume();
		MainActivity a = host.activity;
		// Speed index 0 is the bottom of the range, so the left button is at its limit and the
		// right one is not.
		a.speedIndex = 0;
		host.mainScreenFrame();
		// Reads one pixel 10 px inside each button at half its height. The enabled one must be the
		// button colour, and the disabled one must differ.
		int enabled = host.screen.getPixel((int) a.rightX + 10, (int) (a.rightY + a.rightHeight / 2));
		int disabled = host.screen.getPixel((int) a.leftX + 10, (int) (a.leftY + a.leftHeight / 2));
		assertEquals(Color.rgb(30, 60, 120), enabled);
		assertNotEquals(enabled, disabled);
	}
}
