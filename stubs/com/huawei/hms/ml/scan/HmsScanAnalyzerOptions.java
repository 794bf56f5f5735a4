// Stand-in for the outside SDK (Huawei HMS Scan Kit, com.huawei.hms.ml.scan.HmsScanAnalyzerOptions):
// the SDK is not served here. Holds the scan types ScanUtil.startScan asks the scanner for.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions
{
	public final int	mode;

	private HmsScanAnalyzerOptions (int mode)
	{
		this.mode = mode;
	}

	public static class Creator
	{
		private int	mode;

		public Creator setHmsScanTypes (int type)
		{
			this.mode = type;
			return this;
		}

		public HmsScanAnalyzerOptions create ()
		{
			return new HmsScanAnalyzerOptions(mode);
		}
	}
}
