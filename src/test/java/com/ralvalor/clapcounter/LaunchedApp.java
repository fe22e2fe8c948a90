/*
 * Base class for tests that start from a launched app with the microphone granted. Before each
 * test it fills host and a, and after each test it closes the host.
 */
package com.ralvalor.clapcounter;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Tests that begin with the app launched from its launcher intent, the microphone granted. */
@RunWith(RobolectricTestRunner.class)
public abstract class LaunchedApp {
	Host host;
	MainActivity a;

	@Before
	public void launch() {
		host = Host.launch(true);
		a = host.activity;
	}

	@After
	public void close() {
		host.close();
	}
}
