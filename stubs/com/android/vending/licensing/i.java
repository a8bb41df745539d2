// Stand-in for Google's licensing library (LVL): LicenseCheckerCallback (obfuscated name kept).
package com.android.vending.licensing;

/** Told the licence server's answer: a() allow, b() refuse, c() application error. */
public interface i {

	void a();

	void b();

	void c();
}
