/*
 * Checked exception with no fields; Authenticate catches it while building its URL.
 */
package com.handmark.express.common;

public class NoAccountException extends Exception {
	private static final long serialVersionUID = 1L;
}
