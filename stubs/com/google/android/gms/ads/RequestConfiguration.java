// Stand-in for the ad SDK, which no registry here serves: settings for every later ad request.
package com.google.android.gms.ads;

public class RequestConfiguration {
	private final String maxAdContentRating;

	private RequestConfiguration(String maxAdContentRating) {
		this.maxAdContentRating = maxAdContentRating;
	}

	public String getMaxAdContentRating() {
		return maxAdContentRating;
	}

	public Builder toBuilder() {
		return new Builder().setMaxAdContentRating(maxAdContentRating);
	}

	public static class Builder {
		private String maxAdContentRating;

		public Builder setMaxAdContentRating(String maxAdContentRating) {
			this.maxAdContentRating = maxAdContentRating;
			return this;
		}

		public RequestConfiguration build() {
			return new RequestConfiguration(maxAdContentRating);
		}
	}
}
