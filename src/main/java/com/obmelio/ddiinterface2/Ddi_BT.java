/*
 * Loads the xgd_bluetooth_jni native library when the class is first used and declares four native
 * methods; each takes a font path, a Bitmap with bytes and a target rectangle, or a byte buffer,
 * and returns an int.
 */
package com.obmelio.ddiinterface2;

import android.graphics.Bitmap;

public final class Ddi_BT {
	static {
		System.loadLibrary("xgd_bluetooth_jni");
	}

	public native int setfont(String fontpath, int fontsz);

	public native int drawIntoBitmap(Bitmap bmpout, byte[] src, int dstX, int dstY, int width, int height);

	public native int drawdottext(Bitmap bmpout, byte[] txt, int fontsz, int dstX, int dstY, int width, int height, int mode);

	public native int ddi_E_POS_data(byte[] buffer, int length);

}
