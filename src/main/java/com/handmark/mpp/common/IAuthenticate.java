/*
 * Reports whether a user is authenticated and starts authentication from a context.
 */
package com.handmark.mpp.common;

import android.content.Context;

public interface IAuthenticate {
    public abstract boolean isAuthenticated();
    public abstract void doAuthentication(Context context);
}
