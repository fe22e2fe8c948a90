// Stand-in for the ad SDK, which no registry here serves. No ad service is rebuilt: initializing
// completes at once, and the request configuration is kept for the requests that follow.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
	private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();

	public static void initialize(Context context, OnInitializationCompleteListener listener) {
		// Called at once with an empty status; the real SDK reports later, per adapter.
		listener.onInitializationComplete(new InitializationStatus() {
		});
	}

	public static RequestConfiguration getRequestConfiguration() {
		return requestConfiguration;
	}

	public static void setRequestConfiguration(RequestConfiguration configuration) {
		requestConfiguration = configuration;
	}
}
