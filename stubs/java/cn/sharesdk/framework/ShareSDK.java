/*
 * Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK by Mob, not served by any registry). The
 * share service is not rebuilt and nothing goes to the network: start and stop do nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static void stopSDK(Context context) {
	}
}
