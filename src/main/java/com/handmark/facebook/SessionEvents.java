/*
 * Keeps two static listener lists that callers fill with the add methods and that the static
 * notify methods walk. Every method holds the class lock, so adding a listener and notifying
 * cannot interleave across threads.
 */
package com.handmark.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells the registered listeners about Facebook sign-in results and logouts.
 */
public class SessionEvents {
	private static final List<AuthListener> sAuthListeners = new ArrayList<AuthListener>();
	private static final List<LogoutListener> sLogoutListeners = new ArrayList<LogoutListener>();

	public interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}

	public static synchronized void addAuthListener(AuthListener listener) {
		sAuthListeners.add(listener);
	}

	public static synchronized void addLogoutListener(LogoutListener listener) {
		sLogoutListeners.add(listener);
	}

	public static synchronized void onAuthFail(String error) {
		// Each loop walks a copy, so a listener that registers another listener from its callback
		// does not break the loop in progress.
		for (AuthListener listener : new ArrayList<AuthListener>(sAuthListeners))
			listener.onAuthFail(error);
	}

	public static synchronized void onLogout() {
		// Every logout listener gets onLogoutBegin before any of them gets onLogoutFinish.
		for (LogoutListener listener : new ArrayList<LogoutListener>(sLogoutListeners))
			listener.onLogoutBegin();
		for (LogoutListener listener : new ArrayList<LogoutListener>(sLogoutListeners))
			listener.onLogoutFinish();
	}
}
