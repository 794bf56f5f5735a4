/*
 * Shows the launch screen, checks whether the saved login can still be renewed, and after a delay
 * opens the next screen. onCreate records how the app was started (the school shortcut action or a
 * shared image). When a network is reachable, it loads the school's server host if none is stored,
 * then validates the saved token. Every path ends by posting a delayed SKIP message whose arg1
 * carries the token result. handleMessage turns that message into a call to skip, which opens the
 * boot pager, a home screen or the login screen, forwards shareImageUrl and mAppSkipType as
 * extras, and finishes this activity.
 */
package com.renrarix.xxt.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import com.renrarix.xxt.R;
import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.ServerInfoEntity;
import com.renrarix.xxt.http.request.CheckTokenRequest;
import com.renrarix.xxt.http.request.GetSchoolServerInfoRequest;
import com.renrarix.xxt.http.request.NeedLoadImageRequest;
import com.renrarix.xxt.http.response.CheckTokenResponse;
import com.renrarix.xxt.http.response.GetSchoolServerInfoResponse;
import com.renrarix.xxt.http.response.NeedLoadImageResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.LoginActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardHomeActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpRequest;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.io.File;

/**
 * @ClassName: SplashActivity
 * @Description: 开屏页
 */
public class SplashActivity extends BaseActivity
{
	/**
	 * Message code for the delayed navigation; arg1 is 1 when the token was renewed and 0
	 * otherwise.
	 */
	private static final int SKIP = 1;
	private static final long SKIP_DELAY_TIME = 2000;		// 默认开屏显示时间：2秒
	public static final String EXTRA_APP_SKIP_TYPE = "extra_app_skip_type";
	/**
	 * 0 by default and 1 when launched with the APP_SKIP_MY_SCHOOL action; skip passes it on as
	 * EXTRA_APP_SKIP_TYPE.
	 */
	private int mAppSkipType = 0;

	/**
	 * Path of an image shared into the app; an empty value means nothing was shared, and skip then
	 * adds no share extra and no new-task flag.
	 */
	private String shareImageUrl = "";
	
	/* (non-Javadoc)
	 * @see com.renrarix.xxt.util.ui.activity.BaseActivity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		String action = getIntent().getAction();
		if (!StringUtil.isEmpty(action))
		{
			if (action.equals(Constants.APP_SKIP_MY_SCHOOL))
			{
				mAppSkipType = 1;
			}
			else if (Intent.ACTION_SEND.equals(action) && getIntent().getType() != null)
			{
				if (getIntent().getType().startsWith("image/"))
				{
					handleSendImage(getIntent()); // 处理发送过来的图片
				}
			}
		}
		// Below API level 19 the window is made full screen before the layout is set.
		if(Build.VERSION.SDK_INT < 19){
			// 全屏模式
			NormalUtil.setFullScreen(mBaseActivity);
		}
		setContentView(R.layout.activity_splash);

		// 判断网络状态是否可用
		if (SystemInfoUtil.isNetworkAvailable(mBaseActivity) || SystemInfoUtil.isWifiNetWork(mBaseActivity))
		{
			// With a connection, the splash image load and the login check start together; every
			// branch of getSchoolServerInfo ends in a SKIP message.
			displayServiceImage();
			getSchoolServerInfo();
		}
		else
		{
			// Offline, no token check is made, so arg1 stays 0 and skip can only open the boot
			// pager or the login screen.
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}

		// Runs whether or not a network was found, so the restart broadcast and the loading-image
		// request go out on both paths.
		Intent intent = new Intent(BroadcastManager.getFullAction(this, BroadcastManager.ACTION_RESTART));
		sendBroadcast(intent);
		requestNeedLoadingImage();
        ShareManager.setRefreshHomeAvatar(this,true);
	}
	
	private void requestNeedLoadingImage()
	{
		// The stored timestamp defaults to 0 when none is saved.
		long timestamp = ShareManager.getLoadingImageTimestamp(this, 0);
		boolean teacherRole = XxtUtil.isTeacherAccount(this);
		// Teacher accounts send role type 1; every other account sends 2.
		int roleType = teacherRole?1:2;
		// roleType:1教师，其他为2
		NeedLoadImageRequest request = new NeedLoadImageRequest(BaseEntity.class, roleType, timestamp);
		NeedLoadImageResponse response = new NeedLoadImageResponse();
		HttpManager.startRequest(this, request, response);
	}
	
	/**
	 * 带学校编码去获取学校服务器的信息
	 */
	private void getSchoolServerInfo()
	{
		String schoolCode = ShareManager.getUserSchoolCode(mBaseActivity);
		// Without a school code or any stored account there is nothing to validate, so the flow
		// goes straight to the delayed skip with arg1 0.
		if (StringUtil.isEmpty(schoolCode) || HHAccountSet.getAccounts(mBaseActivity) == null)
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
			return;
		}
		String url = ShareManager.getHttpHostAddress(mBaseActivity, HttpRequest.URL_TYPE_NULL);
		// With no stored host, the school's server info is fetched first, and its response in
		// broadcastHttp continues the check. With a host already stored, that fetch is skipped.
		if (StringUtil.isEmpty(url))
		{
			GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(ServerInfoEntity.class, schoolCode);
			GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
		else
		{
			checkToken();
		}
	}
	
