// Stand-in for the Rhythm ad SDK's ad layout type (no ads served).
package com.qualara.sdk;

public class AdLayout
{
}
