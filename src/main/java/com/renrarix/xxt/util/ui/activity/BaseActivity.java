/*
 * Common base for the app's activities: it sets the theme and status bar styling, tracks pause
 * state, owns a loading dialog and a message handler, and turns app broadcasts into overridable
 * hooks. In onCreate it builds a BroadcastManager for a fixed list of actions and registers itself
 * as the listener. notifyBroadcast then routes each message by its what code, either fanning it
 * out to views added with addBroadcastView or calling one protected hook. Most hooks are empty for
 * subclasses to override, while logout, restart and guard login finish the activity by default.
 * onDestroy releases the broadcast manager and any open dialog.
 */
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

public class BaseActivity extends Activity implements BroadcastListener, HandlerCallback
{
	/**
	 * Reference to this activity for anonymous inner classes and subclasses that need a context.
	 */
	protected BaseActivity mBaseActivity;
	protected LayoutInflater mLayoutInflater;
	private BroadcastManager mBroadcastManager;
	/**
	 * Created in onCreate with this activity as the callback; messages it delivers arrive in
	 * handleMessage, which is empty here.
	 */
	protected NormalHandler<HandlerCallback> mHandler;
	private ProgressDialog mProgressDialog;
	/**
	 * True between onPause and onResume, so subclasses can skip UI work while the screen is not in
	 * front.
	 */
	protected boolean mPause;

	/**
	 * Views that receive image-request and file-download broadcasts. Because this is a HashSet,
	 * adding a view twice has no effect and delivery order is not defined.
	 */
	private Set<BroadcastListener> mBroadcastView = new HashSet<BroadcastListener>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Only on API 26, and only for translucent or floating windows, the stored orientation is
		// reset to unspecified before super.onCreate runs. That platform level rejects a fixed
		// orientation for such windows.
		if (Build.VERSION.SDK_INT == 26)
		{
			if (isTranslucentOrFloating())
			{
				fixOrientation();
			}
		}
		super.onCreate(savedInstanceState);

