package com.renrarix.xxt.util.ui.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.data.entity.wrongbook.WrongBookEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.manager.BroadcastListener;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * Base for the app's screens. It sets the theme and status bar style, pauses and resumes
 * analytics, and routes BroadcastManager codes to hooks. Most hooks do nothing unless a subclass
 * overrides them.
 */
public class BaseActivity extends Activity implements BroadcastListener, HandlerCallback
{
	protected BaseActivity mBaseActivity;
	protected LayoutInflater mLayoutInflater;
	private BroadcastManager mBroadcastManager;
	protected NormalHandler<HandlerCallback> mHandler;
	private ProgressDialog mProgressDialog;
	protected boolean mPause;

	private Set<BroadcastListener> mBroadcastView = new HashSet<BroadcastListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// On API 26 the platform rejects a fixed orientation on a translucent or floating window.
		// The manifest orientation is cleared here, before super.onCreate runs that check.
		if (Build.VERSION.SDK_INT == 26)
		{
			if (isTranslucentOrFloating())
			{
				fixOrientation();
			}
		}
		super.onCreate(savedInstanceState);

		// Applied after super.onCreate but before any subclass calls setContentView, so the
		// inflated views pick up this theme.
		setTheme(XxtUtil.isKindergarten(this) ? R.style.kindergartenTheme : R.style.defaultTheme);
		mBaseActivity = BaseActivity.this;
		mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mHandler = new NormalHandler<HandlerCallback>(this);
		initBroadcast();
	}

	@Override
	public void setContentView(int layoutResID)
	{
		super.setContentView(layoutResID);
		StatusBarUtil.setTranslucentStatus(this);
		// If dark status bar text cannot be set, a status bar of black at 0x55 alpha (85/255,
		// about 33%) is used instead.
		if (!StatusBarUtil.setStatusBarDarkTheme(this, true))
		{
			StatusBarUtil.setStatusBarColor(this, 0x55000000);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		// mPause is true from onPause until the next onResume.
		mPause = true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		mPause = false;
	}

	@Override
	protected void onDestroy()
	{
		// Unregister before super.onDestroy so no broadcast reaches a destroyed screen.
		destoryBroadcast();
		dismissLoadingView();
		super.onDestroy();
	}

	public void showLoadingView()
	{
		// Only one dialog is kept; any earlier one is dismissed and dropped first.
		if (mProgressDialog != null)
		{
			dismissLoadingView();
		}
		mProgressDialog = new ProgressDialog(mBaseActivity);
		mProgressDialog.setMessage(getString(R.string.loading_prompt));
		mProgressDialog.show();
	}

	protected void dismissLoadingView()
	{
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			mProgressDialog.dismiss();
		}
		mProgressDialog = null;
	}

	private void initBroadcast()
	{
		if (mBroadcastManager == null)
		{
			// Each code registered here needs a matching case in notifyBroadcast. Code 8 is
			// neither registered nor handled.
			mBroadcastManager = new BroadcastManager(this, new int[]
			{
					1, 2, 3, 4, 5, 6, 7, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28
			});
			mBroadcastManager.setBroadcastListener(this);
		}
	}

	private void destoryBroadcast()
	{
		if (mBroadcastManager != null)
		{
			mBroadcastManager.onDestory();
		}
	}

	@Override
	public void notifyBroadcast(Message msg)
	{
		switch (msg.what)
		{
			// Codes 1 and 2 are passed on to every listener added with addBroadcastView.
			case 1:
			case 2:
				broadcastView(msg);
				break;
			case 3:
				broadcastHttp((HttpResponse) msg.obj);
				break;
			case 4:
				broadcastActivateExit((String) msg.obj);
				break;
			case 5:
				broadcastLogout();
				break;
			case 6:
				// arg1 equal to 1 means true; any other value means false.
				broadcastLastMessageChanged(msg.arg1 == 1);
				break;
			case 7:
				broadcastAudioPlayComplete();
				break;
			case 9:
				broadcastGZPublishNew();
				break;
			case 10:
				broadcastGZPublishNewComplete((GZNewEntity) msg.obj);
				break;
			case 11:
				broadcastRestart();
				break;
			case 12:
				broadcastDownloadAPPSuccess(msg.arg1, msg.arg2);
				break;
			case 13:
				broadcastHWPublishNew();
				break;
			case 14:
				broadcastHWPublishNewComplete((HomeworkEntity) msg.obj);
				break;
			case 15:
				broadcastWrongBookPublishNew();
				break;
			case 16:
				broadcastWrongBookPublishNewComplete((WrongBookEntity) msg.obj);
				break;
			case 17:
				broadcastCloseVoiceChat((String) msg.obj, msg.arg1);
				break;
			case 18:
				broadcastRefreshSendMsg((MessageEntity) msg.obj);
				break;
			case 19:
				broadcastPhoneCallState(msg.arg1);
				break;
			case 20:
				broadcastHeadSet(msg.arg1);
				break;
			case 21:
				broadcastExpressPublishNew();
				break;
			case 22:
				broadcastExpressPublishNewComplete((ExpressEntity) msg.obj);
				break;
			case 23:
				broadcastGuardLogin();
				break;
			case 24:
				broadcastBluetoothLink();
				break;
			case 25:
				broadcastBluetoothPrint((String) msg.obj);
				break;
			case 26:
				broadcastPatrolPublishNew();
				break;
			case 27:
				broadcastPatrolPublishNewComplete();
				break;
			case 28:
				broadcastPatrolPublishDelete();
				break;
			default:
				break;
		}
	}

	@Override
	public void handleMessage(Message msg)
	{

	}

	protected void broadcastHttp(HttpResponse response)
	{
	}

	protected void broadcastActivateExit(String phoneNumber)
	{
	}

	/**
	 * Logout, restart and guard login all close the screen by default.
	 */
	protected void broadcastLogout()
	{
		finish();
	}

	protected void broadcastLastMessageChanged(boolean isFile)
	{
	}

	protected void broadcastAudioPlayComplete()
	{

	}

	protected void broadcastGZPublishNew()
	{

	}

	protected void broadcastGZPublishNewComplete(GZNewEntity entity)
	{

	}

	protected void broadcastRestart()
	{
		finish();
	}

	protected void broadcastDownloadAPPSuccess(int url, int path)
	{
	}

	protected void broadcastHWPublishNew()
	{

	}

	protected void broadcastHWPublishNewComplete(HomeworkEntity entity)
	{

	}

	protected void broadcastWrongBookPublishNew()
	{

	}

	protected void broadcastWrongBookPublishNewComplete(WrongBookEntity entity)
	{

	}

	protected void broadcastCloseVoiceChat(String pubId, int voiceId)
	{

	}

	protected void broadcastRefreshSendMsg(MessageEntity entity)
	{

	}

	protected void broadcastPhoneCallState(int state)
	{
	}

	protected void broadcastHeadSet(int state)
	{
	}

	protected void broadcastExpressPublishNew()
	{

	}

	protected void broadcastExpressPublishNewComplete(ExpressEntity entity)
	{
	}

	public void addBroadcastView(BroadcastListener view)
	{
		mBroadcastView.add(view);
	}

	public void removeBroadcastView(BroadcastListener view)
	{
		mBroadcastView.remove(view);
	}

	protected void broadcastView(Message msg)
	{

		// This loops over the live set. A listener that calls addBroadcastView or
		// removeBroadcastView from notifyBroadcast would make HashSet iteration throw
		// ConcurrentModificationException.
		for (BroadcastListener view : mBroadcastView)
		{
			view.notifyBroadcast(msg);
		}
	}

	protected void broadcastGuardLogin()
	{
		finish();
	}

	protected void broadcastBluetoothLink()
	{

	}

	protected void broadcastBluetoothPrint(String str)
	{

	}

	protected void broadcastPatrolPublishNew()
	{

	}

	protected void broadcastPatrolPublishNewComplete()
	{

	}

	protected void broadcastPatrolPublishDelete()
	{

	}

	/**
	 * Resets the private orientation field through reflection. If the field cannot be reached, it
	 * logs and returns false, leaving the orientation unchanged.
	 */
	private boolean fixOrientation()
	{
		try
		{
			Field field = Activity.class.getDeclaredField("mActivityInfo");
			field.setAccessible(true);
			ActivityInfo o = (ActivityInfo) field.get(this);
			o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
			field.setAccessible(false);
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public void setRequestedOrientation(int requestedOrientation)
	{
		// On API 26, orientation requests from translucent or floating screens are silently
		// dropped, for the same reason as in onCreate.
		if (Build.VERSION.SDK_INT == 26)
		{
			if (isTranslucentOrFloating())
			{
				return;
			}
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	private boolean isTranslucentOrFloating()
	{
		boolean isTranslucentOrFloating = false;
		try
		{
			// Reads a hidden internal styleable and method through reflection. Any failure leaves
			// the result false, so the screen is treated as opaque.
			int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
			final TypedArray ta = obtainStyledAttributes(styleableRes);
			Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
			m.setAccessible(true);
			isTranslucentOrFloating = (boolean) m.invoke(null, ta);
			m.setAccessible(false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return isTranslucentOrFloating;
	}
}
