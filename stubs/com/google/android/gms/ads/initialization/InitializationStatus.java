// Stand-in for the ad SDK, which no registry here serves: the state handed on when initializing ends.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
