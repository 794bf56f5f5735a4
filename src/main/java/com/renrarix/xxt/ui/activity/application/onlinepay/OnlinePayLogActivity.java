/*
 * Shows the payment history as a paged list, requesting entries with the status filter "1,2,3" ten
 * at a time after the last loaded ID. It mirrors the pending list screen: a footer attached after
 * a full page gates further loading on scroll, mLoading keeps one page request in flight, and
 * pages are appended before the whole list goes to the adapter in mode 1. Responses are tagged
 * type 1 so broadcastHttp skips list pages meant for the pending screen.
 */
package com.renrarix.xxt.ui.activity.application.onlinepay;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.onlinepay.OnlinePayEntity;
import com.renrarix.xxt.data.entity.onlinepay.OnlinePayListEntity;
import com.renrarix.xxt.http.request.onlinepay.GetPayListRequest;
import com.renrarix.xxt.http.response.onlinepay.GetPayListResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.OnlinePayAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Description: 缴费记录<p>
 * 
 */
public class OnlinePayLogActivity extends BaseActivity
{
	//===========================================================
	// Fields
	//===========================================================
	private ListView mListView;
	/**
	 * Footer whose presence signals that another page may exist.
	 */
	private View mFoot;
	private OnlinePayAdapter mOnlinePayAdapter;

	/**
	 * Accumulated entries; the last one's ID is the next page cursor.
	 */
	private List<OnlinePayEntity> mOnlinePays = new ArrayList<OnlinePayEntity>();

	/**
	 * Set by loadMore and cleared when a type-1 list response is handled, keeping one page request
	 * in flight.
	 */
	private boolean mLoading;
	
	//===========================================================
	// Methods
	//===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);


		setContentView(R.layout.activity_onlinepay_log);

		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initViews();
		
		requestOnlinePay("-1");
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		mListView = (ListView) findViewById(R.id.lv);
		
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// Added before setAdapter so footers can be attached later, then removed until the first
		// full page arrives.
		mListView.addFooterView(mFoot);
		
		mListView.setOnScrollListener(mOnScrollListener);
		
		mOnlinePayAdapter = new OnlinePayAdapter(mBaseActivity);
		mListView.setAdapter(mOnlinePayAdapter);
		mListView.removeFooterView(mFoot);
	}
	
	private void loadMore()
	{
		// loadMore is reached only through the footer, which is attached only after a page of at
		// least 10 entries was appended, so the list is non-empty here.
		OnlinePayEntity entity = mOnlinePays.get(mOnlinePays.size() - 1);
		String lastID = entity.getID() + "";

		if (mLoading)
		{
			return;
		}

		mLoading = true;

		requestOnlinePay(lastID);
	}
	
	private void requestOnlinePay(String lastID)
	{
		// Only the first page shows the loading view.
		if (lastID.equals("-1"))
		{
			showLoadingView();
		}
		GetPayListRequest request = new GetPayListRequest(
				OnlinePayListEntity.class,
				GlobalManager.getToken(mBaseActivity), lastID,
				10, "1,2,3");

		// Type 1 separates these pages from the pending screen's type 0 pages.
		GetPayListResponse response = new GetPayListResponse(1);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	//===========================================================
	// Inner and Anonymous Classes
	//===========================================================
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount)
		{
			// Triggers when the visible range reaches the row before the last, the same rule as
			// the pending list.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
			{
				if (mFoot.isShown())
				{
					loadMore();
				}
			}
		}
	};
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
			
			default:
				break;
			}
		}
	};

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetPayListResponse)
		{
			GetPayListResponse resp = (GetPayListResponse) response;

			// Pages requested by the pending screen carry type 0 and are skipped here.
			if (resp.getType() != 1)
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				OnlinePayListEntity entity = (OnlinePayListEntity) response.getBaseEntity();

				if (entity.getCode() == 0)
				{
					mOnlinePays.addAll(entity.getPays());
					int visibility = mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE;
					findViewById(R.id.iv_empty).setVisibility(visibility);
					
					// Passes mode 1 where the pending screen passes 0.
					mOnlinePayAdapter.setOnlinePays(mOnlinePays, 1);
					mListView.removeFooterView(mFoot);
					// A full page of 10 re-attaches the footer so scrolling can load the next
					// page; a shorter page ends paging.
					if (entity.getPays().size() >= 10)
					{
						mListView.addFooterView(mFoot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity,
						response.getTaskErrorMessage());
			}

			// Runs on every outcome, so a failed page still releases the loading view and the
			// mLoading guard.
			dismissLoadingView();

			mLoading = false;
		}
	}
}
