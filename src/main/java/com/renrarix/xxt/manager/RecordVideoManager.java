/*
 * Records short video clips from the camera into an .mp4 while a RecordButton is held, then hands
 * the path to the hosting Activity. visibleRecord shows the panel and, 100 ms later, opens the
 * camera and starts a MediaRecorder. A press tears both down and restarts them so the clip begins
 * at the press. A 10 ms progress loop on mHandler fills the bar and completes the clip after 6.9
 * seconds. A release either cancels, discards a clip under two seconds, or finishes it. mCamera,
 * mMediarecorder, size and mPath are shared across these steps, and the Activity must implement
 * VideoRecordCallBack.
 */
package com.renrarix.xxt.manager;

import android.app.Activity;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.ui.widget.CustomProgressBar;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.io.HandlerCallback;
import com.renrarix.xxt.util.io.NormalHandler;
import com.renrarix.xxt.util.ui.widget.RecordButton;

import java.io.File;
import java.util.List;

public class RecordVideoManager implements RecordButton.OnRecordStatusChangedListener, HandlerCallback
{
	/**
	 * Only RECORD_COMPLETE lets recordFinish send the file; only RECORD_CANCEL makes goneRecord
	 * delete it and release the hardware.
	 */
	private static final int RECORD_COMPLETE = 0;

	private static final int RECORD_CANCEL = 1;
	
	private static final int MSG_PROGRESS = 1;

	private static final int MSG_INIT_CAMERA = 2;

	private Camera mCamera;

	private MediaRecorder mMediarecorder;
	
	private Activity mActivity;
	
	private Camera.Size size;

	private SurfaceHolder holder;

	private int mRecordType = RECORD_CANCEL;

	/**
	 * Empty when no output file is active; recordFinish sends only a non-empty path.
	 */
	private String mPath = "";

	/**
	 * Set when the progress loop ends the clip, so the release states 4 and 5 return at once;
	 * cleared on the next press.
	 */
	private boolean mTimeout = false;
	
	private long mRecordTimestamp = System.currentTimeMillis();

	private NormalHandler<HandlerCallback> mHandler;

	public interface VideoRecordCallBack
	{
		public abstract void sendVideoRecord(String fileName);
	}

	public RecordVideoManager(Activity activity)
	{
		mActivity = activity;
		mHandler = new NormalHandler<HandlerCallback>(this);
		initViews();
	}

	/**
	 * Opening the panel resets the clip to cancel and defers camera setup by 100 ms; goneRecord
	 * removes that message if the panel closes first.
	 */
	public void visibleRecord()
	{
		mActivity.findViewById(R.id.rl_video).setVisibility(View.VISIBLE);
		TextView pressRelezeTV = mActivity.findViewById(R.id.tv_video_release_cancel);
		TextView pressUpTV = mActivity.findViewById(R.id.tv_video_up_cancel);
		pressRelezeTV.setVisibility(View.INVISIBLE);
		pressUpTV.setVisibility(View.VISIBLE);

		mRecordType = RECORD_CANCEL;
		mHandler.sendEmptyMessageDelayed(MSG_INIT_CAMERA, 100);
	}

	public void goneRecord()
	{
		mHandler.removeMessages(MSG_INIT_CAMERA);
		mActivity.findViewById(R.id.rl_video).setVisibility(View.GONE);
		// A completed clip is kept; recordFinish has already released the recorder and camera
		// through resetRecordViews before calling here.
		if (mRecordType == RECORD_CANCEL)
		{
			FileUtil.deleteFile(mPath);
			releaseRecord();
			releaseCamera();
		}
	}

