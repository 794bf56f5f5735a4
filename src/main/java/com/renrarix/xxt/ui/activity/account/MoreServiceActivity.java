/*
 * Screen of account services in which every button shares one click listener. Depending on the
 * button, that listener finishes the screen, opens WebActivity with a title and URL, opens
 * FeedbackActivity, shows a logout notice or sends an about-info request. The about request shows
 * the loading view, and its reply arrives in broadcastHttp. On success broadcastHttp opens
 * AboutActivity with the first about entry, and otherwise it shows a toast. The loading view is
 * dismissed in both cases.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.entity.AboutInfoListEntity;
import com.renrarix.xxt.http.request.GetClientAboutRequest;
import com.renrarix.xxt.http.response.GetClientAboutResponse;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.io.Serializable;

public class MoreServiceActivity extends BaseActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout must be set before initViews, because findViewById returns null until it is,
		// and setOnClickListener would then fail.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_more_service);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
	}

	private void initViews()
	{
		// All seven buttons share mOnClickListener, which picks its action by view id.
		View view = findViewById(R.id.btn_back);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_help);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_feedback);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_about);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_server);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_privacy);
		view.setOnClickListener(mOnClickListener);

		view = findViewById(R.id.btn_logout);
		view.setOnClickListener(mOnClickListener);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// Back, about and logout leave intent null, since they start no activity here.
			Intent intent = null;

			switch (view.getId())
			{
			case R.id.btn_back:
				finish();
				break;

			case R.id.btn_help:
				intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", getString(R.string.login_help));
				// The version name is appended straight after the help base URL with no separator
				// added.
				intent.putExtra("extra_url", Constants.HELP_URL + AppInfoUtil.getVersionName(mBaseActivity));
				startActivity(intent);

				break;

			case R.id.btn_feedback:
				intent = new Intent(mBaseActivity, FeedbackActivity.class);
				startActivity(intent);

				break;

			case R.id.btn_about:
				// The about screen opens only after the server replies, in broadcastHttp.
				requestClientAbout();

				break;

			//隐私协议
			case R.id.btn_privacy:
				intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", "隐私协议");
				intent.putExtra("extra_url", "https://web.provider.example/privacyAgreement.html");
				startActivity(intent);

				break;

			//服务条款
			case R.id.btn_server:

				intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", "服务条款");
				intent.putExtra("extra_url", "https://web.provider.example/userAgreement.html");
				startActivity(intent);

				break;

			case R.id.btn_logout:
				// Logout only shows a notice and does not end the session here.
				showDialog();
				break;

			}
		}
	};

	private void requestClientAbout()
	{
		// The loading view shown here is dismissed by broadcastHttp when the
		// GetClientAboutResponse is handled.
		showLoadingView();

		GetClientAboutRequest request = new GetClientAboutRequest(AboutInfoListEntity.class);
		GetClientAboutResponse response = new GetClientAboutResponse();

		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// Responses of any other type are ignored by this screen.
		if (httpResponse instanceof GetClientAboutResponse)
		{
			if (httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				AboutInfoListEntity entity = (AboutInfoListEntity) httpResponse.getBaseEntity();
				// A code of 0 is the only success value; any other code shows a fixed error string
				// instead of the server's text.
				if (entity.getCode() == 0)
				{
					Intent intent = new Intent(mBaseActivity, AboutActivity.class);
					// Only the first about entry is passed, cast to Serializable so it can be
					// stored as an Intent extra.
					intent.putExtra("extra_info", (Serializable) entity.getAboutInfoEntity().get(0));
					startActivity(intent);

				} else
				{
					NormalUtil.showToast(mBaseActivity, R.string.activate_info_error);
				}
			} else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			// This runs for success, server error and task failure alike, closing the loading view
			// opened in requestClientAbout.
			dismissLoadingView();
		}
	}

	private void showDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(R.string.logout_err);
		// The confirm button has no listener, so pressing it only closes the dialog.
		builder.setPositiveButton(R.string.confirm, null);
		builder.create().show();
	}
}
