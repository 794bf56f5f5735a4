/*
 * Shows a list of application records fetched with the user's token, as a pull-to-refresh list
 * with cursor paging. A pull refresh and a page load both go through getApplyInfo, which sends the
 * ID of the last loaded record, or 0 to start over. broadcastHttp, matching the response by its
 * type, then replaces or extends mApplyInfos and hands the list to the adapter. Whether the footer
 * view is attached is the "more pages" flag that the scroll listener checks, and mLoading keeps
 * only one list request in flight.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetParentApplyListRequest;
import com.renrarix.xxt.http.response.accesscontrol.CancleApplyResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetParentApplyListResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.ACPersonApplyAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ReserveHistoryActivity extends BaseActivity 
{
	/**
	 * Loaded records in display order; the last entry's ID is the cursor for the next page. It is
	 * cleared only when a first-page result arrives, so old rows stay on screen during a refresh.
	 */
	private List<ApplyInfoEntity> mApplyInfos = new ArrayList<ApplyInfoEntity>();
	
	private ListView mListView;
	private View mFoot;
	private ACPersonApplyAdapter mACPersonApplyAdapter;
	
	/**
	 * True from sending a list request until broadcastHttp handles its response; while it is set,
	 * further getApplyInfo calls return at once.
	 */
	private boolean mLoading;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_ac_reserve_history);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initViews();
		
		// The first load goes through the same path as a pull gesture, so the refresh indicator is
		// shown.
		mOnRefreshListener.onRefresh();
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		
		PullToRefreshListView ptrl = findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrl.getRefreshableView();
		
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is attached before setAdapter and detached right after, because on older
		// platforms ListView accepts footers later only if one was added before the adapter was
		// set. It stays hidden until a full page arrives.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);
		
		mACPersonApplyAdapter = new ACPersonApplyAdapter(mBaseActivity);
		mListView.setAdapter(mACPersonApplyAdapter);
		
		mListView.removeFooterView(mFoot);
	}
	
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// 滚动到底部且加载更多的底部视图可见时，加载下一页
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
			{
				if (mFoot.isShown())
				{
					getApplyInfo(false);
				}
			}
		}
	};
	
	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{
		@Override
		public void onRefresh()
		{
			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.setRefreshingInternal(true);
			
			getApplyInfo(true);
		}
	};
	
	private void getApplyInfo(boolean fromUp)
	{
		if (mLoading)
		{
			return;
		}
		
		mLoading = true;
		
		long applyId = 0;
		
		// Paging applies only when data is already loaded. A page request on an empty list falls
		// through and asks for the first page with ID 0.
		if (mApplyInfos != null && mApplyInfos.size() > 0 && !fromUp)
		{
			applyId = mApplyInfos.get(mApplyInfos.size() - 1).getApplyID();
			
			mListView.removeFooterView(mFoot);
			// Removing it first keeps a single footer attached while the next page loads.
			mListView.addFooterView(mFoot);
		}
		else
		{
			mListView.removeFooterView(mFoot);
		}
		
		GetParentApplyListRequest request = new GetParentApplyListRequest(ApplyInfoListEntity.class, GlobalManager.getToken(mBaseActivity), 
				applyId);
		
		// The response carries the same ID, so broadcastHttp can tell a first page (0) from a
		// later one.
		GetParentApplyListResponse response = new GetParentApplyListResponse(applyId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}
	
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetParentApplyListResponse)
		{
			GetParentApplyListResponse getParentApplyListResponse = (GetParentApplyListResponse) response;
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ApplyInfoListEntity applyInfoListEntity = (ApplyInfoListEntity) response.getBaseEntity();
				if (applyInfoListEntity.getCode() == 0)
				{
					List<ApplyInfoEntity> applyInfos = applyInfoListEntity.getApplyInfos();
					// applyId为0表示刷新，清空原有数据
					if (getParentApplyListResponse.getApplyId() == 0)
					{
						mApplyInfos.clear();
					}
					mApplyInfos.addAll(applyInfos);
					mACPersonApplyAdapter.setApplyInfos(mApplyInfos);
					
					mListView.removeFooterView(mFoot);
					// A page of 10 or more may be followed by another, so the footer returns and
					// re-enables scroll paging; a shorter page ends paging.
					if (applyInfoListEntity.getApplyInfos().size() >= 10)
					{
						mListView.addFooterView(mFoot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, applyInfoListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			
			// Cleared on every outcome, errors included, so a later refresh or scroll can retry.
			mLoading = false;
			
			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if (response instanceof CancleApplyResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					PullToRefreshListView ptrl = findViewById(R.id.ptrl);
					ptrl.setRefreshingInternal(true);
					
					// After a successful CancleApplyResponse the whole list reloads from the first
					// page.
					getApplyInfo(true);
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
			
			dismissLoadingView();
		}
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
				default:
					break;
			}
		}
	};
}