	/**
	 * 获取学校服务器信息后检测TOKEN，服务器地址仍为空时直接跳转
	 */
	private void checkTokenAfterGetInfo()
	{
		// Reached when the server info request failed or returned a non-zero code; the token is
		// checked only if a host is stored.
		String url = ShareManager.getHttpHostAddress(mBaseActivity, HttpRequest.URL_TYPE_NULL);
		if (StringUtil.isEmpty(url))
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			checkToken();
		}
	}

	/**
	 * 显示服务图片
	 */
	private void displayServiceImage()
	{
		DynamicImageView div = findViewById(R.id.div);
		// Sizes the image to the full screen and fetches it, with the RAM get type, from the host
		// stored for URL_TYPE_GETLOADIMAGE.
		div.setGetType(ImageTask.GetType.RAM);
		div.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		String addressUrl = ShareManager.getHttpHostAddress(mBaseActivity, HttpRequest.URL_TYPE_GETLOADIMAGE);
		div.requestImage(addressUrl);
	}

	/**
	 * 检测TOKEN
	 */
	private void checkToken()
	{
		String token = GlobalManager.getToken(mBaseActivity);
		// An empty token cannot be renewed, so skip will open the login screen, or the boot pager
		// on first start.
		if (StringUtil.isEmpty(token))
		{
			mHandler.sendEmptyMessageDelayed(SKIP, SKIP_DELAY_TIME);
		}
		else
		{
			CheckTokenRequest request = new CheckTokenRequest(PersonEntity.class, token);
			CheckTokenResponse response = new CheckTokenResponse();
			HttpManager.startRequest(mBaseActivity, request, response);
		}
	}

	/* (non-Javadoc)
	 * @see com.renrarix.xxt.util.ui.activity.BaseActivity#broadcastRestart()
	 */
	@Override
	protected void broadcastRestart()
	{
		// 什么也不做
	}

	/* (non-Javadoc)
	 * @see com.renrarix.xxt.util.ui.activity.BaseActivity#broadcastHttp(com.renrarix.xxt.util.network.http.HttpResponse)
	 */
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof CheckTokenResponse)
		{
			// 通过token来自动登录
			boolean remember = false;
			// remember stays false on a request error or a non-zero code, so any failure leads to
			// login rather than home.
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonEntity entity = (PersonEntity) response.getBaseEntity();
				if (entity.getCode() == 0)
				{
					// token续期成功
					remember = true;
				}
			}
			Message msg = new Message();
			msg.what = SKIP;
			msg.arg1 = (remember ? 1 : 0);
			// Drops any SKIP already queued, so only this message, which carries the token result,
			// triggers navigation; it still waits the full 2000 ms after the response.
			mHandler.removeMessages(SKIP);
			mHandler.sendMessageDelayed(msg, SKIP_DELAY_TIME);
			
		}
		else if (response instanceof GetSchoolServerInfoResponse)
		{
			// 只有 请求到 学校服务信息才去 自动 登录
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				// Code 0 goes straight to checkToken; other codes go through
				// checkTokenAfterGetInfo, which checks the stored host first.
				if (entity.getCode() == 0)
				{
					checkToken();
				}
				else
				{
					checkTokenAfterGetInfo();
				}
			}
			else
			{
				checkTokenAfterGetInfo();
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		// Removes the pending SKIP so no screen opens after the user has left; a toast follows
		// when a shared image was pending.
		mHandler.removeMessages(SKIP);
		super.onBackPressed();
		if (!StringUtil.isEmpty(shareImageUrl))
		{
			NormalUtil.showToast(this, R.string.umeng_share_cancle);
		}
	}

	/* (non-Javadoc)
	 * @see com.renrarix.xxt.util.ui.activity.BaseActivity#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case SKIP:
				// Any non-zero arg1 counts as renewed; messages sent with sendEmptyMessageDelayed
				// have arg1 0.
				final boolean remember = msg.arg1 == 0 ? false : true;
				skip(remember);
				break;
			default:
				break;
		}
	}
	
	private void skip(boolean remember)
	{
		// On first start the boot pager is always opened and receives the token result as
		// extra_token_ok; the choice between home and login is made here only on later starts.
		if (ShareManager.isFirstStart(mBaseActivity))
		{
			Intent intent = new Intent(mBaseActivity, BootPagerActivity.class);
			if (!StringUtil.isEmpty(shareImageUrl))
			{
				intent.putExtra(BootPagerActivity.SHARE_IMAGE_URL, shareImageUrl);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			intent.putExtra("extra_token_ok", remember);
			intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
			startActivity(intent);
		}
		else
		{
			// 根据token续期 响应结果 来判断去哪个页面
			if (remember)
			{
				// 监护人账号进入监护人主页
				if(XxtUtil.isGuardAccount(mBaseActivity)){
					// The guard home screen receives neither the share path nor mAppSkipType.
					Intent intent = new Intent(mBaseActivity, GuardHomeActivity.class);
					startActivity(intent);
				}else{
					Intent intent  = new Intent(mBaseActivity,HomeActivity.class);
					if (!StringUtil.isEmpty(shareImageUrl))
					{
						intent.putExtra(HomeActivity.SHARE_IMAGE_URL, shareImageUrl);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					}
					intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
					startActivity(intent);
				}
			}
			else
			{
				Intent intent = new Intent(mBaseActivity, LoginActivity.class);
				if (!StringUtil.isEmpty(shareImageUrl))
				{
					intent.putExtra(LoginActivity.SHARE_IMAGE_URL, shareImageUrl);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				intent.putExtra(EXTRA_APP_SKIP_TYPE, mAppSkipType);
				startActivity(intent);
			}
		}
		// Every branch finishes the splash screen, so it does not stay on the back stack.
		finish();
	}

	/**
	 * 处理发送的图片
	 *
	 * @param intent
	 */
	private void handleSendImage(Intent intent)
	{
		// Without an EXTRA_STREAM URI, shareImageUrl stays empty.
		Uri imageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null)
		{
			String uri = imageUri.toString();
			String suburi = uri.substring(0, 1);
			if (suburi.equals("c"))
			{
				uri = uriToFile("" + imageUri);
				if (StringUtil.isEmpty(uri))
				{
					// No path came back from the media store, so shareImageUrl stays empty.
					return;
				}
				String[] split = uri.toString().split("\\:");
				shareImageUrl = split[1];
			}
			else
			{
				String[] split = uri.toString().split("\\:");
				shareImageUrl = split[1];
			}
		}
	}

	public String uriToFile(String uri)
	{
		String[] proj = {MediaStore.Images.Media.DATA};
		// managedQuery leaves the cursor to the activity, so it is not closed here; a missing
		// cursor, column, row or path each returns an empty string.
		Cursor actualimagecursor = managedQuery(Uri.parse(uri), proj, null, null, null);
		if (actualimagecursor == null)
		{
			return "";
		}
		int actual_image_column_index = actualimagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		if (actual_image_column_index < 0 || !actualimagecursor.moveToFirst())
		{
			return "";
		}
		String img_path = actualimagecursor.getString(actual_image_column_index);
		if (img_path == null)
		{
			return "";
		}
		Uri uriFromFile = Uri.fromFile(new File(img_path));
		return "" + uriFromFile;
	}
}
