/*
 * Thin wrapper over android.util.Base64. encode yields one line with no line breaks, and decode
 * also accepts wrapped input.
 */
package com.renrarix.xxt.util.normal;

/**
 * 
 * （Base64编解码，交给 android.util.Base64）
 */
public class Base64
{
	/**
	 * 编码，不换行
	 */
	public static String encode(byte[] data)
	{
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
	
	/**
	 * 解码（可含换行）
	 */
	public static byte[] decode(String str)
	{
		return android.util.Base64.decode(str, android.util.Base64.DEFAULT);
	}
}
