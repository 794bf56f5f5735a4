/*
 * Final step of an account activation flow. It reads a name and a password typed twice, checks
 * them, and sends an activation request built from the intent's person (org code and SN) and
 * mobile number. broadcastHttp gets the HTTP result and shows either a success dialog or a toast.
 * Finishing the activation and backing out both go through backToLogin, which sends the
 * activate-exit broadcast instead of closing the screen directly. The screen closes in
 * broadcastActivateExit: a success sends the person's org code, and backing out sends an empty
 * code.
 */
package com.renrarix.xxt.ui.activity.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.http.request.ActivateRequest;
import com.renrarix.xxt.http.response.ActivateResponse;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

/**
 * @ClassName: ActivateUser_4
 * @Description: 注册 & 激活流程—— 设置账号 & 完成页面
 * 
 */
public class ActivateUser_4 extends BaseActivity
{
	/**
	 * Intent key for the serialized PersonEntity. initDatas casts it without a null check and
	 * activate dereferences it, so callers must supply it.
	 */
	public static final String					EXTRA_STUDENT	= "extra_student";

	/**
	 * Intent key for the mobile number that is passed unchanged into the activation request.
	 */
	public static final String					EXTRA_MOBILE	= "extra_mobile";

	private PersonEntity						mPerson;		// 学生，会员数据

	private String								mPhone;

	private View.OnClickListener				mOnClickListener	= new View.OnClickListener()
																	{

																		@Override
																		public void onClick( View v )
																		{
																			// btn_back confirms leaving the whole flow, while
																			// btn_comeback only finishes this screen.
																			switch (v.getId( ))
																			{
																				case R.id.btn_back:
																				{
																					// Focusing the name field gives hideSoftInput a view
																					// to hide the keyboard from before the dialog
																					// appears.
																					EditText mEditText = findViewById( R.id.et_name );
																					mEditText.requestFocus( );
																					NormalUtil.hideSoftInput( mBaseActivity,
																					        mEditText );
																					showPromptDialog( );
																				}
																					break;

																				case R.id.btn_comeback:
																				{
																					finish( );
																				}
																					break;

																				case R.id.btn_complete:
																				{
																					activate( );
																				}
																					break;

																				default:
																					break;
																			}
																		}
																	};

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setContentView( R.layout.activity_activate_4 );