		// The theme is chosen after super.onCreate but before any subclass calls setContentView,
		// so the layout inflates with the kindergarten or default theme.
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
		// If dark status-bar icons can't be set, the bar is coloured 0x55000000 instead: black at
		// alpha 0x55, about one third opaque.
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
		// The broadcast manager is released and the dialog dismissed before super.onDestroy, so
		// the dialog window is not left attached to a finishing activity.
		destoryBroadcast();
		dismissLoadingView();
		super.onDestroy();
	}

	public void showLoadingView()
	{
		// Only one dialog is kept: an existing one is dismissed and dropped before a new one is
		// shown.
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
		// The field is cleared even when the dialog was not showing, so the next showLoadingView
		// starts fresh.
		mProgressDialog = null;
	}

	private void initBroadcast()
	{
		// The null check means a repeated call never creates a second manager. Only the actions
		// listed here reach notifyBroadcast.
		if (mBroadcastManager == null)
		{
			mBroadcastManager = new BroadcastManager(this, new int[]
			{
					BroadcastManager.ACTION_IMAGE_REQUEST,
					BroadcastManager.ACTION_FILE_DOWNLOAD,
					BroadcastManager.ACTION_HTTP_REQUEST,
					BroadcastManager.ACTION_ACTIVATE_EXIT,
					BroadcastManager.ACTION_LOGOUT,
					BroadcastManager.ACTION_LAST_MESSAGE_CHANGED,
					BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE,
					BroadcastManager.ACTION_GZ_PUBLISH_NEW,
					BroadcastManager.ACTION_GZ_PUBLISH_NEW_COMPLETE,
					BroadcastManager.ACTION_RESTART,
					BroadcastManager.ACTION_DOWNLOAD_APP,
					BroadcastManager.ACTION_HW_PUBLISH,
					BroadcastManager.ACTION_HW_PUBLISH_COMPLETE,
					BroadcastManager.ACTION_WRONG_BOOK_PUBLISH,
					BroadcastManager.ACTION_WRONG_BOOK_PUBLISH_COMPLETE,
					BroadcastManager.ACTION_CLOSE_VOICE_CHAT,
					BroadcastManager.ACTION_REFRESH_SEND_MSG,
					BroadcastManager.ACTION_PHONE_CALL_STATE,
					BroadcastManager.ACTION_HEAD_SET,
					BroadcastManager.ACTION_EXPRESS_PUBLISH,
					BroadcastManager.ACTION_EXPRESS_PUBLISH_COMPLETE,
					BroadcastManager.ACTION_GUARD_LOGIN,
					BroadcastManager.ACTION_BLUETOOTH_LINK,
					BroadcastManager.ACTION_BLUETOOTH_PRINT,
					BroadcastManager.ACTION_PATROL_INFO_PUBLISH,
					BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE,
					BroadcastManager.ACTION_PATROL_INFO_DELETE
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
		// Each case unpacks msg.obj, arg1 or arg2 into the type its hook expects. The cast must
		// match what the sender stored, or a ClassCastException is thrown.
		switch (msg.what)
		{
			// The activity does not handle image and download updates itself; it passes them
			// unchanged to every registered broadcast view.
			case BroadcastManager.ACTION_IMAGE_REQUEST:
			case BroadcastManager.ACTION_FILE_DOWNLOAD:
				broadcastView(msg);
				break;
			case BroadcastManager.ACTION_HTTP_REQUEST:
				broadcastHttp((HttpResponse) msg.obj);
				break;
			case BroadcastManager.ACTION_ACTIVATE_EXIT:
				broadcastActivateExit((String) msg.obj);
				break;
			case BroadcastManager.ACTION_LOGOUT:
				broadcastLogout();
				break;
			case BroadcastManager.ACTION_LAST_MESSAGE_CHANGED:
				// arg1 acts as a flag: 1 means a file, and any other value means not a file.
				broadcastLastMessageChanged(msg.arg1 == 1);
				break;
			case BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE:
				broadcastAudioPlayComplete();
				break;
			case BroadcastManager.ACTION_GZ_PUBLISH_NEW:
				broadcastGZPublishNew();
				break;
			case BroadcastManager.ACTION_GZ_PUBLISH_NEW_COMPLETE:
				broadcastGZPublishNewComplete((GZNewEntity) msg.obj);
				break;
			case BroadcastManager.ACTION_RESTART:
				broadcastRestart();
				break;
			case BroadcastManager.ACTION_DOWNLOAD_APP:
				broadcastDownloadAPP(msg.arg1, msg.arg2);
				break;
			case BroadcastManager.ACTION_HW_PUBLISH:
				broadcastHWPublishNew();
				break;
			case BroadcastManager.ACTION_HW_PUBLISH_COMPLETE:
				broadcastHWPublishNewComplete((HomeworkEntity) msg.obj);
				break;
			case BroadcastManager.ACTION_WRONG_BOOK_PUBLISH:
				broadcastWrongBookPublishNew();
				break;
			case BroadcastManager.ACTION_WRONG_BOOK_PUBLISH_COMPLETE:
				broadcastWrongBookPublishNewComplete((WrongBookEntity) msg.obj);
				break;
			case BroadcastManager.ACTION_CLOSE_VOICE_CHAT:
				broadcastCloseVoiceChat((String) msg.obj, msg.arg1);
				break;
			case BroadcastManager.ACTION_REFRESH_SEND_MSG:
				broadcastRefreshSendMsg((MessageEntity) msg.obj);
				break;
			case BroadcastManager.ACTION_PHONE_CALL_STATE:
				broadcastPhoneCallState(msg.arg1);
				break;
			case BroadcastManager.ACTION_HEAD_SET:
				broadcastHeadSet(msg.arg1);
				break;
			case BroadcastManager.ACTION_EXPRESS_PUBLISH:
				broadcastExpressPublishNew();
				break;
			case BroadcastManager.ACTION_EXPRESS_PUBLISH_COMPLETE:
				broadcastExpressPublishNewComplete((ExpressEntity) msg.obj);
				break;
			case BroadcastManager.ACTION_GUARD_LOGIN:
				broadcastGuardLogin();
				break;
			case BroadcastManager.ACTION_BLUETOOTH_LINK:
				broadcastBluetoothLink();
				break;
			case BroadcastManager.ACTION_BLUETOOTH_PRINT:
				broadcastBluetoothPrint((String) msg.obj);
				break;
			case BroadcastManager.ACTION_PATROL_INFO_PUBLISH:
				broadcastPatrolPublishNew();
				break;
			case BroadcastManager.ACTION_PATROL_INFO_PUBLISH_COMPLETE:
				broadcastPatrolPublishNewComplete();
				break;
			case BroadcastManager.ACTION_PATROL_INFO_DELETE:
				broadcastPatrolPublishDelete();
				break;
			// Codes not listed above are ignored.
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
	 * The default reaction to logout is to close the activity; subclasses override this to keep it
	 * open or to do more first.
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

	protected void broadcastDownloadAPP(int status, int progress)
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

	/**
	 * A registered view stays until removeBroadcastView is called with the same object, and the
	 * set holds a reference to it until then.
	 */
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
	 * Reaches the private mActivityInfo field of Activity by reflection and sets its orientation
	 * to unspecified. If the field can't be read, it prints the error, changes nothing and returns
	 * false.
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
		// On API 26 with a translucent or floating window, orientation requests are dropped,
		// matching the reset done in onCreate.
		if (Build.VERSION.SDK_INT == 26)
		{
			if (isTranslucentOrFloating())
			{
				return;
			}
		}
		super.setRequestedOrientation(requestedOrientation);
	}

	/**
	 * Reads the internal Window styleable attributes of the current theme and asks the hidden
	 * ActivityInfo.isTranslucentOrFloating whether they describe such a window. Any reflection
	 * failure is printed and gives false, which turns off the API 26 handling.
	 */
	private boolean isTranslucentOrFloating()
	{
		boolean isTranslucentOrFloating = false;
		try
		{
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
