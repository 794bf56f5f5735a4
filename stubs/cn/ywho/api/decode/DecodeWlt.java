// Stand-in for the outside SDK (ID-card photo decoder, cn.ywho.api.decode.DecodeWlt): the SDK and its
// native decoder are not served here, and the card reader device it serves is not rebuilt. It decodes
// nothing: the card's photo is given as a plain placeholder picture of the card photo's size.
package cn.ywho.api.decode;

import android.graphics.Bitmap;
import android.graphics.Color;

public class DecodeWlt
{
	/** Width and height of the photo stored on the card. */
	private static final int	PHOTO_WIDTH		= 102;
	private static final int	PHOTO_HEIGHT	= 126;

	/**
	 * Decodes the card's compressed WLT photo bytes. Here there is no decoder, so it returns a
	 * plain grey picture of the photo's size.
	 */
	public static Bitmap hxgc_Wlt2Bmp2 (byte[] wlt)
	{
		Bitmap bitmap = Bitmap.createBitmap(PHOTO_WIDTH, PHOTO_HEIGHT, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.LTGRAY);
		return bitmap;
	}
}
