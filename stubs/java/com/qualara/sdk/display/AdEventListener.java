// Stand-in for the Rhythm ad SDK's ad event callbacks (no ads served).
package com.qualara.sdk.display;

import com.qualara.sdk.NoAdReason;

public interface AdEventListener<T>
{
    void onAdReady(T view);
    void onAdReceived(T view);
    void onNoAdReceived(T view, NoAdReason reason);
    void onWillRequestAd(T view);
}
