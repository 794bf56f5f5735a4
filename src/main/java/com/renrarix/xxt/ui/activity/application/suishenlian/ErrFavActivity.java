/*
 * Pages through one course's collected or wrong questions, loading them in batches of 10 and
 * deleting the question on screen. mQuestions grows as batches are appended, and mIndex is a
 * 1-based position in it. mTotalPage is the loaded count plus the server's reported total, so it
 * can exceed what is loaded. Fetch and delete each set a busy flag that broadcastHttp clears, and
 * replies tagged with another type are ignored. The next arrow, or an over-scroll past the last
 * loaded question, fetches the next batch.
 */
package com.renrarix.xxt.ui.activity.application.suishenlian;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ssl.PaperDetailEntity;
import com.renrarix.xxt.data.entity.ssl.QuestionEntity;
import com.renrarix.xxt.http.request.ssl.DelEFQuestionRequest;
import com.renrarix.xxt.http.request.ssl.GetEFQuestionRequest;
import com.renrarix.xxt.http.response.ssl.DelEFQuestionResponse;
import com.renrarix.xxt.http.response.ssl.GetEFQuestionResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.SSLCheckPaperAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ErrFavActivity extends BaseActivity
{
	/**
	 * requestGetEFQuestion sends server type 2 for collections and 1 for errors.
	 */
	public static final int		TYPE_COLLECTS	= 0;
	public static final int		TYPE_ERRS		= 1;
	
	public static final String	EXTRA_TYPE			= "extra_type";
	public static final String	EXTRA_COURSE_ID		= "extra_course_id";
	
	private ViewPager				mViewPager;
	private SSLCheckPaperAdapter	mAdapter;
	private int						mType;
	private int 					mIndex		= 1;
	/**
	 * Bounds nextPage and the next arrow, and is shown as the denominator of the title.
	 */
	private int						mTotalPage 	= 0;
	
	/**
	 * Handed to each GetEFQuestionResponse and replaced by every successful reply.
	 */
	private PaperDetailEntity	mPaper		= new PaperDetailEntity();
	private List<QuestionEntity> mQuestions = new ArrayList<QuestionEntity>();
	private long				mCourseID;
	
	/**
	 * Blocks a second fetch until broadcastHttp handles the reply.
	 */
	private boolean 			mGettingQue;
	private boolean 			mDeling;
	
	/**
	 * Holds the EF id sent by the last delete. If the list is empty, requestDelPage reuses the
	 * previous value, which starts at 0.
	 */
	private long 				mEFId; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ssl_errfav);
		StatusBarUtil.setRootViewFitsSystemWindows(mBaseActivity, true);
		initDatas();
		initViews();
		// An offset of 0 leaves mIndex unchanged when the first batch arrives.
		requestGetEFQuestion(0);
	}
	
	private void initDatas()
	{
		mType 		= getIntent().getIntExtra(EXTRA_TYPE, TYPE_COLLECTS);
		mCourseID 	= getIntent().getLongExtra(EXTRA_COURSE_ID, 0);
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_delete).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_pre).setOnClickListener(mOnClickListener);
		findViewById(R.id.ib_next).setOnClickListener(mOnClickListener);
		
		mViewPager = findViewById(R.id.vp);
		mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(mOnPageChangeListener);
		
		((TextView)findViewById(R.id.tv_empty)).setText(mType == TYPE_COLLECTS ? R.string.suishenlian_collections_empty : R.string.suishenlian_err_empty);
		findViewById(R.id.iv_empty).setBackgroundResource(mType == TYPE_COLLECTS ? R.drawable.ic_ssl_collections_empty : R.drawable.ic_ssl_err_empty);
	}

	/**
	 * mStart is true while the pager is dragging or settling. mPositionOffset keeps the last
	 * non-zero scroll offset, so 0 means the page never moved.
	 */
	private boolean mStart = false;
	private float 	mPositionOffset 	= 0.0f;
	
	private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener()
	{
		@Override
		public void onPageSelected(int index)
		{
			mIndex = index + 1;
			refreshPage();
		}
		
		@Override
		public void onPageScrollStateChanged(int state)
		{
			mStart	= (state != ViewPager.SCROLL_STATE_IDLE);
			
			if(!mStart)
			{
				// an over-scroll at either edge without movement turns the page
				if(mPositionOffset == 0.0f)
				{
					if(mViewPager.getCurrentItem() <= 0)
					{
						// prePage returns when mIndex <= 1, so this only acts if mIndex is ahead
						// of the pager.
						prePage();
					}
					
					if(mViewPager.getCurrentItem() >= mAdapter.getCount() - 1)
					{
						// For example, with 10 loaded, a total of 25 and mIndex 10, nextPage sees
						// 10 >= 10 and fetches the next batch. Both edge checks run, so a single
						// page can trigger both.
						nextPage();
					}
				}
				
				// Resets the offset so the next gesture starts from zero.
				mPositionOffset = 0.0f;
			}
		}
		
		@Override
		public void onPageScrolled(int index, float x, int y)
		{
			if(mStart)
			{
				if(x != 0.0f)
				{
					mPositionOffset = x;
				} 
			}
		}
	};

	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back :
				{
					finish();
					break;
				}
				case R.id.ib_pre :
				{
					prePage();
					break;
				}
				case R.id.ib_next :
				{
					nextPage();
					break;
				}
				case R.id.btn_delete :
				{
					requestDelPage();
					break;
				}
			}
		}
	};
	
	private void prePage()
	{
		if(mIndex <= 1)
		{
			return;
		}
		mIndex--;
		
		refreshPage();
		
		if(mQuestions.size() != 0)
		{
			moveViewPager(mIndex - 1, true);
		}
	}

	private void nextPage()
	{
		if(mIndex >= mTotalPage)
		{
			return;
		}
		
		// past the loaded questions, fetch the next batch
		if(mIndex >= mQuestions.size())
		{
			// The reply adds offset 1 to mIndex, so it lands on the first new question. For
			// example, 10 becomes 11.
			requestGetEFQuestion(1);
		}
		else
		{
			mIndex++;
			
			refreshPage();
			
			if(mQuestions.size() != 0)
			{
				moveViewPager(mIndex - 1, true);
			}
		}
	}

	private void moveViewPager(int index, boolean smoothScroll)
	{
		ViewPager vp = findViewById(R.id.vp);
		vp.setCurrentItem(index, smoothScroll);
	}
	
	private void refreshPage()
	{
		findViewById(R.id.btn_delete).setEnabled(mQuestions.size() != 0);
		
		((TextView) findViewById(R.id.tv_title)).setText((mQuestions.size() <= 0 ? 0 : mIndex) + "/" + mTotalPage);

		findViewById(R.id.ib_pre).setVisibility(mIndex > 1 ? View.VISIBLE : View.INVISIBLE);
		findViewById(R.id.ib_next).setVisibility(mIndex < mTotalPage ? View.VISIBLE : View.INVISIBLE);
		
		// The empty panel shows whenever nothing is loaded, including before the first reply.
		findViewById(R.id.rl_empty).setVisibility(mQuestions.size() > 0 ? View.INVISIBLE : View.VISIBLE);
	}
	
	private void requestGetEFQuestion(int offset)
	{
		if(mGettingQue)
		{
			return;
		}
		mGettingQue = true;
		showLoadingView();
		
		// Type values other than the two constants also map to 2.
		int type = (mType == TYPE_COLLECTS) ? 2 : ((mType == TYPE_ERRS) ? 1 : 2);
		// Uses the current question's EF id as the cursor, or 0 on first load. When fetching more,
		// mIndex equals the list size, so this is the last loaded question.
		long questionId = mQuestions.size() > 0 ? mQuestions.get(mIndex - 1).getEFId() : 0;
		GetEFQuestionRequest getEFQuestionRequest=new GetEFQuestionRequest(PaperDetailEntity.class, GlobalManager.getToken(mBaseActivity), mCourseID, type, questionId, 10);
		GetEFQuestionResponse getEFQuestionResponse=new GetEFQuestionResponse(mType, mPaper, offset);
		HttpManager.startRequest(mBaseActivity, getEFQuestionRequest, getEFQuestionResponse);
	}

	private void requestDelPage()
	{
		if(mDeling)
		{
			return;
		}
		mDeling = true;
		showLoadingView();
		
		if(mQuestions.size() != 0)
		{
			mEFId = mQuestions.get(mIndex - 1).getEFId();
		}
		
		DelEFQuestionRequest delEFQuestionRequest = new DelEFQuestionRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), mEFId);
		// Carries mType and the deleted id so broadcastHttp can drop replies for another type and
		// find the question to remove.
		DelEFQuestionResponse delEFQuestionResponse=new DelEFQuestionResponse(mType, mEFId, mIndex);
		HttpManager.startRequest(mBaseActivity, delEFQuestionRequest, delEFQuestionResponse);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetEFQuestionResponse)
		{
			GetEFQuestionResponse getEFQuestionResponse = (GetEFQuestionResponse)response;
			if(getEFQuestionResponse.getType() != mType)
			{
				return;
			}
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				mPaper = (PaperDetailEntity)response.getBaseEntity();
				if(mPaper.getCode() == 0)
				{
					int offset = getEFQuestionResponse.getIndexOffset();
					// Applies the offset the request carried. If that leaves mIndex at 0 or below
					// while the server reports questions, it is clamped to the first one.
					mIndex += offset;
					if(mIndex <= 0 && mPaper.getTotal() > 0)
					{
						mIndex = 1;
					}
					
					// Computed before addAll. For example, 10 loaded plus a server total of 15
					// gives 25.
					mTotalPage = mQuestions.size() + mPaper.getTotal();
					mQuestions.addAll(mPaper.getQuestions());
					
					refreshPage();
					
					// A new adapter is set before the questions so the pager drops pages built
					// from the old list.
					mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setQuestions(mQuestions, null, mType);
					
					moveViewPager(mIndex - 1, false);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, mPaper.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			mGettingQue = false;
			dismissLoadingView();
		}
		else if(response instanceof DelEFQuestionResponse)
		{
			DelEFQuestionResponse delEFQuestionResponse = (DelEFQuestionResponse)response;
			if(delEFQuestionResponse.getType() != mType)
			{
				return;
			}
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if(baseEntity.getCode() == 0)
				{
					// Removes the first question with the reply's id. The break right after remove
					// keeps the for-each loop from continuing over a modified list, which would
					// throw ConcurrentModificationException.
					for(QuestionEntity q : mQuestions)
					{
						if(q.getEFId() == delEFQuestionResponse.getID())
						{
							mQuestions.remove(q);
							mTotalPage--;
							break;
						}
					}
					NormalUtil.showToast(mBaseActivity, R.string.ssx_del_success);
					boolean b = false;
					// Deleting the last loaded question steps back. For example, with 10 loaded
					// and mIndex 10, there are 9 left and mIndex becomes 9.
					if(mIndex > mQuestions.size())
					{
						mIndex--;
						b = true;
					}
					refreshPage();
					
					mAdapter = new SSLCheckPaperAdapter(mBaseActivity);
					mViewPager.setAdapter(mAdapter);
					mAdapter.setQuestions(mQuestions, null, mType);
					
					moveViewPager(mIndex-1, false);
					
					// If more remain on the server, nextPage sees mIndex equal to the list size
					// and fetches the next batch. Offset 1 then puts mIndex on the first new
					// question.
					if(b && mIndex < mTotalPage)
					{
						nextPage();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			// Cleared for every reply of this type, whatever the outcome, so delete works again.
			mDeling = false;
			dismissLoadingView();
		}
	}
}
