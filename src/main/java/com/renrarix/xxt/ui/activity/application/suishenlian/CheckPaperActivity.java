/*
 * Shows one paper's questions one per page in a ViewPager and lets non-teacher accounts save the
 * question on screen. onCreate reads the paper id, a 1-based start index and a name from the
 * intent, wires the buttons, and draws an empty header. It then requests the questions.
 * broadcastHttp stores the reply, builds a fresh adapter and jumps to the stored index. mIndex is
 * 1-based and is shared by the page listener, the arrow buttons and refreshPage, so the ViewPager
 * item is always mIndex - 1.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.http.request.ssl.GetPaperQuestionRequest;
import com.renrarix.xxt.http.request.ssl.SetEFQuestionRequest;
import com.renrarix.xxt.http.response.ssl.GetPaperQuestionResponse;
import com.renrarix.xxt.http.response.ssl.SetEFQuestionResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.adapter.SSLCheckPaperAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class CheckPaperActivity extends BaseActivity
{
	/**
	 * Passed as the mode argument to SSLCheckPaperAdapter.setQuestions when the pages are built.
	 */
	public static final int		TYPE_CHECH_PAPER		= 5;
	
	public static final String	EXTRA_PAPER_ID			= "extra_paper_id";
	public static final String	EXTRA_PAPER_INDEX		= "extra_paper_index";
	public static final String	EXTRA_NAME				= "extra_name";
	
	private long				mPaperId;
	/**
	 * 1-based position of the question on screen. The intent default is 1, and moveViewPager
	 * receives mIndex - 1.
	 */
	private int					mIndex;
	private String				mName;
	
	/**
	 * Stays empty until the question request succeeds. refreshPage reads its size to set the
	 * title, the save button and the arrows.
	 */
	private List<QuestionEntity>	mQuestions	= new ArrayList<QuestionEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ssl_check_paper);
		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
		
		initDatas();
		initViews();
		
		// Runs before any data arrives, so the title reads "0/0", save is disabled and the next
		// arrow is hidden.
		refreshPage();
		requestPaperQuestions();
	}

	private void initDatas()
	{
		mPaperId	= getIntent().getLongExtra(EXTRA_PAPER_ID, 0);
		mIndex		= getIntent().getIntExtra(EXTRA_PAPER_INDEX, 1);
		mName		= getIntent().getStringExtra(EXTRA_NAME);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_pre).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_next).setOnClickListener(mOnClickListener);
		
		// saving is only offered to non-teacher accounts
		View btnSave = findViewById(R.id.btn_save);
		if(!XxtUtil.isTeacherAccount(mBaseActivity))
		{
			btnSave.setVisibility(View.VISIBLE);
			btnSave.setOnClickListener(mOnClickListener);
		}
		
		((ViewPager)findViewById(R.id.vp)).setOnPageChangeListener(mOnPageChangeListener);
	}

	private ViewPager.OnPageChangeListener	mOnPageChangeListener	= new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int index)
		{
			// ViewPager positions are 0-based, so 1 is added. For example, swiping to position 2
			// shows "3/n".
			mIndex = index + 1;
			refreshPage();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{}
	};

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch(id)
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}
				case R.id.ib_pre:
				{
					prePage();
					break;
				}
				case R.id.ib_next:
				{
					nextPage();
					break;
				}
				case R.id.btn_save:
				{
					requestSavePaper();
					break;
				}
			}
		}
	};
	
	private void requestPaperQuestions()
	{
		showLoadingView();
		
		GetPaperQuestionRequest getPaperQuestionRequest = new GetPaperQuestionRequest(PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity), mPaperId);
		GetPaperQuestionResponse getPaperQuestionResponse=new GetPaperQuestionResponse();
		HttpManager.startRequest(mBaseActivity, getPaperQuestionRequest, getPaperQuestionResponse);
	}

	private void requestSavePaper()
	{
		// mIndex - 1 turns the 1-based position into a list index, so the question on screen is
		// the one saved. refreshPage disables the button while the list is empty.
		SetEFQuestionRequest setEFQuestionRequest=new SetEFQuestionRequest(PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity), mPaperId, mQuestions.get(mIndex - 1).getQuestionId());
		SetEFQuestionResponse setEFQuestionResponse=new SetEFQuestionResponse();
		HttpManager.startRequest(mBaseActivity, setEFQuestionRequest, setEFQuestionResponse);
	}
	
	/**
	 * Updates the header only and leaves the pages alone. The title shows "index/total", or "0/0"
	 * with no questions. The previous arrow shows above index 1, and the next arrow shows below
	 * the question count.
	 */
	private void refreshPage()
	{
		findViewById(R.id.btn_save).setEnabled(mQuestions.size() != 0);
		
		((TextView) findViewById(R.id.tv_title)).setText((mQuestions.size() <= 0 ? 0 : mIndex) + "/" + mQuestions.size());

		findViewById(R.id.ib_pre).setVisibility(mIndex > 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.ib_next).setVisibility(mIndex < mQuestions.size() ? View.VISIBLE : View.INVISIBLE);
	}

	private void refreshPageContent()
	{
		ViewPager vp = findViewById(R.id.vp);
		SSLCheckPaperAdapter adapter = new SSLCheckPaperAdapter(mBaseActivity);
		adapter.setQuestions(mQuestions, mName, TYPE_CHECH_PAPER);
		vp.setAdapter(adapter);
	}

	private void moveViewPager(int index, boolean smoothScroll)
	{
		ViewPager vp = findViewById(R.id.vp);
		vp.setCurrentItem(index, smoothScroll);
	}

	private void prePage()
	{
		// Already on the first question, so there is nothing to do.
		if(mIndex <= 1)
		{
			return;
		}
		mIndex--;
		
		refreshPage();
		// setCurrentItem also fires onPageSelected when the item changes. That call sets mIndex to
		// the same value and refreshes again.
		moveViewPager(mIndex - 1, true);
	}

	private void nextPage()
	{
		// Stops at the last question. With an empty list, 1 >= 0 also returns here.
		if(mIndex >= mQuestions.size())
		{
			return;
		}
		mIndex++;
		
		refreshPage();
		moveViewPager(mIndex - 1, true);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetPaperQuestionResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				// The cast holds because the request was built with PaperDetailEntity.class. A
				// code of 0 means success, and anything else shows the server's reason.
				PaperDetailEntity paperDetailEntity = (PaperDetailEntity) response.getBaseEntity();
				if(paperDetailEntity.getCode() == 0)
				{
					// The list is replaced, not merged. refreshPageContent then builds a new
					// adapter over it.
					mQuestions = paperDetailEntity.getQuestions();
					refreshPage();
					refreshPageContent();
					// Jumps without animation to the index from the intent. For example, an index
					// of 3 shows item 2.
					moveViewPager(mIndex - 1, false);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, paperDetailEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Runs on success, server error and task error alike, so the loading view never stays
			// up.
			dismissLoadingView();
		}
		else if(response instanceof SetEFQuestionResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PaperDetailEntity paperDetailEntity = (PaperDetailEntity) response.getBaseEntity();
				if(paperDetailEntity.getCode() == 0)
				{
					NormalUtil.showToast(mBaseActivity, R.string.suishenlian_collection_success);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, paperDetailEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}
}
