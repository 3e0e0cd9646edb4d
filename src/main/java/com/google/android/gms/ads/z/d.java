/*
 * Declares eight void methods; only n0 and G0 take a parameter.
 */
package com.google.android.gms.ads.z;

public interface d {
	void F0();

	void G();

	void G0(b_2 item);

	void J();

	void n0(int i);

	void u0();

	void w0();

	void x0();
}
