/*
 * Shows one service account's web page inside a WebView and lets that page open native screens
 * through a JavaScript bridge named "client". onCreate reads the SpEntity extra first, because
 * initViews uses it for the title and the start URL. The WebViewClient records each page URL as it
 * starts and hides the loading view when a page finishes. The bridge's test method picks a screen
 * by a numeric type code. broadcastHttp closes the screen once this same account is unfollowed.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class SPHomeActivity extends BaseActivity
{

	public static final String EXTRA_SP = "extra_sp";

	private SpEntity mSpEntity;

	/**
	 * Written on the UI thread in onPageStarted and read from the JavaScript bridge thread in
	 * test, so it is volatile to make the latest URL visible there.
	 */
	private volatile String mPageUrl;

	private WebViewClient mWebViewClient = new WebViewClient()
	{
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			mPageUrl = url;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view, url);
			// Hides the loading view that initViews shows after starting the load; it also fires
			// for each later page the WebView finishes.
			dismissLoadingView();
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_back)
			{
				finish();
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_home);

		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mSpEntity = (SpEntity) getIntent().getSerializableExtra(EXTRA_SP);
	}

	/**
	 * Matches on host only, ignoring case, so any path on the account's own host counts. A null
	 * URL, a null account URL or a URL with no host gives false.
	 */
	private boolean isSpPage(String url)
	{
		if (url == null || mSpEntity.getUrl() == null)
		{
			return false;
		}
		String host = Uri.parse(url).getHost();
		String spHost = Uri.parse(mSpEntity.getUrl()).getHost();
		return host != null && host.equalsIgnoreCase(spHost);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.tv_title)).setText(mSpEntity.getName());
		WebView wv = findViewById(R.id.wv);
		wv.setWebViewClient(mWebViewClient);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(false);// 防止网页加载本地任意文件。
		wv.getSettings().setBuiltInZoomControls(true);

		// Page scripts reach JsOperation.test as client.test(type, ret).
		wv.addJavascriptInterface(new JsOperation(this), "client");

		// Parameters are joined with '&', so the stored URL must already carry a query part; a URL
		// ending in "?x=1" becomes "?x=1&orgCode=<code>&token=<token>". The token is added only
		// when "&token" is not already present.
		String url = mSpEntity.getUrl() + "&orgCode=" + ShareManager.getUserSchoolCode(mBaseActivity);
		if (!url.contains("&token"))
		{
			url = url + "&token=" + GlobalManager.getToken(mBaseActivity);
		}
		wv.loadUrl(url);

		showLoadingView();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof NoFollowResponse)
		{
			NoFollowResponse not = (NoFollowResponse) response;
			// Replies about other accounts are ignored, so only unfollowing this account closes
			// the page.
			if (mSpEntity.getSvrNumberId() != not.getSpEntity().getSvrNumberId())
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE && response.getBaseEntity().getCode() == 0)
			{
				finish();
			}
		}
	}

	class JsOperation
	{
		Activity mActivity;

		public JsOperation(Activity a)
		{
			mActivity = a;
		}

		@JavascriptInterface
		public void test(String type, String ret)
		{

			// type must be a decimal string, or parseInt throws; ret is read as a column id, an
			// int code, a URL or a page URL, depending on type.
			switch (Integer.parseInt(type))
			{
				case 1:
					Intent intent = new Intent(mBaseActivity, SPInfoActivity.class);
					intent.putExtra("extra_sp", mSpEntity);
					intent.putExtra("extra_column_id", Long.parseLong(ret));
					startActivity(intent);
					break;
				case 2:
					XxtUtil.startActivity(mBaseActivity, Integer.parseInt(ret));
					break;
				case 3:
					Intent intent3 = new Intent(mBaseActivity, WebActivity.class);
					intent3.putExtra("extra_title", mSpEntity.getName());
					intent3.putExtra("extra_url", ret);
					startActivity(intent3);
					break;
				case 4:
					// Opens the target only if both the page now shown and the target URL are on
					// the account's host. The token, svrid and orgCode are then added to the
					// target, again joined with '&'.
					if (!isSpPage(mPageUrl) || !isSpPage(ret))
					{
						break;
					}
					Intent intent4 = new Intent(mBaseActivity, WebActivity.class);
					intent4.putExtra("extra_title", mSpEntity.getName());
					intent4.putExtra(
							"extra_url",
							ret + "&token=" + GlobalManager.getToken(mBaseActivity) + "&svrid=" + mSpEntity.getSvrNumberId()
									+ "&orgCode=" + ShareManager.getUserSchoolCode(mBaseActivity));
					startActivity(intent4);
					break;

				default:
					break;
			}

		}
	}

}
