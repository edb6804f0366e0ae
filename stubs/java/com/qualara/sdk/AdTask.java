// Stand-in for the Rhythm ad SDK's background task type (no ads served).
package com.qualara.sdk;

interface AdTask
{
    void perform();
}
