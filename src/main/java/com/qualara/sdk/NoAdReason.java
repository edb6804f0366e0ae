package com.qualara.sdk;

/**
 * Represents a reason specifying why an ad was not returned
 */
public enum NoAdReason { noAd, error;

	public static void main(String[] args) {
        // Prints one line with version, build number and build date; arguments are ignored.
        System.out.println(String.format("RhythmSDK %s (%s %s)",
            AdParameters.getVersion(),
            AdParameters.getBuildNumber(),
            AdParameters.getBuildDate()
            ));
    }
}
