// Stand-in for the Rhythm ad SDK's ad unit sizes (no ads served).
package com.qualara.sdk.display;

public enum AdUnit { badge, banner, fullPageGlossy, interstitial, largeRectangle, leaderboard, mediumRectangle, wideSkyscraper }
