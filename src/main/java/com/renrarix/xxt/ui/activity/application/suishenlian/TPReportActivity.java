/*
 * Shows the overall report of one test paper and the list of classes that took it, and opens the
 * paper check screen. onCreate builds the views and the class-list adapter first, then sends the
 * class-list and overall-report requests. Both replies return through broadcastHttp, which fills
 * the summary fields or hands the class list to the adapter and to the GlobalManager cache that
 * TPDetailReportActivity also reads.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.ABGroupListEntity;
import com.renrarix.xxt.data.entity.TestPaperEntity;
import com.renrarix.xxt.data.entity.ssl.ReportEntity;
import com.renrarix.xxt.http.request.ssl.GetPaperClassRequest;
import com.renrarix.xxt.http.request.ssl.GetPaperReportRequest;
import com.renrarix.xxt.http.response.ssl.GetPaperClassResponse;
import com.renrarix.xxt.http.response.ssl.GetPaperReportResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SSLReportClassAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.SlidingDoorLayout;

import java.util.ArrayList;
import java.util.List;

public class TPReportActivity extends BaseActivity
{
	/**
	 * Key of the serialized paper extra; TPDetailReportActivity reads the paper under the same
	 * key.
	 */
	public static final String EXTRA_PAPER = "extra_paper";

	private TestPaperEntity					mTestPapers;
	/**
	 * Local copy of the last class list received; its size decides whether opening the side list
	 * fetches again.
	 */
	private List<ABGroupEntity>				mABGroupLists	= new ArrayList<>();
	private SSLReportClassAdapter			mSSLReportClassAdapter;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_ssl_tp_report );
		StatusBarUtil.setRootViewFitsSystemWindows( mBaseActivity, true );
		initDatas();
		// The adapter must exist before the requests go out, since the class-list reply calls
		// setABGroupLists on it.
		initViews();
		requestPaperClass();
		// 测试试卷报告
		requestPaperReport();
	}

	private void initDatas()
	{
		mTestPapers = (TestPaperEntity) getIntent().getSerializableExtra( EXTRA_PAPER );
	}

	private void initViews()
	{
		findViewById( R.id.btn_back ).setOnClickListener( mOnClickListener );
		findViewById( R.id.ib_select_class ).setOnClickListener( mOnClickListener );
		findViewById( R.id.bt_check_rep ).setOnClickListener( mOnClickListener );
		((TextView) findViewById( R.id.tv_paper_names )).setText( "[" + mTestPapers.getCourseName() + "]" + mTestPapers.getName() );
		((TextView) findViewById( R.id.tv_full_marks )).setText( getString( R.string.suishenlian_score, mTestPapers.getTotalScore() ) );
		SlidingDoorLayout sdl = findViewById( R.id.sdl );
		sdl.setMaxScrollDistance( getResources().getDimensionPixelSize( R.dimen.size150 ) );
		ListView lv = findViewById( R.id.lv );
		View view = mLayoutInflater.inflate( R.layout.item_ssl_listview_foot, null );
		view.setBackgroundResource( R.drawable.bg_ssl_rep_class_line );
		lv.addFooterView( view );
		mSSLReportClassAdapter = new SSLReportClassAdapter( mBaseActivity, mTestPapers, 0 );
		mSSLReportClassAdapter.setOnTPReportTypeListener( mOnTPReportTypeListener );
		lv.setAdapter( mSSLReportClassAdapter );
	}

	private void requestPaperReport()
	{
		showLoadingView();
		// Asks for the overall report type; the response object carries the same type and paper id
		// so broadcastHttp can discard replies meant for other report types or papers.
		GetPaperReportRequest request = new GetPaperReportRequest( ReportEntity.class, GlobalManager.getToken( mBaseActivity ), mTestPapers.getId(), GetPaperReportResponse.TYPE_T_OVERALL, 1, 0L );
		GetPaperReportResponse response = new GetPaperReportResponse( GetPaperReportResponse.TYPE_T_OVERALL, mTestPapers.getId() );
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void requestPaperClass()
	{
		// Same class-list request as in TPDetailReportActivity, narrowing the long paper id to
		// int; no loading view is shown for it.
		GetPaperClassRequest request = new GetPaperClassRequest( ABGroupListEntity.class, GlobalManager.getToken( mBaseActivity ), (int) mTestPapers.getId() );
		GetPaperClassResponse response = new GetPaperClassResponse();
		HttpManager.startRequest( mBaseActivity, request, response );
	}

	private void refreshViews( ReportEntity entity )
	{
		TextView tvTestTotalPeople = findViewById( R.id.tv_test_total_people );
		// Every figure is read from getOverAllReport(), so a reply with code 0 must carry that
		// section.
		tvTestTotalPeople.setText( getString( R.string.suishenlian_people, entity.getOverAllReport().getExamCount() ) );
		TextView tvAvgScore = findViewById( R.id.tv_avg_score );
		tvAvgScore.setText( getString( R.string.suishenlian_score, entity.getOverAllReport().getSysAgv() ) );
		TextView tvHighScore = findViewById( R.id.tv_high_score );
		tvHighScore.setText( getString( R.string.suishenlian_score, entity.getOverAllReport().getHighestScore() ) );
		TextView tvLowerYScore = findViewById( R.id.tv_Lower_score );
		tvLowerYScore.setText( getString( R.string.suishenlian_score, entity.getOverAllReport().getLowestScore() ) );
		TextView tvAvgScoreGoodSchool = findViewById( R.id.tv_avg_score_good_school );
		tvAvgScoreGoodSchool.setText( getString( R.string.suishenlian_score, entity.getOverAllReport().getESchAgv() ) );
	}
	
	@Override
	protected void broadcastHttp( HttpResponse response )
	{
		if( response instanceof GetPaperReportResponse )
		{
			GetPaperReportResponse paperReportResponse = (GetPaperReportResponse) response;
			// A non-matching report is dropped before dismissLoadingView, so the loading view
			// stays up until the matching reply arrives.
			if( paperReportResponse.getType() != GetPaperReportResponse.TYPE_T_OVERALL || paperReportResponse.getPaperId() != mTestPapers.getId() )
				return;
			if( response.getTaskError() == AsyncTask.TaskError.NONE )
			{
				ReportEntity entity = (ReportEntity) response.getBaseEntity();
				if( entity.getCode() == 0 )
				{
					refreshViews( entity );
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
					// The list is stored in both the local field and the shared cache, then shown
					// in the side list; on failure both stay unchanged and only a toast is shown.
					GlobalManager.setTClassInfo( mABGroupLists = entity.getABGroupEntity() );
					mSSLReportClassAdapter.setABGroupLists( mABGroupLists );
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
		}
	}

	private SSLReportClassAdapter.OnTPReportTypeListener	mOnTPReportTypeListener	= new SSLReportClassAdapter.OnTPReportTypeListener()
															{
																@Override
																public void OnTPReportType( int classId, String className )
																{
																	((SlidingDoorLayout) findViewById( R.id.sdl )).moveToRight();
																}
															};

	private View.OnClickListener			mOnClickListener		= new View.OnClickListener()
															{
																@Override
																public void onClick( View v )
																{
																	switch( v.getId() )
																	{
																		case R.id.bt_check_rep:
																			// The paper id and name go under literal keys, which
																			// must match the keys CheckPaperActivity reads.
																			Intent checkPaper = new Intent( mBaseActivity, CheckPaperActivity.class );
																			checkPaper.putExtra( "extra_paper_id", mTestPapers.getId() );
																			checkPaper.putExtra( "extra_name", mTestPapers.getName() );
																			mBaseActivity.startActivity( checkPaper );
																			break;
																		case R.id.btn_back:
																			finish();
																			break;
																		case R.id.ib_select_class:// 展开切换班级列表
																			// Checks the local list rather than the shared
																			// cache, so an empty list, whether from a failed or
																			// an empty fetch, triggers another request each time
																			// the side list is opened.
																			if( mABGroupLists.size() <= 0 )
																			{
																				requestPaperClass();
																			}
																			((SlidingDoorLayout) findViewById( R.id.sdl )).moveToLeft();
																			break;
																	}
																}
															};
}
