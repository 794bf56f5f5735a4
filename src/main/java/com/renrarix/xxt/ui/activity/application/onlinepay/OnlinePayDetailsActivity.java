/*
 * Shows one payment entry passed in as a serialized extra, either in list mode, which offers a pay
 * button and a remark field, or in log mode, which shows the stored instruction and a title chosen
 * by pay state. Paying first fetches the Alipay configuration, builds the order string from it and
 * the entry, and runs the Alipay SDK call on a background thread whose result is posted back to
 * handleMessage. Status "9000" goes straight to the success screen; any other status asks the
 * server for the order's pay state. mTimestamp ties both server responses to the latest pay
 * attempt, and on success the entry is returned with RESULT_OK before the screen finishes.
 */
package com.renrarix.xxt.ui.activity.application.onlinepay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.onlinepay.AlipayEntity;
import com.renrarix.xxt.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.xxt.data.entity.onlinepay.PayResultEntity;
import com.renrarix.xxt.http.request.onlinepay.GetAlipayConfigRequest;
import com.renrarix.xxt.http.request.onlinepay.GetPayStateRequest;
import com.renrarix.xxt.http.response.onlinepay.GetAlipayConfigResponse;
import com.renrarix.xxt.http.response.onlinepay.GetPayStateResponse;
import com.renrarix.xxt.manager.AlipayManager;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class OnlinePayDetailsActivity extends BaseActivity
{

	/**
	 * What code of the message the background payment thread posts with the SDK's result string.
	 */
	public static final int MSG_ALIPAY_RESULT = 0x01;

	public static final String EXTRA_ENTITY = "extra_entity";


	public static final String EXTRA_TYPE = "extra_type";
	/**
	 * Selects the mode; a missing extra defaults to TYPE_PAY_LIST.
	 */
	public static final int TYPE_PAY_LIST = 0;
	public static final int TYPE_PAY_LOG = 1;


	private OnlinePayEntity mOnlinePay;
	private int mType;

	/**
	 * Set at each pay attempt and passed to both responses; broadcastHttp drops any response whose
	 * timestamp differs, so replies from an earlier attempt are ignored.
	 */
	private long mTimestamp;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_onlinepay_details);

		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initData();
		initViews();
	}

	private void initData()
	{
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_PAY_LIST);
		mOnlinePay = (OnlinePayEntity) getIntent().getSerializableExtra(EXTRA_ENTITY);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_pay).setOnClickListener(mOnClickListener);
		
		// The pay controls and the editable remark field show only in list mode.
		findViewById(R.id.ll_pay).setVisibility(mType == TYPE_PAY_LIST ? View.VISIBLE : View.GONE);
		findViewById(R.id.et_pay_instruction).setVisibility(mType == TYPE_PAY_LIST ? View.VISIBLE : View.GONE);

		TextView tvTitle = (TextView) findViewById(R.id.title);
		// In log mode, pay state 3 selects the refund wording for title and label; any other state
		// uses the detail wording.
		if (mType == TYPE_PAY_LIST)
		{
			tvTitle.setText(R.string.online_pay_title);
		}
		else if (mOnlinePay.getPayState() == 3)
		{
			tvTitle.setText(R.string.online_pay_refund_title);
		}
		else
		{
			tvTitle.setText(R.string.online_pay_detail);
		}

		TextView tv = (TextView) findViewById(R.id.tv);
		if (mType == TYPE_PAY_LIST)
		{
			tv.setText(R.string.online_pay_cost_title);
		}
		else if (mOnlinePay.getPayState() == 3)
		{
			tv.setText(R.string.online_pay_cost_refund);
		}
		else
		{
			tv.setText(R.string.online_pay_cost_successed);
		}
		
		TextView tvPayInstruction = (TextView)findViewById(R.id.tv_pay_instruction);
		// The read-only instruction is the opposite of the editable remark field: shown only in
		// log mode.
		tvPayInstruction.setVisibility(mType == TYPE_PAY_LIST ? View.GONE : View.VISIBLE);
		tvPayInstruction.setText(mOnlinePay.getInstruction());
		
		((TextView) findViewById(R.id.tv_cost)).setText(getString(R.string.online_pay_cost, mOnlinePay.getPayAmount()));
		((TextView) findViewById(R.id.tv_name)).setText(mOnlinePay.getProjectName());
		((TextView) findViewById(R.id.tv_time)).setText(mOnlinePay.getDuring());
		((TextView) findViewById(R.id.tv_end_time)).setText(mOnlinePay.getPayEndDate());
	}
	
	private void doAlipay()
	{
		showLoadingView();
		
		// A new stamp is taken before the request so the config reply and any later state check
		// both carry it.
		mTimestamp = System.currentTimeMillis();
		
		GetAlipayConfigRequest request = new GetAlipayConfigRequest(AlipayEntity.class,
				GlobalManager.getToken(mBaseActivity));
		GetAlipayConfigResponse response = new GetAlipayConfigResponse(mTimestamp);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				finish();
				break;

			case R.id.ib_pay:
				doAlipay();
				break;
			}
		}
	};

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		case MSG_ALIPAY_RESULT:

			// A null result from the payment thread is ignored and leaves the screen as it is.
			if (msg.obj == null)
			{
				return;
			}
			/**
			 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
			 */
			String result = msg.obj.toString();
			// Takes the text after "resultStatus=", skipping that 13-character marker plus one
			// further character, up to "};memo="; the result string must contain both markers.
			String resultStatus = result.substring(result.indexOf("resultStatus=") + 14, result.indexOf("};memo="));

			// Only "9000" counts as an immediate success; any other status falls back to a
			// server-side check instead of being treated as a failure.
			if (resultStatus.equals("9000"))
			{
				 alipaySuccess();
			}
			else
			{
				checkPay();
			}
			
			break;
		}
	}
	
	private void checkPay(){
		// Queries by order ID and reuses the current mTimestamp so the reply matches this attempt.
		GetPayStateRequest request = new GetPayStateRequest(PayResultEntity.class, GlobalManager.getToken(mBaseActivity), mOnlinePay.getOrderId());
		GetPayStateResponse response = new GetPayStateResponse(mTimestamp);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	private void alipaySuccess(){
		//跳转支付结果页面
		Intent successIntent = new Intent(this, OnlinePaySuccessActivity.class);
		// The success screen reads the amount and order ID from this entry.
		successIntent.putExtra(OnlinePaySuccessActivity.EXTRA_ENTITY, mOnlinePay);
		startActivity(successIntent);
		
		//返回上一个页面，且返回RESULT_OK，携带当前缴费信息
		Intent backIntent = new Intent();
		backIntent.putExtra(OnlinePayDetailsActivity.EXTRA_ENTITY, mOnlinePay);
		// OnlinePayActivity removes the entry with this order ID when it receives RESULT_OK for
		// its pay request.
		setResult(RESULT_OK, backIntent);
		
		// Finishing after starting the success screen means leaving that screen skips this one.
		finish();
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetAlipayConfigResponse){
			GetAlipayConfigResponse resp = (GetAlipayConfigResponse) response;
			
			// A config reply from an earlier attempt is dropped without touching the loading view.
			if(resp.getTimestamp() != mTimestamp){
				return;
			}
			
			if(response.getTaskError() == AsyncTask.TaskError.NONE){
				AlipayEntity entity = (AlipayEntity) response.getBaseEntity();
				
				if(entity.getCode() == 0){
					//发起支付
					
					String remark = ((EditText)findViewById(R.id.et_pay_instruction)).getText().toString().trim();
					
					// 商户订单号订单标题﹝必填﹞ 订单描述﹝选填﹞
					final String orderInfo = AlipayManager.getNewOrderInfo(entity, mOnlinePay.getOrderId() + "", mOnlinePay.getTitle(), "｜" + remark, mOnlinePay.getPayAmount());
					
					// The SDK's pay call blocks, so it runs off the main thread; the result string
					// is handed back through mHandler to handleMessage.
					new Thread() {
						public void run() {
							AliPay alipay = new AliPay(OnlinePayDetailsActivity.this, mHandler);
							
							String result = alipay.pay(orderInfo);
							
							Message msg = new Message();
							msg.what = MSG_ALIPAY_RESULT;
							msg.obj = result;
							mHandler.sendMessage(msg);
						}
					}.start();
				}else{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}else{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			// The loading view is dismissed once the config reply is handled, while the SDK
			// payment may still be running.
			dismissLoadingView();
		}else if(response instanceof GetPayStateResponse){
			GetPayStateResponse resp = (GetPayStateResponse) response;
			
			if(resp.getTimestamp() != mTimestamp){
				return;
			}
			
			if(response.getTaskError() == AsyncTask.TaskError.NONE){
				PayResultEntity entity = (PayResultEntity) response.getBaseEntity();
				
				// Only a confirmed paid state completes the flow; an unpaid state or any error
				// leaves the screen open without a message.
				if(entity.getCode() == 0){
					//校验完成，判断是否支付成功
					if(entity.isPaySuccess()){
						alipaySuccess();
					}
				}
			}
		}
	}
}
