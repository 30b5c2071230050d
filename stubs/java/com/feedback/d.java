/*
 * Stand-in for com.feedback.d, the obfuscated notification type of the feedback SDK (UMeng
 * feedback style; not served by any registry).
 */
package com.feedback;

public enum d {
	AlertDialog
}
