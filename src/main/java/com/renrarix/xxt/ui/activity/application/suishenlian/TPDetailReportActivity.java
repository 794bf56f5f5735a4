/*
 * Shows one class's results for a test paper in three tabs (class summary, per-student scores and
 * per-question results) and lets the user switch class from a side list. The paper, class name and
 * class id come from the launching intent. Each tab's data is fetched the first time its tab is
 * checked, and every reply comes back through broadcastHttp, which stores it in the matching field
 * and refreshes that tab. The fields double as the cache: a null mClassPaperEntity or an empty
 * list means not loaded, so picking another class clears them and reloads only the tab on screen.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ABGroupListEntity;
import com.renrarix.xxt.data.entity.TestPaperEntity;
import com.renrarix.xxt.data.entity.ssl.ClassPaperEntity;
import com.renrarix.xxt.data.entity.ssl.PaperStuEntity;
import com.renrarix.xxt.data.entity.ssl.PaperStuListEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionPaperListEntity;
import com.renrarix.xxt.http.request.ssl.GetClassPaperReportRequest;
import com.renrarix.xxt.http.request.ssl.GetPaperClassRequest;
import com.renrarix.xxt.http.request.ssl.GetQuestionPaperReportRequest;
import com.renrarix.xxt.http.request.ssl.GetStudentPaperRequest;
import com.renrarix.xxt.http.response.ssl.GetClassPaperReportResponse;
import com.renrarix.xxt.http.response.ssl.GetPaperClassResponse;
import com.renrarix.xxt.http.response.ssl.GetQuestionPaperReportResponse;
import com.renrarix.xxt.http.response.ssl.GetStudentPaperResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SSLReportClassAdapter;
import com.renrarix.xxt.ui.adapter.SSLTPQueReportAdapter;
import com.renrarix.xxt.ui.adapter.SSLTPStuReportAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.SlidingDoorLayout;

import java.util.ArrayList;
import java.util.List;

public class TPDetailReportActivity extends BaseActivity
{
	/**
	 * Intent extra keys read by initDatas; the paper itself is read under
	 * TPReportActivity.EXTRA_PAPER, so both screens share that key.
	 */
	public static final String EXTRA_CLASS_NAME	= "extra_class_name";
	public static final String EXTRA_CLASS_ID	= "extra_class_id";

	/**
	 * Panel selectors for setTypeContentView; the values must stay distinct, since each panel is
	 * shown only when its constant equals the argument.
	 */
	public static final int	TYPE_REPORT_CLASS		= 0;
	public static final int	TYPE_REPORT_STU			= 1;
	public static final int	TYPE_REPORT_QUESTION	= 2;

	private TestPaperEntity					mTestPapers;
	private String							mClassName;
	private int								mClassId;
	/**
	 * Null until the class report arrives; the class-tab handler requests the report whenever this
	 * is null, so setting it to null forces a reload.
	 */
	private ClassPaperEntity				mClassPaperEntity;
	/**
	 * Replaced wholesale by broadcastHttp with the server's list; emptiness is what the student
	 * tab tests to decide whether to request again, and mQuestions plays the same role for the
	 * question tab.
	 */
	private List<PaperStuEntity>			mStuPapers	= new ArrayList<>();
	private List<QuestionEntity>			mQuestions	= new ArrayList<>();
	private SSLReportClassAdapter			mSSLReportClassAdapter;
	private SSLTPStuReportAdapter			mSSLTPStuReportAdapter;
	private SSLTPQueReportAdapter			mSSLTPQueReportAdapter;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ssl_tpdetail_report );
		StatusBarUtil.setRootViewFitsSystemWindows( mBaseActivity, true );
		// Extras must be read before initViews, which dereferences mTestPapers for its headers and
		// adapters.
		initDatas();
		initViews();
		refreshTitle();
	}

	private void initDatas()
	{
		mTestPapers = (TestPaperEntity) getIntent().getSerializableExtra( TPReportActivity.EXTRA_PAPER );
		mClassName = getIntent().getStringExtra( EXTRA_CLASS_NAME );
		// Defaults to 0 when the extra is absent, and that value is then sent as the class id in
		// every report request.
		mClassId = getIntent().getIntExtra( EXTRA_CLASS_ID, 0 );
	}

	private void initViews()
	{
		findViewById( R.id.btn_back ).setOnClickListener( mOnClickListener );
		findViewById( R.id.ib_select_class ).setOnClickListener( mOnClickListener );
		findViewById( R.id.rl_content ).setOnClickListener( mOnClickListener );
		// The radio-group listener is attached before the class tab is checked, so that check goes
		// through the listener, which requests the class report and shows the class panel.
		findViewById( R.id.ib_select_class ).setOnClickListener( mOnClickListener );
		((RadioGroup) findViewById( R.id.rg )).setOnCheckedChangeListener( mOnCheckedChangeListener );
		((RadioButton) findViewById( R.id.rb_class_report )).setChecked( true );
		SlidingDoorLayout sdl = findViewById( R.id.sdl );
		sdl.setMaxScrollDistance( getResources().getDimensionPixelSize( R.dimen.size150 ) );
		ListView lvClass = findViewById( R.id.lv_class );
		View view = mLayoutInflater.inflate( R.layout.item_ssl_listview_foot, null );
		view.setBackgroundResource( R.drawable.bg_ssl_rep_class_line );
		lvClass.addFooterView( view );
		// The class side list uses the shared adapter with 1 as its last argument
		// (TPReportActivity passes 0), and starts from the class list cached in GlobalManager,
		// which stays empty until a class-list reply fills it.
		lvClass.setAdapter( mSSLReportClassAdapter = new SSLReportClassAdapter( mBaseActivity, mTestPapers, 1 ) );
		mSSLReportClassAdapter.setOnTPReportTypeListener( mOnTPReportTypeListener );
		mSSLReportClassAdapter.setABGroupLists( GlobalManager.getTClassInfo() );
		// The student and question lists each get their own inflated header, since one view
		// already attached to a parent cannot be added to a second list; both show the paper as
		// "[course]name".
		View stuHead = mLayoutInflater.inflate( R.layout.item_ssl_course_head, null );
		TextView tv = stuHead.findViewById( R.id.tv_paper_names );
		tv.setText( "[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName() );
		View queHead = mLayoutInflater.inflate( R.layout.item_ssl_course_head, null );
		tv = queHead.findViewById( R.id.tv_paper_names );
		tv.setText( "[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName() );
		ListView lvStu = findViewById( R.id.lv_stu );
		lvStu.addHeaderView( stuHead );
		lvStu.setAdapter( mSSLTPStuReportAdapter = new SSLTPStuReportAdapter( mBaseActivity, mTestPapers.getId() ) );
		ListView lvQue = findViewById( R.id.lv_que );
		lvQue.addHeaderView( queHead );
		lvQue.setAdapter( mSSLTPQueReportAdapter = new SSLTPQueReportAdapter( mBaseActivity, mTestPapers.getId() ) );
	}

	private void refreshTitle()
	{
		TextView tvName = findViewById( R.id.tv_name );
		tvName.setText( mClassName );
	}

	private void requestPaperClass()
	{
		// Fetches the classes that took this paper, narrowing the long paper id to int. No loading
		// view is shown, and the reply only refreshes the side list.
		GetPaperClassRequest request = new GetPaperClassRequest( ABGroupListEntity.class, GlobalManager.getToken( mBaseActivity ), (int) mTestPapers.getId() );
		GetPaperClassResponse response = new GetPaperClassResponse();
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void requestClassReport()
	{
		// Each of the three report requests shows the loading view, and broadcastHttp dismisses it
		// in the matching branch on success, server error and transport error alike.
		showLoadingView();
		GetClassPaperReportRequest request = new GetClassPaperReportRequest( ClassPaperEntity.class, GlobalManager.getToken( mBaseActivity ), mTestPapers.getId(), mClassId );
		GetClassPaperReportResponse response = new GetClassPaperReportResponse();
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void requestStudentReport()
	{
		showLoadingView();
		GetStudentPaperRequest request = new GetStudentPaperRequest( PaperStuListEntity.class, GlobalManager.getToken( mBaseActivity ), mTestPapers.getId(), mClassId );
		GetStudentPaperResponse response = new GetStudentPaperResponse();
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void requestQuestionReport()
	{
		showLoadingView();
		GetQuestionPaperReportRequest request = new GetQuestionPaperReportRequest( QuestionPaperListEntity.class, GlobalManager.getToken( mBaseActivity ), mTestPapers.getId(), mClassId );
		GetQuestionPaperReportResponse response = new GetQuestionPaperReportResponse();
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void clearData()
	{
		mStuPapers.clear();
		mQuestions.clear();
		// An empty entity rather than null, so refreshClassViews can run right after a class
		// change; the class-pick handler then sets the field to null itself to mark it unloaded.
		mClassPaperEntity = new ClassPaperEntity();
	}

	private void refreshClassViews()
	{
		TextView tvPaperNames = findViewById( R.id.tv_paper_names );
		// Reads every figure from mClassPaperEntity, so it must not be null here; after clearData
		// it shows whatever an empty entity returns.
		tvPaperNames.setText( "[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName() );
		TextView tvTestTotalPeople = findViewById( R.id.tv_test_total_people );
		tvTestTotalPeople.setText( getString( R.string.suishenlian_people, mClassPaperEntity.getExamCount() ) );
		TextView tvAvgScore = findViewById( R.id.tv_avg_score );
		tvAvgScore.setText( getString( R.string.suishenlian_score, mClassPaperEntity.getAverage() ) );
		TextView tvHighScore = findViewById( R.id.tv_high_score );
		tvHighScore.setText( getString( R.string.suishenlian_score, mClassPaperEntity.getHighestScore() ) );
		TextView tvLowerYScore = findViewById( R.id.tv_Lower_score );
		tvLowerYScore.setText( getString( R.string.suishenlian_score, mClassPaperEntity.getLowestScore() ) );
		TextView tvAvgScoreSchool = findViewById( R.id.tv_avg_score_school );
		tvAvgScoreSchool.setText( getString( R.string.suishenlian_score, mClassPaperEntity.getSchoolAvg() ) );
		TextView tvAvgScoreGoodSchool = findViewById( R.id.tv_avg_score_good_school );
		tvAvgScoreGoodSchool.setText( getString( R.string.suishenlian_score, mClassPaperEntity.getExampleSchool() ) );
	}

	private void refreshStuViews()
	{
		// List visibility is set before the adapter gets its data; the list is hidden while no
		// papers are loaded.
		refreshStuListView();
		mSSLTPStuReportAdapter.setStuPapers( mStuPapers, mTestPapers.getName() );
	}

	private void refreshQuestionViews()
	{
		refreshQuestionListView();
		mSSLTPQueReportAdapter.setQuestions( mQuestions, mTestPapers.getName() );
	}

	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		if( response instanceof GetClassPaperReportResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				ClassPaperEntity entity = (ClassPaperEntity) response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					mClassPaperEntity = entity;
					refreshClassViews();
				}
				else
				{
					NormalUtil.showToast( mBaseActivity, entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity, response.getTaskErrorMessage() );
			}
			dismissLoadingView();
			return;
		}
		if( response instanceof GetStudentPaperResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				PaperStuListEntity entity = (PaperStuListEntity) response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					// The empty placeholder is shown only here, after a successful reply. An empty
					// result leaves mStuPapers empty, so checking this tab again sends a fresh
					// request.
					mStuPapers = entity.getStuPapers();
					refreshStuViews();
					findViewById( R.id.rl_stu_empty ).setVisibility( mStuPapers.isEmpty() ? View.VISIBLE : View.INVISIBLE );
				}
				else
				{
					NormalUtil.showToast( mBaseActivity, entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity, response.getTaskErrorMessage() );
			}
			dismissLoadingView();
			return;
		}
		if( response instanceof GetQuestionPaperReportResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				QuestionPaperListEntity entity = (QuestionPaperListEntity) response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					mQuestions = entity.getQuestions();
					refreshQuestionViews();
					findViewById( R.id.rl_que_empty ).setVisibility( mQuestions.isEmpty() ? View.VISIBLE : View.INVISIBLE );
				}
				else
				{
					NormalUtil.showToast( mBaseActivity, entity.getErrReason() );
				}
			}
			else
			{
				NormalUtil.showToast( mBaseActivity, response.getTaskErrorMessage() );
			}
			dismissLoadingView();
			return;
		}
		if( response instanceof GetPaperClassResponse )
		{
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				ABGroupListEntity entity = (ABGroupListEntity) response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					// The reply goes into the shared GlobalManager cache first and the adapter
					// reads it back from there; failures are silent and dismiss nothing, because
					// requestPaperClass never showed a loading view.
					GlobalManager.setTClassInfo( entity.getABGroupEntity() );
					mSSLReportClassAdapter.setABGroupLists( GlobalManager.getTClassInfo() );
				}
			}
			return;
		}
	}

	/**
	 * Switching tabs requests that tab's data only when its field still marks it unloaded, then
	 * shows its panel; data already loaded is shown as is.
	 */
	private RadioGroup.OnCheckedChangeListener		mOnCheckedChangeListener	= new RadioGroup.OnCheckedChangeListener()
																	{
																		@Override
																		public void onCheckedChanged( RadioGroup group, int checkedId )
																		{
																			switch( checkedId )
																			{
																				case R.id.rb_class_report:
																					if( mClassPaperEntity == null )
																					{
																						requestClassReport();
																					}
																					setTypeContentView( TYPE_REPORT_CLASS );
																					break;
																				case R.id.rb_stu_report:
																					if( mStuPapers.isEmpty() )
																					{
																						requestStudentReport();
																					}
																					setTypeContentView( TYPE_REPORT_STU );
																					refreshStuListView();
																					// Hidden on every switch so a stale placeholder
																					// never shows; broadcastHttp decides again once a
																					// student reply arrives.
																					findViewById( R.id.rl_stu_empty ).setVisibility( View.INVISIBLE );
																					break;
																				case R.id.rb_question_report:
																					if( mQuestions.isEmpty() )
																					{
																						requestQuestionReport();
																					}
																					setTypeContentView( TYPE_REPORT_QUESTION );
																					refreshQuestionListView();
																					findViewById( R.id.rl_que_empty ).setVisibility( View.INVISIBLE );
																					break;
																			}
																		}
																	};

	/**
	 * Called when a class is picked in the side list: it slides the layout back, makes the picked
	 * class current, wipes all cached reports and reloads only the report of the checked tab.
	 */
	private SSLReportClassAdapter.OnTPReportTypeListener		mOnTPReportTypeListener		= new SSLReportClassAdapter.OnTPReportTypeListener()
																	{
																		@Override
																		public void OnTPReportType( int classId, String className )
																		{
																			((SlidingDoorLayout) findViewById( R.id.sdl )).moveToRight();
																			mClassId = classId;
																			mClassName = className;
																			refreshTitle();
																			clearData();
																			RadioGroup rg = findViewById( R.id.rg );
																			int index = 0;
																			// Finds the position of the checked radio button,
																			// assuming every child of rg is a RadioButton; index
																			// stays 0 if none is checked, which reloads the
																			// class report.
																			for( int i = 0; i < rg.getChildCount(); i++ )
																			{
																				RadioButton rb = (RadioButton) rg.getChildAt( i );
																				if( rb.isChecked() )
																				{
																					index = i;
																					break;
																				}
																			}
																			if( index == 0 )
																			{
																				refreshClassViews();
																				mClassPaperEntity = null;
																				requestClassReport();
																			}
																			else if( index == 1 )
																			{
																				// Refreshing with the cleared list hides the
																				// previous class's students and hands the adapter an
																				// empty list until the new reply returns.
																				refreshStuViews();
																				// the class report is reloaded when its tab is shown again
																				mClassPaperEntity = null;
																				requestStudentReport();
																			}
																			else
																			{
																				// The other two tabs were emptied by clearData, so
																				// their own checks reload them for the new class
																				// when they are next shown.
																				refreshQuestionViews();
																				mClassPaperEntity = null;
																				requestQuestionReport();
																			}
																		}
																	};

	/**
	 * rl_content is also routed here but matches no case, so its clicks take no action.
	 */
	private View.OnClickListener				mOnClickListener			= new View.OnClickListener()
																	{
																		@Override
																		public void onClick( View v )
																		{
																			switch( v.getId() )
																			{
																				case R.id.btn_back:
																					finish();
																					break;

																				case R.id.ib_select_class:
																					// Fetches the class list only when the shared cache
																					// is empty, then moves the sliding layout left, the
																					// opposite way from the class-pick handler.
																					if( GlobalManager.getTClassInfo().size() <= 0 )
																						requestPaperClass();
																					((SlidingDoorLayout) findViewById( R.id.sdl )).moveToLeft();
																					break;
																			}
																		}
																	};

	private void setTypeContentView( int type )
	{
		// For a known type exactly one panel is visible; the others become INVISIBLE, which keeps
		// their layout space. An unknown type hides all three.
		findViewById( R.id.sv ).setVisibility( ((type == TYPE_REPORT_CLASS) ? View.VISIBLE : View.INVISIBLE) );
		findViewById( R.id.rl_stu ).setVisibility( ((type == TYPE_REPORT_STU) ? View.VISIBLE : View.INVISIBLE) );
		findViewById( R.id.rl_que ).setVisibility( ((type == TYPE_REPORT_QUESTION) ? View.VISIBLE : View.INVISIBLE) );
	}

	private void refreshStuListView()
	{
		// Hidden whenever nothing is loaded, including while the first request is pending, which
		// hides the paper header too.
		findViewById( R.id.lv_stu ).setVisibility( ((!mStuPapers.isEmpty()) ? View.VISIBLE : View.INVISIBLE) );
	}

	private void refreshQuestionListView()
	{
		// Same rule as the student list, keyed on mQuestions.
		findViewById( R.id.lv_que ).setVisibility( ((!mQuestions.isEmpty()) ? View.VISIBLE : View.INVISIBLE) );
	}
}
