// Stand-in for the AdMarvel ad SDK's ad-response reader (no ads served).
package com.admarvel.android.ads;

public class AdMarvelXMLReader {
    private final AdMarvelXMLElement parsed = new AdMarvelXMLElement();

    public AdMarvelXMLElement getParsedXMLData() { return parsed; }
}
