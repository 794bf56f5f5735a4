/*
 * Confirms a completed payment by showing the amount and order ID of the entry passed as
 * EXTRA_ENTITY, together with the current device time formatted as yyyy-MM-dd HH:mm:ss.
 */
package com.renrarix.xxt.ui.activity.application.onlinepay;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * <p>Description: 支付成功页面<p>
 */
public class OnlinePaySuccessActivity extends BaseActivity
{
	/**
	 * The details screen stores the paid entry under this key when starting this screen.
	 */
	public static final String EXTRA_ENTITY = "extra_entity";
	
	private OnlinePayEntity mOnlinePay;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_onlinepay_success);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initdata();
		initViews();
	}

	private void initdata()
	{
		// The entry must be present, since initViews reads it without a check.
		mOnlinePay = (OnlinePayEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		((TextView)findViewById(R.id.tv_cost)).setText(mOnlinePay.getPayAmount());
		((TextView)findViewById(R.id.tv_order)).setText(mOnlinePay.getOrderId());
		// The shown time is the local clock when this screen opens, not a time reported by the
		// server.
		String timeStr = TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
		((TextView)findViewById(R.id.tv_time)).setText(timeStr);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.btn_back){
				finish();
			}
		}
	};
	
}
