/*
 * Shows a paged list of payment entries requested with the status filter "0,4", appending each
 * page of up to 10 entries to mOnlinePays and handing the whole list to the adapter. Paging is
 * driven by a footer view: it is attached only after a full page arrives, and scrolling near the
 * end while it is visible requests the next page keyed by the last entry's ID. Responses arrive
 * through broadcastHttp, filtered by type 0 so that pages meant for the history screen are
 * ignored. When the details screen returns RESULT_OK for REQUEST_PAY, the paid entry is removed by
 * order ID in onActivityResult.
 */
package com.renrarix.xxt.ui.activity.application.onlinepay;

import android.content.Intent;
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
 * <p>Description: 待缴费列表<p>
 */
public class OnlinePayActivity extends BaseActivity
{
	// ===========================================================
	// Constants
	// ===========================================================
	public static final int REQUEST_PAY = 1;

	// ===========================================================
	// Fields
	// ===========================================================
	private ListView mListView;
	/**
	 * Loading footer; whether it is attached to the list doubles as the flag that another page may
	 * exist.
	 */
	private View mFoot;
	private OnlinePayAdapter mOnlinePayAdapter;

	/**
	 * Every entry loaded so far, in server order; the last one's ID is the cursor for the next
	 * page.
	 */
	private List<OnlinePayEntity> mOnlinePays = new ArrayList<OnlinePayEntity>();

	/**
	 * Set by loadMore and cleared when a type-0 list response is handled, so repeated scroll
	 * callbacks issue only one page request at a time.
	 */
	private boolean mLoading;

	// ===========================================================
	// Methods
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_onlinepay);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();

		// "-1" asks for the first page and also makes requestOnlinePay show the loading view.
		requestOnlinePay("-1");
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_history).setOnClickListener(mOnClickListener);

		mListView = (ListView) findViewById(R.id.lv);

		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter and removed right after, because a ListView must
		// hold a footer when its adapter is set in order to accept footers added later; it stays
		// off until a full page arrives.
		mListView.addFooterView(mFoot);

		mListView.setOnScrollListener(mOnScrollListener);

		mOnlinePayAdapter = new OnlinePayAdapter(mBaseActivity);
		mListView.setAdapter(mOnlinePayAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void loadMore()
	{
		// The last loaded item's ID is the paging cursor for the next request. An empty list
		// starts again from the first page.
		String lastID = mOnlinePays.isEmpty() ? "-1" : mOnlinePays.get(mOnlinePays.size() - 1).getID() + "";

		// The cursor is computed before this guard, but no request goes out while one is still
		// pending.
		if (mLoading)
		{
			return;
		}

		mLoading = true;

		requestOnlinePay(lastID);
	}

	private void requestOnlinePay(String lastID)
	{
		// Only the first page shows the blocking loading view; later pages rely on the footer.
		if (lastID.equals("-1"))
		{
			showLoadingView();
		}
		// Asks for 10 entries after lastID with status filter "0,4"; the 10 must match the
		// full-page check in broadcastHttp.
		GetPayListRequest request = new GetPayListRequest(
				OnlinePayListEntity.class,
				GlobalManager.getToken(mBaseActivity), lastID,
				10, "0,4");

		// Type 0 tags this response so broadcastHttp here can tell it apart from the history
		// screen's type 1 pages.
		GetPayListResponse response = new GetPayListResponse(0);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled return leaves the list unchanged.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case REQUEST_PAY:
			OnlinePayEntity onlinePayEntity = (OnlinePayEntity) data.getSerializableExtra(OnlinePayDetailsActivity.EXTRA_ENTITY);
			// Only the first entry with a matching order ID is removed; for entries with order IDs
			// A, B, C and a returned B, the list becomes A, C.
			for(int i = 0 ; i < mOnlinePays.size(); i ++){
				if(mOnlinePays.get(i).getOrderId().equals(onlinePayEntity.getOrderId())){
					mOnlinePays.remove(i);
					break;
				}
			}
			
			// Removing the last remaining entry shows the empty placeholder.
			int visibility = mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE;
			findViewById(R.id.iv_empty).setVisibility(visibility);
			
			mOnlinePayAdapter.setOnlinePays(mOnlinePays, 0);
			break;

		default:
			break;
		}
	}
	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================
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
			// Fires once the visible range reaches the row before the last; for 20 entries plus
			// the footer, totalItemCount is 21, so it triggers when firstVisibleItem +
			// visibleItemCount reaches 20.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
			{
				// The footer is attached only after a full page, so its visibility gates further
				// loading; a short list never requests another page.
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

			case R.id.btn_history:
				Intent intent = new Intent(mBaseActivity,
						OnlinePayLogActivity.class);
				startActivity(intent);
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

			if (resp.getType() != 0)
			{
				return;
			}

			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				OnlinePayListEntity entity = (OnlinePayListEntity) response.getBaseEntity();

				if (entity.getCode() == 0)
				{
					// Pages are appended rather than replaced, so the adapter always receives the
					// whole accumulated list.
					mOnlinePays.addAll(entity.getPays());
					int visibility = mOnlinePays.isEmpty() ? View.VISIBLE : View.INVISIBLE;
					findViewById(R.id.iv_empty).setVisibility(visibility);
					
					mOnlinePayAdapter.setOnlinePays(mOnlinePays, 0);
					// The footer is removed and re-added only when this page was full; a page of
					// 10 keeps paging on, a page of 7 ends it.
					mListView.removeFooterView(mFoot);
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

			// Runs on every outcome, errors included, so both the loading view and the mLoading
			// guard are released even when a page fails.
			dismissLoadingView();

			mLoading = false;
		}
	}
}
