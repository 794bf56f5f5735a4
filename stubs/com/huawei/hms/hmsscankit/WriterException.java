// Stand-in for the outside SDK (Huawei HMS Scan Kit, com.huawei.hms.hmsscankit.WriterException): the
// SDK is not served here. Thrown by ScanUtil.buildBitmap when the code cannot be drawn.
package com.huawei.hms.hmsscankit;

public class WriterException extends Exception
{
	public WriterException (String message)
	{
		super(message);
	}
}
