/*
 * Collects a booking request made of a teacher, a date, a start and end time and a note, and
 * submits it. The teacher comes back from AddressBookActivity through onActivityResult and is kept
 * in sends. Date and times are picked through DateTimePickDialogUtil, which is handed the TextView
 * each value belongs to. submitApply reads everything back from those views, checks the rules in a
 * fixed order and alerts on the first failure before sending AddApplyRequest. broadcastHttp closes
 * the screen when the server answers with code 0.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.http.request.accesscontrol.AddApplyRequest;
import com.renrarix.xxt.http.response.accesscontrol.AddApplyResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DateTimePickDialogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 教师预约Aciitivy
 * @ClassName ReserveTeacherActivity
 */
public class ReserveTeacherActivity extends BaseActivity
{
	/**
	 * Request code passed to startActivityForResult for the teacher picker and matched in
	 * onActivityResult.
	 */
	public static final int REQUEST_SELECT_USER = 1;  //选择老师
	
	/**
	 * Key under which the picker's result Intent must carry the chosen SendEntity, read back with
	 * getSerializableExtra.
	 */
	public static final String EXTRA_SENDS = "extra_sends";  //老师的数据集合
	
	//老师的数据
	private SendEntity sends;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ac_reserve_teacher);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_teacher).setOnClickListener(mOnClickListener); //开始选择老师
		findViewById(R.id.rl_date).setOnClickListener(mOnClickListener); //开始选日期
		findViewById(R.id.tv_start_time).setOnClickListener(mOnClickListener); //开始选时间
		findViewById(R.id.tv_end_time).setOnClickListener(mOnClickListener); //开始选时间
		findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) 
	{
		// A cancelled pick returns here and leaves any earlier selection in sends and the name
		// view untouched.
		if(resultCode != RESULT_OK){
			return;
		}

		switch(requestCode)
		{
	     case REQUEST_SELECT_USER:
	    	 
	    	 // sends and the name view are set together here; submitApply checks only the name
	    	 // text, so it relies on this pairing before calling sends.getSNs().
	    	 sends =(SendEntity)data.getSerializableExtra(EXTRA_SENDS);
	    	 TextView tv_teacher = findViewById(R.id.tv_teacher_name);
	    	 tv_teacher.setText(sends.getNames());
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back:
					finish();
					break;
					
				case R.id.btn_submit: //点击提交预约申请
					submitApply();
					break;
					
				case R.id.rl_date: //点击选择预约日期
					selectDate();
				    break;
				    
				case R.id.tv_start_time: //点击选择预约时间
					TextView tv_start_time =findViewById(R.id.tv_start_time);
					selectTime( tv_start_time);
					break;
					
				case R.id.tv_end_time: //点击选择预约时间
					TextView tv_end_time =findViewById(R.id.tv_end_time);
					selectTime(tv_end_time);
					break;
					
				case R.id.rl_teacher: //点击选择老师
					Intent intent = new Intent(mBaseActivity,AddressBookActivity.class);
					// The extra_type value opens the address book in teacher selection; its result
					// comes back under REQUEST_SELECT_USER.
					intent.putExtra("extra_type", AddressBookActivity.TYPE_AC_SELECT_TEACHER);
					startActivityForResult(intent, REQUEST_SELECT_USER);
					break;
					
				default:
					break;
			}
		}
	};
	
	//点击选择预约时间
		private void selectTime(TextView tv )
		{
			String time = "";
			 // With no time chosen yet, the picker opens at the current time in HH:mm, the same
			 // shape submitApply later parses by removing the colon.
			 if (tv.getText().toString().equals(""))  //如果为空，就以当前时间作为初始值
				{
					SimpleDateFormat sTimeS = new SimpleDateFormat("HH:mm");
					time = sTimeS.format(new Date());
				}
			 else
				{
					time =tv.getText().toString();
				}
		    DateTimePickDialogUtil timePickDialogUtil = new DateTimePickDialogUtil(this,time);
			timePickDialogUtil.dateTimePicKDialog(tv);
			
		}
    
	
	private void selectDate()
	{
		TextView tv_date = findViewById(R.id.tv_date);
		String date = "";
	
		// With no date chosen yet, the picker opens at today in yyyy-MM-dd; submitApply strips the
		// dashes before comparing.
		if (tv_date.getText().toString().equals(""))  //如果为空，就以当前日期作为初始值
		{
			SimpleDateFormat sTimeS = new SimpleDateFormat("yyyy-MM-dd");
			date = sTimeS.format(new Date());
		}
		else	
			date = tv_date.getText().toString();
		DateTimePickDialogUtil dateTimePickDialog = new DateTimePickDialogUtil(this,date);
		dateTimePickDialog.dateTimePicKDialog(tv_date);
	}
	
	
	private void submitApply()
	{
		String teacher =((TextView) findViewById(R.id.tv_teacher_name)).getText().toString().trim();
		if(StringUtil.isEmpty(teacher)) //没有选择老师
		{
			showNamePromptDialog();
			return;
		}
		TextView tv_date = findViewById(R.id.tv_date);
		// With dashes removed, yyyy-MM-dd dates compare as eight-digit integers in calendar order.
		// fromToday instead compares the raw text against TimeUtil.getDateOfToday().
		String date = tv_date.getText().toString().trim().replace("-", "");
		String today = TimeUtil.getDateOfToday().replace("-", "");
		boolean fromToday = TimeUtil.getDateOfToday().equals(tv_date.getText().toString().trim());
		 // The empty check must run before any parseInt, since parsing an empty string throws
		 // NumberFormatException.
		 if(StringUtil.isEmpty(date))  //没有选择日期
		 {
			 showDatePromptDialog(true);
			 return;
		 }
		 
		 if(Integer.parseInt(today)> Integer.parseInt(date)) //预约日期小于今天日期
		 {
			 showDatePromptDialog(false);
			 return;
		 }
		 
		 String startTime =((TextView) findViewById(R.id.tv_start_time)).getText().toString().trim();
		 String endTime =((TextView) findViewById(R.id.tv_end_time)).getText().toString().trim();
		
		 // Times become HHmm integers: a start of 09:30 is 930 and an end of 08:15 is 815, so 815
		 // < 930 fails. When the chosen date is today, a start before the current HHmm also fails.
		 // An end equal to the start passes.
		 if(StringUtil.isEmpty(startTime) || StringUtil.isEmpty(endTime))  //开始时间或者结束时间没有选择
		 {
			 showTimePromptDialog(true);
			 return;
		 }
		 else if((fromToday && Integer.parseInt(startTime.replace(":", ""))
				                <Integer.parseInt(TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(),"HHmm")))
				   ||Integer.parseInt(endTime.replace(":", "")) < Integer.parseInt(startTime.replace(":", "")))  //开始时间小于当前时间,或者结束时间小于开始时间
		 {
			 showTimePromptDialog(false);
			 return;
		 }
		 
		 String note = ((EditText)findViewById(R.id.et_reserve_note)).getText().toString().trim();
		 // The note is required too; it is the last check before sending.
		 if(StringUtil.isEmpty(note)) //备注为空
		 {
			 showNotePromptDialog();
			 return;
		 }
		 
		// The loading view shown here is dismissed in broadcastHttp whatever the outcome.
		showLoadingView();
		// The date is sent without dashes and the times as picked, with the colon.
		AddApplyRequest addApplyRequest = new AddApplyRequest(BaseEntity.class,GlobalManager.getToken(mBaseActivity),
				sends.getSNs(), date, startTime, endTime, note);
		
		AddApplyResponse addApplyResponse = new AddApplyResponse();
		HttpManager.startRequest(mBaseActivity, addApplyRequest,addApplyResponse);
	}
	
	
	private void showNamePromptDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.ac_apply_teacher_err);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * null_date true means no date was chosen; false means the date is before today.
	 */
	private void showDatePromptDialog(boolean null_date)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(null_date?R.string.ac_apply_date_empty:R.string.ac_apply_date_err);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	

	/*
	 * 时间选择错误提示
	 */
	private void showTimePromptDialog(boolean null_time)
	{
		
		String startTime =((TextView) findViewById(R.id.tv_start_time)).getText().toString().trim();
		String endTime =((TextView) findViewById(R.id.tv_end_time)).getText().toString().trim();
		TextView tv_date = findViewById(R.id.tv_date);
		boolean fromToday = TimeUtil.getDateOfToday().equals(tv_date.getText().toString().trim());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		// When null_time is false, the rules are checked again in the same order as submitApply,
		// so a start earlier than now on today is reported before an end earlier than the start.
		if(null_time)
		{
			builder.setMessage( R.string.ac_apply_time_empty);
		}
		else if(fromToday && Integer.parseInt(startTime.replace(":", ""))
                <Integer.parseInt(TimeUtil.getFormatTimeByTimeMillis(System.currentTimeMillis(),"HHmm")))
		{
			builder.setMessage( R.string.ac_apply_time_err2);
		}
		else if(Integer.parseInt(endTime.replace(":", "")) < Integer.parseInt(startTime.replace(":", "")))
		{
			builder.setMessage(R.string.ac_apply_time_err);
		}
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	
	}
	
	private void showNotePromptDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.ac_apply_note_err);
		builder.setPositiveButton(R.string.confirm, null);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof AddApplyResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = response.getBaseEntity();
				// Code 0 means the server accepted the application. Any other code shows its error
				// reason and keeps the form open for another try.
				if(entity.getCode() == 0)
				{
					finish();
					NormalUtil.showToast(mBaseActivity, R.string.ac_add_apply_successed);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// This is the counterpart of showLoadingView in submitApply and runs for every
			// AddApplyResponse, success or failure.
			dismissLoadingView();
		}
	}
}
