// Stand-in for the ad SDK, which no registry here serves: banner sizes.
package com.google.android.gms.ads;

public class AdSize {
	// the 320x50 banner
	public static final AdSize a = new AdSize();
}
