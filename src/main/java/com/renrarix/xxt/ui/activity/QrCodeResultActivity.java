/*
 * Shows a result screen from two launch extras: a text line for the status, and a result type that
 * picks the success or failure icon. The back button closes the screen.
 */
package com.renrarix.xxt.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class QrCodeResultActivity extends BaseActivity
{
	public static final String EXTRA_RESULT_TYPE = "extra_result_type";
	public static final String EXTRA_ENTITY = "extra_entity";

	public static final int RESULR_TYPE_SUCCESS = 0;
	public static final int RESULR_TYPE_FAIL = 1;

	private int mType;
	private String mContent = "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_result);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		// Defaults to success when the extra is absent. Any value other than RESULR_TYPE_SUCCESS,
		// for example 1 or 5, shows the failure icon.
		mType = getIntent().getIntExtra(EXTRA_RESULT_TYPE, RESULR_TYPE_SUCCESS);
		// This is null when the extra is absent, and TextView.setText then shows an empty status
		// line.
		mContent = getIntent().getStringExtra(EXTRA_ENTITY);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.tv_state)).setText(mContent);
		findViewById(R.id.iv_state).setBackgroundResource(mType == RESULR_TYPE_SUCCESS ? R.drawable.ic_patrol_sign_success
				: R.drawable.ic_patrol_sign_fail);
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					
					finish();
					
					break;

				default:
					break;
			}
		}
	};

}
