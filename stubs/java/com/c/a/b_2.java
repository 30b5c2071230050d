/*
 * Stand-in for com.c.a.b_2, the obfuscated settings class of the online-config/update SDK
 * (com.c.a.d): b is whether update downloads are cached.
 */
package com.c.a;

public class b_2 {
	public static boolean b = true;
}
