/*
 * Sends free-text feedback, together with the session token and the platform label "Android", and
 * closes the screen when the server reports success. A text watcher shows a warning toast once the
 * text reaches 200 characters, but it neither limits the input nor blocks sending. Every reply to
 * the feedback request shows a toast, either success, the server's error reason or the task error,
 * and then hides the loading view.
 */
package com.renrarix.xxt.ui.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.http.request.FeedbackRequest;
import com.renrarix.xxt.http.response.FeedbackResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class FeedbackActivity extends BaseActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_send).setOnClickListener(mOnClickListener);
		
		EditText etFeedback = findViewById(R.id.et_feedback);
		etFeedback.addTextChangedListener(mTextWatcher);
	}

	private void sendFeedback()
	{
		final EditText etFeedback = findViewById(R.id.et_feedback);
		// Text made only of whitespace trims to empty, so it is rejected with the hint toast.
		String strFeedback = etFeedback.getText().toString().trim();
		if (StringUtil.isEmpty(strFeedback))
		{
			NormalUtil.showToast(mBaseActivity, R.string.feedback_hint);
			return;
		}
		
		showLoadingView();
		
		FeedbackRequest request = new FeedbackRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), strFeedback, "Android");
		FeedbackResponse response = new FeedbackResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof FeedbackResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.feedback_success);
					// finish() is called before dismissLoadingView below; the loading view is
					// still dismissed because the method keeps running after finish().
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_send:
					sendFeedback();
					break;
			}
		}
	};
	
	private TextWatcher mTextWatcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}
		
		// This runs after every edit and measures the untrimmed text, so the toast repeats on each
		// change while the length is 200 or more; for example, typing the 201st character and then
		// deleting back to 200 shows it twice.
		public void afterTextChanged(Editable s)
		{
			String str = s.toString();
			if(str.length() >= 200)
				NormalUtil.showToast(mBaseActivity, R.string.feedback_text_size_err);
		}
	};
}
