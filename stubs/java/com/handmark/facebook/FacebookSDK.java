// Stand-in for the app's Facebook SDK wrapper: no Facebook here, nobody is signed in.
package com.handmark.facebook;

public class FacebookSDK {
	/** The session of the vendor SDK; there is none, so no access token. */
	public static class Facebook {
		public long getAccessExpires() {
			return 0;
		}
	}

	private static final FacebookSDK sInstance = new FacebookSDK();
	public final Facebook facebook = new Facebook();

	public static FacebookSDK getInstance() {
		return sInstance;
	}

	public static boolean isAuthorized() {
		return false;
	}

	public static boolean isLoggedIn() {
		return false;
	}

	public static void requestUpdatesSince(long since, String graphPath, FacebookResultsListener listener) {
		listener.onFacebookError();
	}

	public static void logout() {
		SessionEvents.onLogout();
	}
}
