/*
 * Stand-in for com.feedback.e, the obfuscated feedback SDK (UMeng feedback style; not served by
 * any registry): a(ctx, type) enables reply notifications, a(ctx) opens the feedback conversation.
 * There is no feedback service and no network, so neither does anything.
 */
package com.feedback;

import android.content.Context;

public class e {

	public static void a(Context context, d type) {
	}

	public static void a(Context context) {
	}
}
