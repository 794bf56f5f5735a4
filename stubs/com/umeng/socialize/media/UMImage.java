// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.media.UMImage): the SDK is not served
// here, and the sharing service is not rebuilt. An image to share and its thumbnail.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage
{
	private Bitmap	mBitmap;
	private UMImage	mThumb;

	public UMImage (Context context, Bitmap bitmap)
	{
		mBitmap = bitmap;
	}

	public void setThumb (UMImage thumb)
	{
		mThumb = thumb;
	}
}
