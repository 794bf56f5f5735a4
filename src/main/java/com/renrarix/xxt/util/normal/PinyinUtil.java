/*
 * Converts Chinese text to plain lowercase ASCII pinyin for search and sorting. It does this
 * through one ICU transliterator, created lazily and shared under the class lock.
 */
package com.renrarix.xxt.util.normal;

import android.icu.text.Transliterator;
import android.os.Build;

import java.util.Locale;

/**
 * 
 * （汉字转拼音，用于联系人的搜索和排序）
 */
public class PinyinUtil
{
	private static Transliterator mTransliterator;
	
	/**
	 * 转为不带声调、不带空格的小写拼音，如"张三"转为"zhangsan"；非汉字原样转小写。
	 * 系统低于Android 10（无 Han-Latin 转换）时只转小写。null或空串返回""。
	 */
	public static String getPinYin(String str)
	{
		if (str == null || str.length() == 0)
		{
			return "";
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
		{
			return str.toLowerCase(Locale.ENGLISH);
		}
		synchronized (PinyinUtil.class)
		{
			if (mTransliterator == null)
			{
				// Han-Latin gives toned syllables separated by spaces; Latin-ASCII strips the
				// tones, and the spaces are removed next.
				mTransliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			}
			return mTransliterator.transliterate(str).replace(" ", "").toLowerCase(Locale.ENGLISH);
		}
	}
}
