/*
 * Callbacks for a server run: progress start, progress end with an error code, account errors, and
 * each command's completion or failure.
 */
package com.handmark.mpp.common;

import com.handmark.mpp.server.MppServerBase;

public interface ISupportProgress {

    public abstract void onStartProgress(MppServerBase s);

    public abstract void onFinishedProgress(MppServerBase s, int error);

    public abstract void onAccountError(MppServerBase s);

    public abstract void onCommandCompleted(ISupportSupercall s);
    
    public abstract void onCommandError(ISupportSupercall s);
}
