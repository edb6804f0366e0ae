/*
 * Turns Facebook result callbacks into two optional Runnables: an error runs the failure Runnable
 * and a response runs the success Runnable on the UI thread of the activity stored in
 * Configuration, and an unset Runnable is skipped.
 */
package com.handmark.facebook;

import android.app.Activity;

import com.handmark.mpp.data.Configuration;

public class SimpleApiResponseHandler implements FacebookResultsListener
{
    private Runnable positive;
    private Runnable negative;

    public SimpleApiResponseHandler()
    {
    }

    public SimpleApiResponseHandler(Runnable runOnSuccess, Runnable runOnFail)
    {
        positive = runOnSuccess;
        negative = runOnFail;
    }

    public void onSuccessRun(Runnable r)
    {
        positive = r;
    }
    public void onErrorRun(Runnable r)
    {
        negative = r;
    }
    
    public void onFacebookError()
    {
        // The stored context is cast to Activity; runOnUiThread runs the Runnable at once when
        // already on the UI thread and otherwise queues it there.
        if (negative != null)
            ((Activity)Configuration.getActivityContext()).runOnUiThread(negative);
    }

    public void onFacebookResponse(String response, boolean isDeltaResponse)
    {
        if (positive != null)
            ((Activity)Configuration.getActivityContext()).runOnUiThread(positive);
    }
}
