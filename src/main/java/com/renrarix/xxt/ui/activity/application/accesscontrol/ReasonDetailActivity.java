/*
 * Displays the string passed in EXTRA_ENTITY in a single text view, with a back button that
 * finishes the screen; it makes no request and keeps no state.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * 来访事由全文。The reason text arrives in "extra_entity" as already shown on the visitor detail.
 */
public class ReasonDetailActivity extends BaseActivity
{
	/**
	 * The caller puts the full reason text under this key.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reason_detail);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		((TextView) findViewById(R.id.tv_reason)).setText(getIntent().getStringExtra(EXTRA_ENTITY));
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