	public void initViews()
	{

		RecordButton recordButton = mActivity.findViewById(R.id.rb_video);
		recordButton.set(R.drawable.btn_video_record_n, R.drawable.btn_video_record_p, R.string.send_message_press_video, R.string.send_message_press_video);
		recordButton.setOnRecordStatusChangedListener(this);

		SurfaceView sv = mActivity.findViewById(R.id.sv);
		sv.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (mCamera == null)
				{
					return;
				}
				// A failed focus passes the same callback again, so attempts repeat until one
				// succeeds.
				mCamera.autoFocus(new Camera.AutoFocusCallback()
				{

					@Override
					public void onAutoFocus(boolean success, Camera camera)
					{
						if (!success)
						{
							mCamera.autoFocus(this);
						}
					}
				});
			}
		});
		// SURFACE_TYPE_PUSH_BUFFERS is deprecated and ignored from API 11, where the type is set
		// automatically.
		holder = sv.getHolder();
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	private void initCamera()
	{
		// Closes any camera still held, so each call starts from a freshly opened one.
		if (mCamera != null)
		{
			freeCameraResource();
		}
		try
		{
			mCamera = Camera.open();
		}
		catch (Exception e)
		{
			// On an open failure mCamera stays null and no preview starts; initRecord then runs
			// without setCamera.
			freeCameraResource();
		}

		if (mCamera == null)
			return;

		setCameraParams();

		mCamera.setDisplayOrientation(90);

		mCamera.startPreview();

		// Unlocking hands the camera to the MediaRecorder created next; the release paths lock it
		// again before release.
		mCamera.unlock();
	}

	private void freeCameraResource()
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	private void setCameraParams()
	{
		if (mCamera != null)
		{
			Camera.Parameters mParams = mCamera.getParameters();
			mParams.set("orientation", "portrait");// 竖屏
			List<Camera.Size> sizes = mParams.getSupportedPreviewSizes();
			// Reset before the scan so a size from an earlier camera is not reused.
			size = null;
			for (int i = 0; i < sizes.size(); i++)
			{
				Camera.Size tempSize = sizes.get(i);
				Log.e("size", tempSize.width + "%%" + tempSize.height);
				// 640x480 wins and ends the scan; 320x240 is kept only as a fallback. For the list
				// 1280x720, 320x240, 640x480, size first becomes 320x240 and then 640x480.
				if (tempSize.width == 320 && tempSize.height == 240)
				{
					size = tempSize;
				}
				else if (tempSize.width == 640 && tempSize.height == 480)
				{
					size = tempSize;
					break;
				}
			}
			// When neither size is offered, 320x240 is still requested, matching initRecord's
			// fallback.
			if (size == null)
			{
				mParams.setPreviewSize(320, 240);
			}
			else
			{
				mParams.setPreviewSize(size.width, size.height);
			}
			List<String> focusModes = mParams.getSupportedFocusModes();
			if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
			{
				mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
			}
			mCamera.setParameters(mParams);
		}
	}

	
	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_PROGRESS:
			long currentTimeMillis = System.currentTimeMillis();
			// Over 6900 ms elapsed the clip ends as complete; otherwise the loop re-posts itself
			// after 10 ms.
			if (currentTimeMillis - mRecordTimestamp > 6900)
			{
				mTimeout = true;
				mRecordType = RECORD_COMPLETE;
				recordFinish();
			}
			else
			{
				mHandler.removeMessages(MSG_PROGRESS);
				Message progressMsg = new Message();
				progressMsg.what = MSG_PROGRESS;
				mHandler.sendMessageDelayed(progressMsg, 10);

				CustomProgressBar customProgressBar = mActivity.findViewById(R.id.cpb);
				// Progress is elapsed milliseconds divided by 60, so 3000 ms gives 50, and the
				// cut-off arrives near 115.
				customProgressBar.setProgress((int)((currentTimeMillis - mRecordTimestamp)/60));
			}
			break;
		case MSG_INIT_CAMERA:
			// Run together so the recorder receives the freshly unlocked camera.
			initCamera();
			initRecord();
			break;
		}
	}
	
	@Override
	public void onRecordStatusChanged(int status)
	{
		TextView videoReleaseCancelTV = mActivity.findViewById(R.id.tv_video_release_cancel);
		TextView videoUpCancelTV = mActivity.findViewById(R.id.tv_video_up_cancel);
		switch (status)
		{
		case 1:
			// Discards the recorder and file prepared by visibleRecord and starts new ones, so the
			// clip and mRecordTimestamp begin at the press. The progress loop starts only if
			// initRecord kept a recorder.
			mHandler.removeMessages(MSG_INIT_CAMERA);
			releaseRecord();
			releaseCamera();
			FileUtil.deleteFile(mPath);
			mTimeout = false;
			initCamera();
			initRecord();
			videoReleaseCancelTV.setVisibility(View.INVISIBLE);
			videoUpCancelTV.setVisibility(View.VISIBLE);

			mRecordTimestamp = System.currentTimeMillis();
			if (mMediarecorder != null)
			{
				Message msg = new Message();
				msg.what = MSG_PROGRESS;
				mHandler.sendMessageDelayed(msg, 10);
			}
			break;
		case 2:
			videoReleaseCancelTV.setVisibility(View.INVISIBLE);
			videoUpCancelTV.setVisibility(View.VISIBLE);
			break;
		case 3:
			videoReleaseCancelTV.setVisibility(View.VISIBLE);
			videoUpCancelTV.setVisibility(View.INVISIBLE);
			break;
		case 4:
			// After a timeout the clip is already finished, so this release is ignored.
			if (mTimeout)
			{
				return;
			}
			mRecordType = RECORD_CANCEL;
			recordFinish();
			break;
		case 5:
			if (mTimeout)
			{
				return;
			}
			// Clips under 2000 ms are deleted, and the camera and recorder are prepared again
			// while the panel stays open.
			if ((System.currentTimeMillis() - mRecordTimestamp) < 2000)
			{
				mRecordType = RECORD_CANCEL;
				resetRecordViews();
				FileUtil.deleteFile(mPath);
				initCamera();
				initRecord();
				NormalUtil.showToast(mActivity, R.string.send_message_video_short);
				return;
			}
			mRecordType = RECORD_COMPLETE;
			recordFinish();
			break;
		}
	}

	private void initRecord()
	{
		// MediaRecorder needs this order: camera and sources, then output format, then encoders
		// and video settings, then output file, then prepare and start. Reordering throws
		// IllegalStateException.
		mMediarecorder = new MediaRecorder();
		mMediarecorder.reset();

		if (mCamera != null)
		{
			mMediarecorder.setCamera(mCamera);
		}

		mMediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mMediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

		mMediarecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

		// 未找到合适尺寸时与预览的默认尺寸一致
		if (size == null)
		{
			mMediarecorder.setVideoSize(320, 240);
		}
		else
		{
			mMediarecorder.setVideoSize(size.width, size.height);
		}
		mMediarecorder.setVideoFrameRate(30);
		mMediarecorder.setAudioEncodingBitRate(92160);
		mMediarecorder.setVideoEncodingBitRate(448512);
		mMediarecorder.setOrientationHint(90);

		mMediarecorder.setPreviewDisplay(holder.getSurface());

		// The name uses current epoch milliseconds, so each initRecord writes a new file under the
		// app path.
		mPath = AppInfoUtil.getAppFilePath(mActivity) + "/renrarix/xxt/videos/record/" + System.currentTimeMillis() + ".mp4";
		File saveVideoFile = FileUtil.createFile(mPath);

		mMediarecorder.setOutputFile(saveVideoFile.getPath());

		// Failures are logged and discard the recorder and its file.
		try
		{
			mMediarecorder.prepare();
			mMediarecorder.start();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
			discardRecorder();
		}
		catch (RuntimeException e)
		{
			e.printStackTrace();
			discardRecorder();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			discardRecorder();
		}
	}

	/**
	 * Leaves mMediarecorder null and mPath empty, so no progress loop is started and recordFinish
	 * sends nothing.
	 */
	private void discardRecorder()
	{
		mMediarecorder.release();
		mMediarecorder = null;
		FileUtil.deleteFile(mPath);
		mPath = "";
	}

	/**
	 * stop finalizes the .mp4. MediaRecorder throws from stop when no data was recorded; such
	 * exceptions are only logged here.
	 */
	public void releaseRecord()
	{
		if (mMediarecorder != null)
		{
			try
			{
				mMediarecorder.setOnErrorListener(null);
				mMediarecorder.setPreviewDisplay(null);
				mMediarecorder.stop();
				mMediarecorder.release();
				mMediarecorder = null;
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			catch (RuntimeException e)
			{
				e.printStackTrace();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void releaseCamera()
	{
		if (mCamera != null)
		{
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.lock();
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * resetRecordViews stops the recorder before the send, so the file is finalized when the
	 * Activity receives its path.
	 */
	private void recordFinish()
	{
		resetRecordViews();
		goneRecord();
		if (mRecordType == RECORD_COMPLETE && mPath.length() > 0)
		{
			((VideoRecordCallBack) mActivity).sendVideoRecord(mPath);
		}
	}

	/**
	 * Stops the recorder and camera, restores the prompt labels, ends the progress loop and zeroes
	 * the bar.
	 */
	private void resetRecordViews()
	{
		releaseRecord();
		releaseCamera();

		TextView videoReleaseCancelTV = mActivity.findViewById(R.id.tv_video_release_cancel);
		TextView videoUpCancelTV = mActivity.findViewById(R.id.tv_video_up_cancel);
		videoReleaseCancelTV.setVisibility(View.INVISIBLE);
		videoUpCancelTV.setVisibility(View.VISIBLE);
		
		mHandler.removeMessages(MSG_PROGRESS);
		CustomProgressBar customProgressBar = mActivity.findViewById(R.id.cpb);
		customProgressBar.setProgress(0);
	}

}
