// Stand-in for the outside SDK (Huawei HMS Scan Kit, com.huawei.hms.ml.scan.HmsScan): the SDK is not
// served here, and its camera scanner is a device that is not rebuilt. A scan result as the scanner
// hands it back in the result Intent (extra "SCAN_RESULT").
package com.huawei.hms.ml.scan;

import android.os.Parcel;
import android.os.Parcelable;

public class HmsScan implements Parcelable
{
	public static final int	QRCODE_SCAN_TYPE	= 1;

	/** The text the code holds. */
	public String			originalValue;

	public HmsScan (String originalValue)
	{
		this.originalValue = originalValue;
	}

	@Override
	public int describeContents ()
	{
		return 0;
	}

	@Override
	public void writeToParcel (Parcel dest, int flags)
	{
		dest.writeString(originalValue);
	}

	public static final Creator<HmsScan>	CREATOR	= new Creator<HmsScan>()
	{
		@Override
		public HmsScan createFromParcel (Parcel source)
		{
			return new HmsScan(source.readString());
		}

		@Override
		public HmsScan[] newArray (int size)
		{
			return new HmsScan[size];
		}
	};
}
