// Stand-in for the ad consent SDK, which no registry here serves. There is no consent server or
// location service here: it answers with the status it holds, and takes the device to be in the
// EEA unless a test says otherwise.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {
	private static final ConsentInformation instance = new ConsentInformation();

	public ConsentStatus consentStatus = ConsentStatus.UNKNOWN;
	public boolean       inEeaOrUnknown = true;

	public static ConsentInformation getInstance(Context context) {
		return instance;
	}

	public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
		// Ignores publisher IDs and never fails; the real call asks a server.
		listener.onConsentInfoUpdated(consentStatus);
	}

	// whether the request comes from the EEA or from an unknown location
	public boolean e() {
		return inEeaOrUnknown;
	}
}
