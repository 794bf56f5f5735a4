// Stand-in for the outside SDK (Huawei HMS Scan Kit, com.huawei.hms.ml.scan.HmsBuildBitmapOption): the
// SDK is not served here. The app only asks for the default options (black on white).
package com.huawei.hms.ml.scan;

public class HmsBuildBitmapOption
{
	private HmsBuildBitmapOption ()
	{
	}

	public static class Creator
	{
		public HmsBuildBitmapOption create ()
		{
			return new HmsBuildBitmapOption();
		}
	}
}
