// Stand-in for the ad consent SDK, which no registry here serves. It shows no form: once shown, it
// closes with the answer it holds (non-personalized unless a test sets another).
package com.google.ads.consent;

import android.content.Context;

import java.net.URL;

public class ConsentForm {
	public static ConsentStatus answer = ConsentStatus.NON_PERSONALIZED;

	private final ConsentFormListener listener;

	private ConsentForm(ConsentFormListener listener) {
		this.listener = listener;
	}

	// load the form
	public void a() {
		listener.a();
	}

	// show the form
	public void b() {
		listener.b();
		// Runs both callbacks at once within this call; the real form reports closing only after
		// the user answers.
		listener.onConsentFormClosed(answer, false);
	}

	public static class Builder {
		private ConsentFormListener listener;

		public Builder(Context context, URL privacyUrl) {
		}

		public Builder withListener(ConsentFormListener listener) {
			this.listener = listener;
			return this;
		}

		// offer personalized ads
		public Builder a() {
			return this;
		}

		// offer non-personalized ads
		public Builder b() {
			return this;
		}

		// build
		public ConsentForm c() {
			return new ConsentForm(listener);
		}
	}
}
