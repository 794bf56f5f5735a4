/*
 * Lists express items page by page for one of two roles taken from the intent, and hides the add
 * button for the teacher role. Each request sends the id of the last loaded item as a cursor, or 0
 * to start over. The reply carries that cursor back, so broadcastHttp knows whether to replace the
 * list or append to it. A footer row marks that more pages may exist, and scrolling to it loads
 * the next page. Confirm and read replies, as well as a newly published item, reload the list from
 * the first page.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressEntity;
import com.renrarix.xxt.data.entity.accesscontrol.ExpressListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetExpressListRequest;
import com.renrarix.xxt.http.response.accesscontrol.ExpressConfirmResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetExpressListResponse;
import com.renrarix.xxt.http.response.accesscontrol.TeacherExpressIsReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.ACExpressAdapter;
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

/**
 * 典型综合-快件列表界面
 */
public class ExpressListActivity extends BaseActivity
{
	/**1:保安，2：老师*/
	public static final int TYPE_EXPRESS_GUARD = 1;
	public static final int TYPE_EXPRESS_TEACHER = 2;
	public static final String EXTRA_EXPRESS_TYPE = "extra_express_type";

	private int expressType;

	/***********		list		********/
	private ListView mListView;
	private ACExpressAdapter mACExpressAdapter;
	/**
	 * Grows by appending pages and is cleared only when a first-page reply arrives.
	 */
	private List<ExpressEntity> mExpresss = new ArrayList<>();
	private View mFoot;
	/**
	 * Set while a list request is in flight, so pull-to-refresh and scrolling cannot start a
	 * second one; only a list reply clears it.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ac_express_list);

		StatusBarUtil.setTopViewPandding(this.mBaseActivity);

		initDatas();
		initViews();

		// The first page loads right away through the same path as pull-to-refresh.
		mOnRefreshListener.onRefresh();
	}

	private void initDatas()
	{
		expressType = getIntent().getIntExtra(EXTRA_EXPRESS_TYPE, TYPE_EXPRESS_GUARD);
	}

	private void initViews()
	{
		/**标题栏*/
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		View mAddView = findViewById(R.id.ib_add);
		mAddView.setVisibility(expressType == TYPE_EXPRESS_TEACHER ? View.GONE : View.VISIBLE);
		mAddView.setOnClickListener(mOnClickListener);

		PullToRefreshListView ptrl = findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);

		mListView = ptrl.getRefreshableView();

		// The footer is attached before setAdapter and removed straight after, so none shows until
		// a full page arrives.
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFoot);

		mListView.setOnScrollListener(mOnScrollListener);

		mACExpressAdapter = new ACExpressAdapter(this.mBaseActivity);
		mListView.setAdapter(mACExpressAdapter);

		mListView.removeFooterView(mFoot);
	}

	/***********		网络请求		********/
	private void getApplyInfo(boolean refresh)
	{
		if(mLoading)
		{
			return;
		}
		mLoading = true;

		// 0 asks for the first page; otherwise the last item's id is the cursor, so if the last
		// loaded item has id 21, the next request sends 21.
		int messageId = 0;

		if(mExpresss != null
				&& mExpresss.size() > 0
				&& !refresh)
		{
			messageId = mExpresss.get(mExpresss.size() - 1).getExpressID();

			// Removing the footer and then adding it leaves exactly one footer shown while the
			// next page loads.
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);
		}
		else
		{
			mListView.removeFooterView(mFoot);
		}

		GetExpressListRequest expressListRequest = new GetExpressListRequest(ExpressListEntity.class, GlobalManager.getToken(this.mBaseActivity)
				, messageId, expressType);

		GetExpressListResponse response = new GetExpressListResponse(messageId);

		HttpManager.startRequest(this.mBaseActivity, expressListRequest, response);
	}

	@Override
	protected void broadcastExpressPublishNewComplete(ExpressEntity expressEntity)
	{
		NormalUtil.showToast(this.mBaseActivity, R.string.ac_add_express_successed);
		//重新请求列表数据
		getApplyInfo(true);
	}

	/***********		http方法		********/
	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if(response instanceof GetExpressListResponse)
		{
			GetExpressListResponse expressListResponse = (GetExpressListResponse)response;

			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				ExpressListEntity expressListEntity = (ExpressListEntity)response.getBaseEntity();

				if(expressListEntity.getCode() == 0)
				{
					List<ExpressEntity> infos = expressListEntity.getExpressInfos();

					// A cursor of 0 means the request was a refresh, so the old items are replaced
					// instead of appended.
					if(expressListResponse.getExpressId() == 0)
					{
						mExpresss.clear();
					}

					mExpresss.addAll(infos);

					mACExpressAdapter.setExpresss(mExpresss, expressType);

					mListView.removeFooterView(mFoot);

					// A page of 10 or more items suggests more exist, so the footer returns and
					// scrolling to it loads the next page. A shorter page ends paging.
					if(expressListEntity.getExpressInfos().size() >= 10)
					{
						mListView.addFooterView(mFoot);
					}

				}
				else
				{
					NormalUtil.showToast(this.mBaseActivity, expressListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(this.mBaseActivity, response.getTaskErrorMessage());
			}

			// Cleared on both success and failure, so later refreshes are not blocked.
			mLoading = false;
			PullToRefreshListView ptrl = findViewById(R.id.ptrl);
			ptrl.onRefreshComplete();
		}
		else if(response instanceof ExpressConfirmResponse
				|| response instanceof TeacherExpressIsReadResponse)
		{
			if(response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();

				if(baseEntity.getCode() == 0)
				{
					//重新刷新请求列表
					PullToRefreshListView ptrl = findViewById(R.id.ptrl);
					// Shows the refresh indicator, which the list reply later closes.
					ptrl.setRefreshingInternal(true);
					getApplyInfo(true);
				}
				else
				{
					NormalUtil.showToast(this.mBaseActivity, baseEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(this.mBaseActivity, response.getTaskErrorMessage());
			}

			dismissLoadingView();
		}
	}

	/***********		listener		********/
	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires when the last or second-to-last row is in view. For example, 10 items plus the
			// footer give totalItemCount 11, so firstVisibleItem 3 with 8 rows visible reaches 11
			// >= 10. mFoot.isShown() keeps this from firing when no footer is attached, and
			// mLoading stops repeated requests while scrolling continues.
			if(firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown())
			{
				getApplyInfo(false);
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

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				case R.id.btn_back://返回键
				{
					finish();
					break;
				}
				case R.id.ib_add:
				{
					Intent intent = new Intent(ExpressListActivity.this.mBaseActivity, AddMailActivity.class);
					startActivity(intent);
					break;
				}
			}
		}
	};

}
