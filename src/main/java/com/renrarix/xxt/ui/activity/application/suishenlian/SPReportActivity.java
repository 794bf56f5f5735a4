/*
 * Shows one test paper's question list in one of three modes chosen by the EXTRA_TYPE intent
 * extra. In TYPE_CHECK mode the list is built straight from the paper passed in, and a submit
 * button is offered. Submitting counts unanswered questions, asks for confirmation and sends the
 * answers; on success it opens a fresh TYPE_REPORT instance for the same paper id and finishes. In
 * the two report modes onCreate instead requests the report from the server, and broadcastHttp
 * builds the list from the reply. Back always hands the current paper back to the caller with
 * RESULT_OK.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.data.entity.ssl.ReportEntity;
import com.renrarix.xxt.http.request.ssl.GetPaperReportRequest;
import com.renrarix.xxt.http.request.ssl.SubmitPaperRequest;
import com.renrarix.xxt.http.response.ssl.GetPaperReportResponse;
import com.renrarix.xxt.http.response.ssl.SubmitPaperResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SSLReportAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.normal.TimeUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

public class SPReportActivity extends BaseActivity
{
	/**
	 * The mode decides three things: whether the submit button shows, whether a report is fetched,
	 * and which headers refreshViews adds.
	 */
	public static final int	TYPE_CHECK						= 0;	// 调阅
	public static final int	TYPE_REPORT						= 1;	// 测试报告
	public static final int	TYPE_T_REPORT					= 2;	// 测试报告(老师)

	/**
	 * Results carrying this request code replace mPaper in onActivityResult and are forwarded to
	 * the adapter.
	 */
	public static final int	REQUEST_CHECK					= 1;

	public static final String EXTRA_TYPE			= "extra_type";
	public static final String EXTRA_PAPER			= "extra_paper";
	public static final String EXTRA_QUESTIONS	= "extra_questions";
	public static final String EXTRA_USER_ID	= "extra_user_id";
	public static final String EXTRA_START_TIME	= "extra_start_time";
	public static final String EXTRA_NAME = "extra_name";
	/**
	 * Defaults to TYPE_REPORT when the starting intent has no EXTRA_TYPE.
	 */
	private int								mType;												// 进入该页面的类型
	private PaperDetailEntity	mPaper;															// 试卷
	/**
	 * Read from the literal key "extra_paper_id", which has no constant; the submit-success intent
	 * must use the same literal.
	 */
	private long							mPaperId;
	private long							mUserId;
	/**
	 * Epoch milliseconds of the start of the test; submitPaper derives both the formatted start
	 * time and the elapsed minutes from it.
	 */
	private long							mStartTime;
	private String							mName;
	private SSLReportAdapter	mSSLReportAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ssl_spreport);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initDatas();
		initViews();
		// Check mode needs no server data, so the list is built at once from mPaper.
		if(mType != TYPE_CHECK)
		{
			requestReport();
		}
		else
		{
			// Passing null is allowed because refreshViews only reads reportEntity when mType is
			// not TYPE_CHECK.
			refreshViews(null);
		}
	}

	/** 读取传入的数据 */
	private void initDatas()
	{
		mPaper = (PaperDetailEntity) getIntent().getSerializableExtra(EXTRA_PAPER);
		mType = getIntent().getIntExtra(EXTRA_TYPE, TYPE_REPORT);
		// Paper id, user id and start time all default to 0, and the name to null, when their
		// extras are missing.
		mPaperId = getIntent().getLongExtra("extra_paper_id", 0);
		mUserId = getIntent().getLongExtra(EXTRA_USER_ID,0);
		mStartTime = getIntent().getLongExtra(EXTRA_START_TIME,0);
		mName = getIntent().getStringExtra(EXTRA_NAME);
	}

	/** 初始化控件 */
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		View submitBtn = findViewById(R.id.btn_submit);
		// INVISIBLE rather than GONE keeps the button's space in the title bar in report modes.
		submitBtn.setVisibility(mType == TYPE_CHECK ? View.VISIBLE : View.INVISIBLE);
		submitBtn.setOnClickListener(mOnClickListener);

		// 标题
		TextView titleTV = findViewById(R.id.tv_title);
		// In report modes the title stays whatever the layout sets.
		if(mType == TYPE_CHECK)
		{
			titleTV.setText(R.string.suishenlian_check);
		}
	}

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
																					{

																						@Override
																						public void onClick(View v)
																						{
																							switch(v.getId())
																							{
																								case R.id.btn_back:
																									back();
																									break;
																								case R.id.btn_submit:
																									submit();
																									break;
																								default:
																									break;
																							}
																						}

																					};

	/** 提交试卷 */
	private void submit()
	{
		int missAnswerCount = 0;
		// Uses mPaper, which only the check mode relies on; for example 10 questions with 2 empty
		// answer logs gives a toast built with "2" and no dialog.
		for(QuestionEntity questionEntity : mPaper.getQuestions())
		{
			if(StringUtil.isEmpty(questionEntity.getAnswerLog()))
			{
				missAnswerCount++;
			}
		}

		if(missAnswerCount > 0)
		{
			String message = getString(R.string.suishenlian_submit_prompt2, missAnswerCount + "");
			NormalUtil.showToast(mBaseActivity, message);
		}
		else
		{
			showComfirmDialog();
		}
	}

	/** 显示确认框 */
	private void showComfirmDialog()
	{
		String message = getString(R.string.suishenlian_submit_prompt);
		// Only the positive button submits; the negative button has a null listener, so it just
		// closes the dialog.
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				submitPaper();
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, onClickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();
	}

	/** 交卷 */
	private void submitPaper()
	{
		String token = GlobalManager.getToken(mBaseActivity);
		String timeStr = TimeUtil.getFormatTimeByTimeMillis(mStartTime,"yyyy-MM-dd HH:mm");
		// Elapsed whole minutes, truncated: 150000 ms gives 150 s, which gives 2 min. Anything
		// under 60 s yields 0, and that or a negative value is raised to 1.
		long submitTime = ((System.currentTimeMillis() - mStartTime) / 1000 / 60);
		if(submitTime <= 0 )
		{
			submitTime = 1;
		}

		// The reply is parsed as a plain BaseEntity and handled in the SubmitPaperResponse branch
		// of broadcastHttp.
		SubmitPaperRequest request = new SubmitPaperRequest(BaseEntity.class, token, mPaperId,timeStr,submitTime, mPaper.getAllAnswer(), mPaper.getWrongAnswer(),mPaper.getTotalScore());
		SubmitPaperResponse broadcast = new SubmitPaperResponse();
		HttpManager.startRequest(mBaseActivity, request, broadcast);
	}

	/** 请求测试报告 */
	private void requestReport()
	{
		showLoadingView();
		String token = GlobalManager.getToken(mBaseActivity);
		// TYPE_REPORT sends 2 and every other non-check mode, such as TYPE_T_REPORT, sends 1.
		int type = mType == TYPE_REPORT ? 2 : 1;
		GetPaperReportRequest request = new GetPaperReportRequest(ReportEntity.class, token, mPaperId, 0, type,mUserId);
		// The reply is tagged with TYPE_S_ALL and the paper id so broadcastHttp can pick out its
		// own reply among shared broadcasts.
		GetPaperReportResponse broadcast = new GetPaperReportResponse(GetPaperReportResponse.TYPE_S_ALL, mPaperId);
		HttpManager.startRequest(mBaseActivity, request, broadcast);
	}

	@Override
	protected void broadcastHttp(HttpResponse httpResponse)
	{
		// 获取测试报告
		if(httpResponse instanceof GetPaperReportResponse)
		{
			GetPaperReportResponse broadcast = (GetPaperReportResponse) httpResponse;
			// Replies for another paper, or of the TYPE_T_OVERALL kind, are ignored, and the
			// loading view is left showing.
			if(mPaperId != broadcast.getPaperId())
			{
				return;
			}

			if(broadcast.getType() == GetPaperReportResponse.TYPE_T_OVERALL)
			{
				return;
			}

			// Success needs both no task error and code 0; either failure shows a toast, and all
			// three outcomes dismiss the loading view.
			if(httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ReportEntity reportEntity = (ReportEntity) httpResponse.getBaseEntity();
				if(reportEntity.getCode() == 0)
				{
					refreshViews(reportEntity);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, reportEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		// 提交
		else if(httpResponse instanceof SubmitPaperResponse)
		{
			BaseEntity entity = httpResponse.getBaseEntity();
			if(httpResponse.getTaskError() == AsyncTask.TaskError.NONE)
			{
				if(entity.getCode() == 0)
				{
					// The new instance gets no paper object or start time, so it loads its report
					// by paper id; RESULT_OK is set before finishing so the caller sees the
					// submission.
					Intent intent = new Intent(mBaseActivity, SPReportActivity.class);
					intent.putExtra("extra_paper_id", mPaperId);
					intent.putExtra(EXTRA_NAME, mName);
					intent.putExtra(EXTRA_USER_ID, mUserId);
					intent.putExtra(EXTRA_TYPE, TYPE_REPORT);
					startActivity(intent);
					setResult(RESULT_OK);
					finish();
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, httpResponse.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/** 刷新界面 */
	private void refreshViews(final ReportEntity reportEntity)
	{
		ListView lv = findViewById(R.id.lv);
		// 学生测试报告
		if(mType == TYPE_REPORT)
		{
			// Headers must be added before setAdapter runs. The order is: score head (student
			// report only), collapsible report text (any report mode), spacer (check mode only),
			// then the footer spacer.
			View head1 = mLayoutInflater.inflate(R.layout.item_ssl_s_report_head1, null);

			lv.addHeaderView(head1);
			// 平均成绩
			TextView avgSchoolScoreTV = head1.findViewById(R.id.tv_avg_score_school);
			// In report modes reportEntity and its overall report must be non-null here.
			avgSchoolScoreTV.setText(reportEntity.getOverAllReport().getSysAgv());
			// 优秀平均成绩
			TextView avgGoodSchoolScoreTV = head1.findViewById(R.id.tv_avg_score_good_school);
			avgGoodSchoolScoreTV.setText(reportEntity.getOverAllReport().getESchAgv());
			// 我的成绩
			TextView myScoreTV = head1.findViewById(R.id.tv_my_score);
			myScoreTV.setText(reportEntity.getOverAllReport().getScore());
		}
		// 非调阅页面
		if(mType != TYPE_CHECK)
		{
			View head2 = mLayoutInflater.inflate(R.layout.item_ssl_s_report_head2, null);
			final TextView reportTV = head2.findViewById(R.id.tv_report);
			// "<br/>" breaks become newlines, and the text starts hidden until the checkbox is
			// ticked.
			reportTV.setText(reportEntity.getOverAllReport().getReport().replace("<br/>", "\n"));
			reportTV.setVisibility(View.GONE);

			CheckBox expandCB = head2.findViewById(R.id.cb_expand);
			expandCB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{

				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					reportTV.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});
			lv.addHeaderView(head2);
		}

		// 调阅页面 头部留白
		if(mType == TYPE_CHECK)
		{
			View head3 = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
			lv.addHeaderView(head3);
		}

		// 尾部留白
		View footView = mLayoutInflater.inflate(R.layout.item_ssl_foot, null);
		lv.addFooterView(footView);

		// 设置适配器
		mSSLReportAdapter = new SSLReportAdapter(mBaseActivity, mType, mPaperId, mPaper,mName);

		// Check mode lists the local paper's questions with the user's own answers; report modes
		// list the questions returned by the server.
		if(mType == TYPE_CHECK)
		{
			mSSLReportAdapter.setQuestions(mPaper.getQuestions());
		}
		else
		{
			mSSLReportAdapter.setQuestions(reportEntity.getQuestions());
		}
		lv.setAdapter(mSSLReportAdapter);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled results are ignored; an OK result for REQUEST_CHECK must carry EXTRA_PAPER.
		if(resultCode != RESULT_OK)
		{
			return;
		}

		if(requestCode == REQUEST_CHECK)
		{
			mPaper = (PaperDetailEntity) data.getSerializableExtra(EXTRA_PAPER);
			// The adapter exists only after refreshViews has run, which in report modes happens
			// once the report reply arrives.
			mSSLReportAdapter.setPaper(mPaper);
		}
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	/**
	 * Always returns RESULT_OK with mPaper, including answers updated through REQUEST_CHECK; the
	 * system back key and btn_back both route here.
	 */
	private void back()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_PAPER, mPaper);
		setResult(RESULT_OK,intent);
		finish();
	}

}
