package com.renrarix.xxt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.QOptionEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.normal.StringUtil;

import java.util.List;

/**
 * One row per option of a question, labelled A, B, C... (judge questions use their own labels).
 * When checking is allowed a tap writes the choice into the question's answer log: one letter for
 * single and judge questions, the sorted letters for multiple choice, e.g. "AC".
 */
public class QuestionsView extends LinearLayout
{
	private QuestionEntity mQuestion;

	private boolean mCanCheck = true;

	public QuestionsView(Context context)
	{
		this(context, null);
	}

	public QuestionsView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
	}

	public void setCanCheck(boolean canCheck)
	{
		mCanCheck = canCheck;
	}

	public void setQuestionEntity(QuestionEntity question)
	{
		mQuestion = question;
		refreshViews();
	}

	private void refreshViews()
	{
		removeAllViews();
		List<QOptionEntity> options = mQuestion.getOptions();
		// 选项个数, or the option list when the count is missing
		int count = mQuestion.getItemCount() > 0 ? mQuestion.getItemCount() : options.size();
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++)
		{
			final String letter = XxtUtil.getAnswerString(getContext(), i);
			String text = XxtUtil.getAnswerString(getContext(), mQuestion.getType(), letter);
			if (i < options.size() && !StringUtil.isEmpty(options.get(i).getOption()))
			{
				text += ". " + options.get(i).getOption();
			}
			TextView tv = new TextView(getContext());
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setPadding(padding, padding, padding, padding);
			boolean checked = mQuestion.getAnswerLog() != null && mQuestion.getAnswerLog().contains(letter);
			tv.setTextColor(getResources().getColor(checked ? R.color.blue_default : R.color.black));
			if (mCanCheck)
			{
				tv.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						check(letter);
					}
				});
			}
			addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	private void check(String letter)
	{
		String answerLog = mQuestion.getAnswerLog() == null ? "" : mQuestion.getAnswerLog();
		if (mQuestion.getType() == QuestionEntity.TYPE_MULTIPLE)
		{
			// Toggle the letter, keeping the letters in option order.
			int count = getChildCount();
			String result = "";
			for (int i = 0; i < count; i++)
			{
				String each = XxtUtil.getAnswerString(getContext(), i);
				boolean checked = answerLog.contains(each);
				if (each.equals(letter))
				{
					checked = !checked;
				}
				if (checked)
				{
					result += each;
				}
			}
			mQuestion.setAnswerLog(result);
		}
		else
		{
			mQuestion.setAnswerLog(letter);
		}
		refreshViews();
	}
}
