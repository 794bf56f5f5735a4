// Stand-in for the outside SDK (ID-card photo decoder, cn.ywho.api.decode.DecodeWlt): the SDK and its
// native decoder are not served here, and the card reader device it serves is not rebuilt. It decodes
// nothing and reports failure: no bitmap.
package cn.ywho.api.decode;

import android.graphics.Bitmap;

public class DecodeWlt
{
	/**
	 * Decodes the card's compressed WLT photo bytes. Here there is no decoder, so it returns null.
	 */
	public static Bitmap hxgc_Wlt2Bmp2 (byte[] wlt)
	{
		return null;
	}
}
