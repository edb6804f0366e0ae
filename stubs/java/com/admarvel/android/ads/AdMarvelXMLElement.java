// Stand-in for the AdMarvel ad SDK's parsed ad-response element (no ads served).
package com.admarvel.android.ads;

import java.util.HashMap;
import java.util.Map;

public class AdMarvelXMLElement {
    private final Map<String, String> attributes = new HashMap<String, String>();

    public Map<String, String> getAttributes() { return attributes; }
}
