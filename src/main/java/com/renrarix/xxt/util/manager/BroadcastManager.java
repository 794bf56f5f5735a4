/*
 * Turns broadcasts sent inside this app into Handler messages for a single listener. The
 * constructor registers a receiver for actions built by getFullAction from the given type numbers.
 * onReceive parses the number back out, packs the extras into a Message and posts it to a
 * NormalHandler, which calls handleMessage here and then the listener. The receiver stays
 * registered until onDestory is called, so each constructed manager needs a matching onDestory.
 */
package com.renrarix.xxt.util.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Message;

import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;

public class BroadcastManager implements HandlerCallback {

	/* 常量列表 */
	public static final String EXTRA_OBJECT = "extra_object";
	/**
	 * Senders put ints under the ARG keys and a Serializable under EXTRA_OBJECT; any missing value
	 * arrives as 0 or null.
	 */
	public static final String EXTRA_ARG1 = "extra_arg1";
	public static final String EXTRA_ARG2 = "extra_arg2";
	/**
	 * Each action number is appended to the package name to form the broadcast action, so every
	 * number must differ from the others to reach the right receivers.
	 */
	public static final int ACTION_IMAGE_REQUEST = 1;
	public static final int ACTION_FILE_DOWNLOAD = 2;
	public static final int ACTION_HTTP_REQUEST = 3;
	public static final int ACTION_ACTIVATE_EXIT = 4;
	public static final int ACTION_LOGOUT = 5;
	public static final int ACTION_LAST_MESSAGE_CHANGED = 6;
	public static final int ACTION_AUDIO_PLAY_COMPLETE = 7;
	public static final int ACTION_TIME_LINK = 8;
	public static final int ACTION_GZ_PUBLISH_NEW = 9;
	public static final int ACTION_GZ_PUBLISH_NEW_COMPLETE = 10;
	public static final int ACTION_RESTART = 11;
	public static final int ACTION_DOWNLOAD_APP = 12;
	public static final int ACTION_HW_PUBLISH = 13;
	public static final int ACTION_HW_PUBLISH_COMPLETE = 14;
	public static final int ACTION_WRONG_BOOK_PUBLISH = 15;
	public static final int ACTION_WRONG_BOOK_PUBLISH_COMPLETE = 16;
	public static final int ACTION_CLOSE_VOICE_CHAT = 17;
	public static final int ACTION_REFRESH_SEND_MSG = 18;
	public static final int ACTION_PHONE_CALL_STATE = 19;
	public static final int ACTION_HEAD_SET = 20;
	public static final int ACTION_EXPRESS_PUBLISH = 21;
	public static final int ACTION_EXPRESS_PUBLISH_COMPLETE = 22;
	public static final int ACTION_GUARD_LOGIN = 23;
	public static final int ACTION_BLUETOOTH_LINK = 24;
	public static final int ACTION_BLUETOOTH_PRINT = 25;
	public static final int ACTION_PATROL_INFO_PUBLISH = 26;
	public static final int ACTION_PATROL_INFO_PUBLISH_COMPLETE = 27;
	public static final int ACTION_PATROL_INFO_DELETE = 28;
	/* 广播监听者 */
	private BroadcastListener mBroadcastListener;
	/* Handler处理回调 */
	private NormalHandler<HandlerCallback> mHandler;
	/* 上下文引用 */
	private Context mContext;
	/* 广播接收器 */
	private final BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are the package name followed by the type number, so removing the first
			// occurrence of the package name leaves only the number: with package p, type 7
			// arrives as p+"7" and parses back to 7.
			int type = Integer.parseInt(action.replaceFirst(
					context.getPackageName(), ""));
			Message msg = new Message();
			msg.what = type;
			msg.arg1 = intent.getIntExtra(BroadcastManager.EXTRA_ARG1, 0);
			msg.arg2 = intent.getIntExtra(BroadcastManager.EXTRA_ARG2, 0);
			msg.obj = intent.getSerializableExtra(BroadcastManager.EXTRA_OBJECT);

			// Going through the handler defers the listener call to a later turn of the handler's
			// looper, which belongs to the thread that constructed this manager.
			mHandler.sendMessage(msg);
		}
	};

	/*************************************************************************
	 * 函数名： setBroadcastListener
	 * 
	 * 功能： 设置广播监听器
	 * 
	 * 参数： mBroadcastListener-- 广播监听器
	 *************************************************************************/

	public void setBroadcastListener(BroadcastListener mBroadcastListener) {
		// Only one listener is kept; a new call replaces the previous one, and null stops
		// delivery.
		this.mBroadcastListener = mBroadcastListener;
	}

	/*************************************************************************
	 * 函数名： BroadcastManager
	 * 
	 * 功能： 广播管理器的构造方法
	 * 
	 * 参数： context--上下文引用 types--需要监听的广播类型
	 *************************************************************************/

	public BroadcastManager(Context context, int[] types) {
		this.mContext = context;
		// The handler binds to the constructing thread's Looper, so the manager must be built on a
		// thread that has one, such as the main thread.
		this.mHandler = new NormalHandler<HandlerCallback>(this);

		IntentFilter filter = new IntentFilter();
		for (int i = 0; i < types.length; i++) {
			filter.addAction(BroadcastManager.getFullAction(context, types[i]));
		}
		// From Android 13, RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app;
		// older versions use the plain overload.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mBroadcastReceiver, filter,
					Context.RECEIVER_NOT_EXPORTED);// 在指定的上下文注册接收广播
		} else {
			context.registerReceiver(mBroadcastReceiver, filter);// 在指定的上下文注册接收广播
		}
	}

	/*************************************************************************
	 * 函数名： onDestory
	 * 
	 * 功能： 广播管理器的销毁方法（必须在Activity销毁时调用）
	 * 
	 * 参数： 无
	 *************************************************************************/

	public void onDestory() {
		// Messages already queued in the handler still arrive after this, but they find the
		// listener null and are dropped.
		mContext.unregisterReceiver(mBroadcastReceiver);// 在上下文取消注册接受广播
		mBroadcastListener = null;// 广播监听器置空
	}

	/*************************************************************************
	 * 函数名： getFullAction
	 * 
	 * 功能： 获取完整的广播类型（本广播类型=包名+类型值）
	 * 
	 * 参数： context--上下文引用 type--类型值
	 *************************************************************************/

	public static String getFullAction(Context context, int type) {
		// For example, package p and ACTION_AUDIO_PLAY_COMPLETE give p+"7"; senders must build
		// their intents the same way for the receiver to match them.
		return context.getPackageName() + String.valueOf(type);
	}

	/*************************************************************************
	 * 函数名： handleMessage
	 * 
	 * 功能： mHandler代理方法
	 * 
	 * 参数： msg--消息体
	 *************************************************************************/

	@Override
	public void handleMessage(Message msg) {
		if (mBroadcastListener != null) {
			mBroadcastListener.notifyBroadcast(msg);
		}
	}
}
