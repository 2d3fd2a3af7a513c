package com.google.android.gms.ads;

import android.os.Bundle;

/**
 * Stand-in for the ad SDK's request. The stand-in ads send no request, so it keeps nothing.
 */
public final class AdRequest {

	public static final class Builder {

		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			return this;
		}

		public Builder tagForChildDirectedTreatment(boolean tag) {
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
