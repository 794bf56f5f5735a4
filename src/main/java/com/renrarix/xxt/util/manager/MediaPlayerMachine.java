/*
 * Plays one audio file at a time through a single shared MediaPlayer and keeps the screen awake
 * while it plays. The static methods act on a lazily created singleton: playMedia creates it if
 * needed, while resumeMedia, pauseMedia, stopMedia and releaseWakeLock return early when it does
 * not exist yet. Playing, pausing and resuming move a pause flag and the wake lock in step. When a
 * track ends, the completion listener broadcasts ACTION_AUDIO_PLAY_COMPLETE to BroadcastManager
 * receivers and drops the wake lock.
 */
package com.renrarix.xxt.util.manager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.PowerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class MediaPlayerMachine {

	/* MediaPlayer对象 */
	private MediaPlayer mMediaPlayer = new MediaPlayer();
	/* 可用锁 */
	private PowerManager.WakeLock mWakeLock;
	/* 上下文 */
	private Context mContext;
	/* 音频播放完成的通知 */
	private MediaPlayer.OnCompletionListener mOnCompletionListener = new MediaPlayer.OnCompletionListener() {

		@Override
		public void onCompletion(MediaPlayer player) {
			// The intent carries no extras, so receivers see arg1 and arg2 as 0 and obj as null.
			Intent intent = new Intent(BroadcastManager.getFullAction(
					mContext, BroadcastManager.ACTION_AUDIO_PLAY_COMPLETE));
			mContext.sendBroadcast(intent);// 发送通知
			releaseWakeLock();
		}

	};
	/* 是否暂停 */
	private boolean mPause;
	/* 本类型的实例对象 */
	private static MediaPlayerMachine mInstance;

	/*************************************************************************
	 * 函数名： MediaPlayerMachine
	 * 
	 * 功能： MediaPlayerMachine的构造函数，构造函数声明为私有的，不可以外部初始化
	 * 
	 * 参数： context--上下文引用
	 *************************************************************************/

	private MediaPlayerMachine(Context context) {
		// The static singleton keeps the context from its first creation and uses it for
		// broadcasts and the power service; contexts passed on later calls are ignored.
		mContext = context;
	}

	/*************************************************************************
	 * 函数名： getInstance
	 * 
	 * 功能： 获取MediaPlayerMachine的单例对象
	 * 
	 * 参数： context--上下文引用
	 * 
	 * 返回值：MediaPlayerMachine--MediaPlayerMachine的单例对象
	 *************************************************************************/

	public static synchronized MediaPlayerMachine getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MediaPlayerMachine(context);
		}
		return mInstance;
	}

	/*************************************************************************
	 * 函数名： playMedia
	 * 
	 * 功能： 播放音频
	 * 
	 * 参数： context--上下文引用 path--音频路径
	 *************************************************************************/

	public static void playMedia(Context context, String path) {
		getInstance(context);
		try {
			if (mInstance.mMediaPlayer.isPlaying()) {
				mInstance.mMediaPlayer.stop();
			}
			mInstance.mMediaPlayer
					.setOnCompletionListener(mInstance.mOnCompletionListener);
			// reset puts the player back in the idle state that setDataSource requires, whatever
			// state the previous file left it in.
			mInstance.mMediaPlayer.reset();
			// A new file clears any pause left from the previous one, so a later resumeMedia does
			// nothing unless pauseMedia runs again.
			mInstance.mPause = false;
			File file = new File(path);
			FileInputStream in = getFileInputStream(file);
			try {
				// The player takes its own reference to the descriptor, so the stream can be
				// closed as soon as setDataSource returns.
				mInstance.mMediaPlayer.setDataSource(in.getFD());
			} finally {
				in.close();
			}
			// prepare is synchronous and blocks the caller until the file is ready to start.
			mInstance.mMediaPlayer.prepare();
			mInstance.mMediaPlayer.start();
			acquireWakeLock();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static FileInputStream getFileInputStream(File file)
			throws FileNotFoundException {
		return new FileInputStream(file);
	}

	/*************************************************************************
	 * 函数名： resumeMedia
	 * 
	 * 功能： 继续播放已暂停的音频
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void resumeMedia() {
		if (mInstance == null) {
			return;
		}
		// Resumes only after pauseMedia; after stopMedia or a finished track the flag is false, so
		// nothing happens.
		if (mInstance.mPause) {
			mInstance.mPause = false;
			mInstance.mMediaPlayer.start();
			acquireWakeLock();
		}
	}

	/*************************************************************************
	 * 函数名： pauseMedia
	 * 
	 * 功能： 暂停播放音频
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void pauseMedia() {
		if (mInstance == null) {
			return;
		}
		if (mInstance.mMediaPlayer.isPlaying()) {
			mInstance.mMediaPlayer.pause();
			mInstance.mPause = true;
			releaseWakeLock();
		}
	}

	/*************************************************************************
	 * 函数名： stopMedia
	 * 
	 * 功能： 停止播放音频
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void stopMedia() {
		if (mInstance == null) {
			return;
		}
		// Clearing the pause flag keeps resumeMedia from calling start on a stopped player.
		mInstance.mMediaPlayer.stop();
		mInstance.mPause = false;
		releaseWakeLock();
	}

	/*************************************************************************
	 * 函数名： acquireWakeLock
	 * 
	 * 功能： 创建一个可用锁
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void acquireWakeLock() {
		// Only one lock is created, and repeated calls while it exists do nothing, so a single
		// releaseWakeLock undoes any number of acquires.
		if (mInstance.mWakeLock == null) {
			/* 保持屏幕不被锁屏 */
			PowerManager pm = (PowerManager) mInstance.mContext
					.getSystemService(Context.POWER_SERVICE);
			// SCREEN_DIM keeps the screen on but dimmed, and ON_AFTER_RELEASE lets it stay on a
			// little longer after release; the lock is held with no timeout until releaseWakeLock.
			mInstance.mWakeLock = pm.newWakeLock(
					PowerManager.SCREEN_DIM_WAKE_LOCK
							| PowerManager.ON_AFTER_RELEASE, "My Lock");
			mInstance.mWakeLock.acquire();
		}
	}

	/*************************************************************************
	 * 函数名： releaseWakeLock
	 * 
	 * 功能： 释放可用锁
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void releaseWakeLock() {
		if (mInstance == null) {
			return;
		}
		if (mInstance.mWakeLock != null && mInstance.mWakeLock.isHeld()) {
			mInstance.mWakeLock.release();
			// Dropping the reference lets the next acquireWakeLock create and acquire a fresh
			// lock.
			mInstance.mWakeLock = null;
		}
	}
}
