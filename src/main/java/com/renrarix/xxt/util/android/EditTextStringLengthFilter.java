/*
 * InputFilter that caps an EditText's text at a fixed length: it trims inserted text to what fits
 * and shows a toast whenever input is cut.
 */
package com.renrarix.xxt.util.android;

import android.app.Activity;
import android.text.InputFilter;
import android.text.Spanned;

import com.renrarix.xxt.R;

/**
 * 
 * （输入框字数限制，超出时提示）
 */
public class EditTextStringLengthFilter implements InputFilter
{
	private Activity mActivity;
	/** 最多字数 */
	private int mMaxLength;

	public EditTextStringLengthFilter(Activity activity, int maxLength)
	{
		mActivity = activity;
		mMaxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
	{
		// 替换后剩余可输入的字数
		int keep = mMaxLength - (dest.length() - (dend - dstart));
		if (keep >= end - start)
		{
			return null;
		}
		NormalUtil.showToast(mActivity, mActivity.getString(R.string.edit_text_length_err, mMaxLength));
		if (keep <= 0)
		{
			return "";
		}
		return source.subSequence(start, start + keep);
	}
}
