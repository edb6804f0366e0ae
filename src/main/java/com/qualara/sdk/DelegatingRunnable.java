package com.qualara.sdk;

/**
 * Runnable that hands its work off to an {@link AdTask}.
 */
final class DelegatingRunnable implements Runnable
{
    final AdTask task;

    DelegatingRunnable(AdTask task)
    {
        this.task = task;
    }

    @Override
    public final void run()
    {
        // Runs the task on whatever thread executes this runnable.
        task.perform();
    }
}
