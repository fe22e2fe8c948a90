/*
 * Runs the app end to end with native graphics. It waits for the first whole main-screen frame
 * drawn on the Bitmap, writes that Bitmap out as a PNG and prints the clap count. The activity is
 * paused before the Bitmap is read, because pausing stops the draw thread, so the image is not
 * written while a frame is still being drawn.
 */
package com.ralvalor.clapcounter;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as its host would (README: mvn test -Dtest=LaunchApp): MainActivity from its
 * launcher intent with the microphone granted, a screen in place of the device's surface, and the
 * app's own loading, recording and drawing threads. Saves the drawn main screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
	@Test
	public void run() throws IOException {
		Host host = Host.create(true, true).resume();
		host.mainScreenFrame();
		host.controller.pause();
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect on the file.
			host.screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Clap count: " + host.activity.clapCount + ", screen saved to " + file.getAbsolutePath());
		host.controller.stop().destroy();
	}
}
