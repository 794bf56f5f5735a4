// Stand-in for the outside SDK (Huawei HMS Scan Kit, com.huawei.hms.hmsscankit.ScanUtil): the SDK is
// not served here, and its camera scanner is a device that is not rebuilt. startScan only opens the
// scanner screen, it starts no camera; the scan result reaches onActivityResult as the host delivers
// it: an Intent whose extra "SCAN_RESULT" holds an HmsScan. buildBitmap really draws the QR code with
// com.google.zxing:core.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.huawei.hms.ml.scan.HmsBuildBitmapOption;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil
{
	/** Action of the scanner screen; the scan types asked for travel in EXTRA_SCAN_TYPES. */
	private static final String	ACTION_SCAN			= "com.huawei.hms.hmsscankit.SCAN";
	private static final String	EXTRA_SCAN_TYPES	= "scan_types";

	/**
	 * Opens the scanner for a result. No camera runs here: the result comes back to
	 * activity.onActivityResult(requestCode, ...) when the host delivers one.
	 */
	public static void startScan (Activity activity, int requestCode, HmsScanAnalyzerOptions options)
	{
		Intent intent = new Intent(ACTION_SCAN);
		intent.putExtra(EXTRA_SCAN_TYPES, options.mode);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Draws content as a QR code of width x height pixels, black on white.
	 */
	public static Bitmap buildBitmap (String content, int type, int width, int height, HmsBuildBitmapOption option) throws WriterException
	{
		if (type != HmsScan.QRCODE_SCAN_TYPE)
		{
			throw new WriterException("unsupported scan type: " + type);
		}

		BitMatrix matrix;
		try
		{
			matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
		}
		catch (com.google.zxing.WriterException | IllegalArgumentException e)
		{
			throw new WriterException(e.getMessage());
		}

		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++)
		{
			for (int x = 0; x < w; x++)
			{
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}
}
