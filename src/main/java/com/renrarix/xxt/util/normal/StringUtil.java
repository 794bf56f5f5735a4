/*
 * Holds string checks used for input validation, plus URL parameter removal and a fuzzy search
 * pattern. isMobilPhoneNumber through isChinese are regular-expression checks that return false
 * for null. IDCardValidate checks a Chinese ID number's format and birth date, and for 18 digits
 * its weighted check character.
 */
package com.renrarix.xxt.util.normal;

import android.app.Activity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 
 * （字符串工具）
 */
public class StringUtil
{
	/** 身份证前17位的加权因子 */
	private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	
	/** 身份证校验码（按加权和除以11的余数取） */
	private static final char[] ID_CARD_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	
	/**
	 * 是否为空（null或只含空白）
	 */
	public static boolean isEmpty(String str)
	{
		return str == null || str.trim().length() == 0;
	}
	
	/**
	 * 是否为手机号码（1开头的11位数字）
	 */
	public static boolean isMobilPhoneNumber(Activity activity, String phoneNumber)
	{
		// The second digit must be 3 to 9, so 11 digits starting with 12 fail.
		return phoneNumber != null && phoneNumber.matches("^1[3-9]\\d{9}$");
	}
	
	/**
	 * 是否只由数字和字母组成
	 */
	public static boolean hasNumOrLetter(String str)
	{
		return str != null && str.matches("^[A-Za-z0-9]+$");
	}
	
	/**
	 * 是否只由数字和字母组成，且数字、字母都有
	 */
	public static boolean hasNumAndLetter(String str)
	{
		return hasNumOrLetter(str) && str.matches(".*[0-9].*") && str.matches(".*[A-Za-z].*");
	}
	
	/**
	 * 是否为合法密码（只含可见的英文字符：字母、数字、符号）
	 */
	public static boolean isPassWord(String str)
	{
		// 0x21 to 0x7E is printable ASCII without the space, so any space or non-ASCII character
		// fails.
		return str != null && str.matches("^[\\x21-\\x7E]+$");
	}
	
	/**
	 * 是否含有汉字
	 */
	public static boolean isChinese(String str)
	{
		// find() accepts a single CJK ideograph anywhere in the text.
		return str != null && Pattern.compile("[\\u4e00-\\u9fa5]").matcher(str).find();
	}
	
	/**
	 * 身份证号码校验（15位或18位，校验出生日期和18位的校验码）
	 * 
	 * @throws ParseException 出生日期无法解析
	 */
	public static boolean IDCardValidate(String idCard) throws ParseException
	{
		String birthday;
		if (idCard.matches("^\\d{15}$"))
		{
			// 15-digit numbers hold the birth date as YYMMDD at digits 7 to 12, taken to be in the
			// 1900s.
			birthday = "19" + idCard.substring(6, 12);
		}
		else if (idCard.matches("^\\d{17}[0-9Xx]$"))
		{
			birthday = idCard.substring(6, 14);
		}
		else
		{
			return false;
		}
		
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
		// Non-lenient parsing rejects an out-of-range day or month by throwing ParseException
		// rather than returning false.
		format.setLenient(false);
		Date date = format.parse(birthday);
		if (date.after(new Date()))
		{
			return false;
		}
		
		if (idCard.length() == 18)
		{
			int sum = 0;
			for (int i = 0; i < 17; i++)
			{
				sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
			}
			// The remainder 0 to 10 indexes the check table; for example, remainder 2 needs X. A
			// lowercase x is accepted through toUpperCase.
			return Character.toUpperCase(idCard.charAt(17)) == ID_CARD_CHECK_CODES[sum % 11];
		}
		return true;
	}
	
	/**
	 * 去掉网址中名为key的参数（如分享时去掉token）
	 */
	public static String buildurl(String url, String key)
	{
		int index = url.indexOf('?');
		if (index < 0)
		{
			return url;
		}
		StringBuilder builder = new StringBuilder(url.substring(0, index));
		String[] params = url.substring(index + 1).split("&");
		String separator = "?";
		for (String param : params)
		{
			// Names are compared case-insensitively, and empty pieces from && are dropped. So
			// a?x=1&Token=2&&y=3 with key token gives a?x=1&y=3, and if every parameter goes, no ?
			// is left.
			String name = param.split("=", 2)[0];
			if (param.length() == 0 || name.equalsIgnoreCase(key))
			{
				continue;
			}
			builder.append(separator).append(param);
			separator = "&";
		}
		return builder.toString();
	}
	
	/**
	 * 搜索文字转为匹配用的正则，按顺序含有每个字符即匹配，如"zs"转为".*z.*s.*"；空文字返回""
	 */
	public static String getPatterString(String str)
	{
		if (isEmpty(str))
		{
			return "";
		}
		StringBuilder builder = new StringBuilder(".*");
		for (int i = 0; i < str.length(); i++)
		{
			// Quoting keeps characters such as . or * literal in the pattern.
			builder.append(Pattern.quote(String.valueOf(str.charAt(i)))).append(".*");
		}
		return builder.toString();
	}
}
