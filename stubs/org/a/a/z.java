// Stand-in for (a)Smack 3's SmackConfiguration (obfuscated org.a.a.z): the decompile dropped the arguments of the two
// setters the app calls, so they set nothing here.
package org.a.a;

public final class z {

	public static void c() {
	}

	public static void e() {
	}
}
