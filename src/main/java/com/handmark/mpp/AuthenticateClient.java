/*
 * Decides from AppSettings whether a user is signed in, and launches AuthActivity for a result
 * from an Activity context.
 */
package com.handmark.mpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.handmark.mpp.common.IAuthenticate;
import com.handmark.mpp.data.AppSettings;

public class AuthenticateClient implements IAuthenticate {
    @Override
    public boolean isAuthenticated() {
        // A non-empty user or a non-empty auth user is enough, so a "trial" auth user also counts
        // as authenticated.
        return !AppSettings.getInstance().getUser().equals("") || !AppSettings.getInstance().getAuthUser().equals("");
    }

    public void doAuthentication(Context context) {
        // Non-Activity contexts are ignored because startActivityForResult needs an Activity; the
        // request code is fixed at 0.
        if (context instanceof Activity) {
            Intent intent = new Intent(context, AuthActivity.class);
            ((Activity)context).startActivityForResult(intent, 0);
        }
    }
}
