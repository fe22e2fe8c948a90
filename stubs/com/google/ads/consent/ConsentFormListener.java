// Stand-in for the ad consent SDK, which no registry here serves: events of the consent form.
package com.google.ads.consent;

public abstract class ConsentFormListener {
	// the form has loaded
	public void a() {
	}

	// the form is shown
	public void b() {
	}

	public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {
	}

	public void onConsentFormError(String errorDescription) {
	}
}
