// Stand-in for the ad SDK, which no registry here serves: the key of AdMob's request extras.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
