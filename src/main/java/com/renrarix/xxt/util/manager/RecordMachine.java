/*
 * Records microphone audio to an AMR narrow-band file through one static MediaRecorder.
 * startRecording replaces the target file and any recorder still open, stopRecording stops and
 * frees the recorder, and getVoice reads the level during recording. When no recorder is open,
 * stopRecording does nothing and getVoice returns 0.
 */
package com.renrarix.xxt.util.manager;

import android.media.MediaRecorder;

import com.renrarix.xxt.util.io.FileUtil;

import java.io.IOException;

public class RecordMachine {

	/* 音频录制对象 */
	private static MediaRecorder mMediaRecorder;

	/*************************************************************************
	 * 函数名： startRecording
	 * 
	 * 功能： 开始录音
	 * 
	 * 参数： path-- 录音文件的存储位置
	 *************************************************************************/

	public static void startRecording(String path) throws IllegalStateException, IOException {
		FileUtil.deleteFile(path);
		FileUtil.createFile(path);

		// Releasing first keeps a second start from leaving an earlier recorder holding the
		// microphone.
		releaseRecorder();
		mMediaRecorder = new MediaRecorder();
		try {
			/* 设置音频录制的麦克风 */
			mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			/* 设置音频的输出格式 */
			mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			/* 设置音频文件的输出位置 */
			mMediaRecorder.setOutputFile(path);
			/* 设置音频的编码 */
			mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			// MediaRecorder needs the source set before the format, and the file and encoder after
			// it, all before prepare; a call out of that order throws IllegalStateException.
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			// On failure the half-built recorder is released and the field is cleared, so later
			// calls see no recorder, and the caller gets the original exception.
			releaseRecorder();
			throw e;
		} catch (RuntimeException e) {
			releaseRecorder();
			throw e;
		}
	}

	private static void releaseRecorder() {
		if (mMediaRecorder != null) {
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
	}

	/*************************************************************************
	 * 函数名： stopRecording
	 * 
	 * 功能： 停止录音
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static void stopRecording() {
		try {
			if (mMediaRecorder == null) {
				return;
			}
			mMediaRecorder.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			// The finally block runs even on the early return and when stop fails, so the recorder
			// is freed in each case.
			releaseRecorder();
		}
	}

	/*************************************************************************
	 * 函数名： getVoice
	 * 
	 * 功能： 获取当前录音音量的百分比
	 * 
	 * 参数： 无
	 *************************************************************************/

	public static int getVoice() {
		if (mMediaRecorder == null) {
			return 0;
		}
		// getMaxAmplitude gives the peak since the last call, up to 32767, so the result runs from
		// 0 to 99: a peak of 16384 gives 50.
		return mMediaRecorder.getMaxAmplitude() * 100 / 32768;
	}
}