		initDatas( );
		initViews( );
	}

	private void initDatas( )
	{
		// Runs in onCreate before any click, so activate and showSuccessDialog can use mPerson and
		// mPhone.
		mPhone = getIntent( ).getStringExtra( EXTRA_MOBILE );

		mPerson = (PersonEntity) getIntent( ).getSerializableExtra( EXTRA_STUDENT );
	}

	private void initViews( )
	{
		View mView = findViewById( R.id.btn_back );
		mView.setOnClickListener( mOnClickListener );

		mView = findViewById( R.id.btn_comeback );
		mView.setOnClickListener( mOnClickListener );

		mView = findViewById( R.id.btn_complete );
		mView.setOnClickListener( mOnClickListener );
	}

	/**
	 * 激活账户
	 */
	private void activate( )
	{
		EditText mEditText = findViewById( R.id.et_name );
		String mName = mEditText.getText( ).toString( ).trim( );

		// 非空验证
		if (StringUtil.isEmpty( mName ))
		{
			NormalUtil.showToast( mBaseActivity, R.string.activate_name_hint );
			return;
		}

		// 是否为汉字
		if (StringUtil.isChinese( mName ))
		{
			NormalUtil.showToast( mBaseActivity, R.string.activate_name_error );
			return;
		}

		mEditText = findViewById( R.id.et_password );
		String mPasscode = mEditText.getText( ).toString( ).trim( );

		// 非空验证
		if (StringUtil.isEmpty( mPasscode ))
		{
			NormalUtil.showToast( mBaseActivity, R.string.activate_password_hint );
		}

		// 密码合法验证
		else if (!StringUtil.isPassWord( mPasscode ) || mPasscode.length( ) < 6)
		{
			NormalUtil.showToast( mBaseActivity, R.string.activate_password_easy );
		}

		// 密码是否为汉字
		else if (StringUtil.isChinese( mPasscode ))
		{
			NormalUtil.showToast( mBaseActivity, R.string.activate_password_ischinese );
		}
		else
		{
			EditText mPasscode2 = findViewById( R.id.et_password_again );
			String mSecondStr = mPasscode2.getText( ).toString( ).trim( );

			// 前后密码不一致
			if (!mSecondStr.equals( mPasscode ))
			{
				NormalUtil.showToast( mBaseActivity, R.string.activate_passcode_error );
				return;
			}
			else
			{
				// The loading view stays until broadcastHttp handles the matching
				// ActivateResponse.
				showLoadingView( );
				// BaseEntity.class is the response body type, and broadcastHttp reads the code and
				// errReason from it.
				ActivateRequest mRequest = new ActivateRequest( BaseEntity.class, mPerson.getOrgCode( ),
				        mPerson.getSN( ), mName, mPasscode, mPhone );

				ActivateResponse mResponse = new ActivateResponse( );

				HttpManager.startRequest( mBaseActivity, mRequest, mResponse );
			}
		}

	}

	@Override
	protected void broadcastHttp( HttpResponse httpResponse )
	{
		// 激活
		if (httpResponse instanceof ActivateResponse)
		{
			// A task error shows the task error message. Otherwise a code of 0 means success, and
			// any other code shows the server's errReason.
			if (httpResponse.getTaskError( ) == AsyncTask.TaskError.NONE)
			{
				// 激活成功，后跳转到登陆界面
				BaseEntity mBaseEntity = httpResponse.getBaseEntity( );

				if (mBaseEntity.getCode( ) == 0)
					// 弹出提示，激活成功
					showSuccessDialog( );
				else
					NormalUtil.showToast( mBaseActivity, mBaseEntity.getErrReason( ) );
			}
			else
			{
				NormalUtil.showToast( mBaseActivity, httpResponse.getTaskErrorMessage( ) );
			}

			// Runs for every ActivateResponse outcome, so the loading view is hidden after any
			// reply.
			dismissLoadingView( );
		}
	}

	/**
	 * 成功激活弹框
	 */
	private void showSuccessDialog( )
	{
		DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener( )
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// Sends the person's org code with the exit broadcast.
				backToLogin( mPerson.getOrgCode( ) );// 登录
			}
		};

		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder( this );
		mAlertDialog.setTitle( R.string.msg_alert_title );
		mAlertDialog.setMessage( R.string.activate_successed );

		mAlertDialog.setPositiveButton( R.string.confirm, mOnClickListener );

		mAlertDialog.create( ).show( );
	}

	/**
	 * 提示弹框，确认后退出整个激活流程
	 */
	private void showPromptDialog( )
	{
		DialogInterface.OnClickListener mOnClickListener2 = new DialogInterface.OnClickListener( )
		{

			@Override
			public void onClick( DialogInterface dialog, int which )
			{
				// 退出，跳转到登录界面
				backToLogin( "" );
			}
		};

		AlertDialog.Builder mAlertDialog = new AlertDialog.Builder( this );
		mAlertDialog.setTitle( R.string.msg_alert_title );
		mAlertDialog.setMessage( R.string.activate_exit );

		// Cancel has no listener, so the dialog just closes and the user stays on this screen.
		mAlertDialog.setNegativeButton( R.string.cancel, null );
		mAlertDialog.setPositiveButton( R.string.confirm, mOnClickListener2 );

		mAlertDialog.create( ).show( );
	}

	private void backToLogin( String code )
	{
		// The action name is built by BroadcastManager.getFullAction. This method only sends the
		// broadcast and does not finish the activity.
		Intent intent = new Intent( BroadcastManager.getFullAction( mBaseActivity, BroadcastManager.ACTION_ACTIVATE_EXIT ) );
		intent.putExtra( BroadcastManager.EXTRA_OBJECT, code );
		sendBroadcast( intent );
	}

	@Override
	protected void broadcastActivateExit( String code )
	{
		// The code is ignored here, and the screen just finishes.
		finish( );
	}
}
