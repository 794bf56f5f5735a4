/*
 * Plays one video full screen with standard controls and a back button.
 */
package com.renrarix.xxt.util.ui.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;

/**
 * 播放视频消息。"extra_urls" holds the local path of an already downloaded video; playback starts
 * at once and the screen closes when it ends.
 */
public class VideoViewActivity extends BaseActivity
{
	public static final String EXTRA_URLS = "extra_urls";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_view);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);

		VideoView videoView = findViewById(R.id.vv);
		// The MediaController adds play, pause and seek controls over the view.
		videoView.setMediaController(new MediaController(mBaseActivity));
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				finish();
			}
		});
		videoView.setVideoPath(getIntent().getStringExtra(EXTRA_URLS));
		// Calling start() before the video is prepared makes VideoView begin as soon as
		// preparation ends.
		videoView.start();
	}

	@Override
	protected void onPause()
	{
		// Pausing keeps the position; nothing in this class restarts playback on return, so the
		// user resumes with the controls.
		super.onPause();
		((VideoView) findViewById(R.id.vv)).pause();
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (v.getId() == R.id.btn_back)
			{
				finish();
			}
		}
	};
}
