// Stand-in for the ad SDK, which no registry here serves. No ad service is rebuilt: a plain View
// that keeps the last request it was asked to load.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
	public AdRequest request;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	/**
	 * Skips the real size and unit ID check.
	 */
	public void loadAd(AdRequest request) {
		this.request = request;
	}
}
