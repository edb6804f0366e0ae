// Stand-in for the Rhythm ad SDK's banner view: serves no ad; each request is answered noAd after it returns.
package com.qualara.sdk.display;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.qualara.sdk.NoAdReason;

public class AdView extends View
{
    private AdEventListener<AdView> listener;

    public AdView(Context context) { super(context); }

    public void setAdEventListener(AdEventListener<AdView> listener) { this.listener = listener; }

    public void requestNewAd() { answerNoAd(listener, this); }

    public void close() { listener = null; }

    static <T> void answerNoAd(final AdEventListener<T> l, final T view)
    {
        if (l == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            public void run()
            {
                l.onWillRequestAd(view);
                l.onNoAdReceived(view, NoAdReason.noAd);
            }
        });
    }
}
