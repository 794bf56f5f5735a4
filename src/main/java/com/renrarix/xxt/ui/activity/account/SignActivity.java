/*
 * Lets the user edit a personal signature. The current text comes in as a PersonEntity intent
 * extra and is shown in an edit field with a live character count. The TextWatcher cuts the text
 * back to 80 characters. On completion the text is sent with UpdateUserInfoRequest. broadcastHttp
 * closes the screen only when the server answers with code 0. Any other outcome shows a toast and
 * keeps the editor open.
 */
package com.renrarix.xxt.ui.activity.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.UpdateUserInfoRequest;
import com.renrarix.xxt.http.response.UpdateUserInfoResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class SignActivity extends BaseActivity
{
	public final static String EXTRA_PERSON = "extra_person";

	private PersonEntity mPersonEntity;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sign);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initData();

		initViews();
	}

	private void initData()
	{
		// The caller must put a PersonEntity under EXTRA_PERSON. initViews uses it and its web
		// sign without a null check.
		mPersonEntity = (PersonEntity) getIntent().getSerializableExtra(EXTRA_PERSON);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_complete).setOnClickListener(mOnClickListener);

		EditText et_sign = findViewById(R.id.et_sign);
		// The cursor goes to the end of the existing signature, and the counter starts at that
		// signature's length.
		et_sign.setText(mPersonEntity.getWebSign());
		et_sign.setSelection(mPersonEntity.getWebSign().length());
		et_sign.addTextChangedListener(mTextWatcher);

		TextView tv_number = findViewById(R.id.tv_number);
		tv_number.setText(getString(R.string.sign_text_number, mPersonEntity.getWebSign().length() + ""));
	}

	private void updataSign()
	{
		EditText et_sign = findViewById(R.id.et_sign);
		// Leading and trailing spaces are trimmed before sending, so the stored signature can be
		// shorter than the count shown while typing.
		String signText = et_sign.getText().toString().trim();
		showLoadingView();
		UpdateUserInfoRequest request = new UpdateUserInfoRequest(PersonEntity.class, GlobalManager.getToken(mBaseActivity));
		request.updateWebSign(signText);
		UpdateUserInfoResponse response = new UpdateUserInfoResponse();
		// The response carries the sent text, so its handler has the new signature without reading
		// the field again.
		response.setSign(signText);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		if (httpResponse instanceof UpdateUserInfoResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = httpResponse.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.sign_success);
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			// The loading view is dismissed on every outcome, including failure.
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
			{
				finish();
				break;
			}
			case R.id.btn_complete:
			{
				updataSign();
				break;
			}
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			TextView tv_number = findViewById(R.id.tv_number);
			// The counter is updated before any cut, so for a moment it can read over 80. The
			// setText below fires this watcher again and corrects it.
			tv_number.setText(getString(R.string.sign_text_number, s.length() + ""));
			// cut the input back to at most 80 characters
			if (s.length() > 80)
			{
				EditText et_sign = findViewById(R.id.et_sign);
				int selectionEnd = et_sign.getSelectionEnd();
				// The excess just before the cursor is cut in one pass. Example: typing one
				// character at the end of an 80-character text gives length 81 and selectionEnd
				// 81, so maxLength is 80, and delete(80, 81) removes the new character.
				int maxLength = Math.max(0, selectionEnd - (s.length() - 80));
				// Example: the text has 78 characters with the cursor at 10, and the user pastes
				// 5. The length is 83 and selectionEnd is 15, so maxLength is 12. delete(12, 15)
				// drops the last 3 pasted characters. If the cursor sits before the excess,
				// Math.max keeps the start at 0.
				s.delete(maxLength, maxLength + s.length() - 80);
				// setText runs this watcher again with 80 characters. The branch is not entered,
				// and the counter shows 80.
				et_sign.setText(s);
				et_sign.setSelection(maxLength);
			}
		}
	};
}
