// Stand-in for the Rhythm ad SDK's ad tracker type (no ads served, nothing tracked).
package com.qualara.sdk.tracking;

public class Tracker
{
}
