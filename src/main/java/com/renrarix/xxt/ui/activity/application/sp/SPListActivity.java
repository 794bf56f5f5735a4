/*
 * Lists the service accounts of one SP type, with a category column whose header row means "my
 * follows" (selection 0) and a pull-to-refresh list that loads more pages when scrolled to its
 * end. Each list request goes through HttpManager, and the result comes back in broadcastHttp.
 * broadcastHttp drops replies for other types, stores or appends the page in mSpMap, and redraws
 * only if that category is still selected. Switching categories shows the cached list when it has
 * items, or refreshes from page 1. onCreate needs initViews before checkFollow, since checkFollow
 * uses the header view, the adapters and the refresh listener.
 */
package com.renrarix.xxt.ui.activity.application.sp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.data.entity.sp.SpItemTypeEntity;
import com.renrarix.xxt.data.entity.sp.SpItemTypeListEntity;
import com.renrarix.xxt.data.entity.sp.SpListEntity;
import com.renrarix.xxt.http.request.sp.GetPushSvrCategoryRequest;
import com.renrarix.xxt.http.request.sp.GetPushSvrListRequest;
import com.renrarix.xxt.http.request.sp.PushSvrSearchRequest;
import com.renrarix.xxt.http.response.sp.FollowResponse;
import com.renrarix.xxt.http.response.sp.GetPushSvrCategoryResponse;
import com.renrarix.xxt.http.response.sp.GetPushSvrListResponse;
import com.renrarix.xxt.http.response.sp.NoFollowResponse;
import com.renrarix.xxt.http.response.sp.PushSvrSearchResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.ui.adapter.SPAdapter;
import com.renrarix.xxt.ui.adapter.SpTypeAdapter;
import com.renrarix.xxt.ui.widget.PullToRefreshBaseView;
import com.renrarix.xxt.ui.widget.PullToRefreshListView;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class SPListActivity extends BaseActivity
{

	public static final int SP_TYPE_SCHOOL = 1; // 校园生活
	public static final int SP_TYPE_TEACHING = 2; // 教科资源
	public static final int SP_TYPE_ABROAD = 3; // 海外研学
	public static final String EXTRA_SP_LIST_TITLE = "extra_sp_list_title";
	public static final String EXTRA_SP_TYPE = "extra_sp_type";
	private static final int MSG_MOVE_TO_FIRST = 1;

	private int mSpType = SP_TYPE_SCHOOL;
	/**
	 * 0 selects "my follows"; any other value is a category ID. Its string form is the key into
	 * mSpMap.
	 */
	private int mCheckSpItemType = 0;

	private TextView mTypeHead;
	private ListView mListView;
	/**
	 * Footer row used as the "load more" trigger. It is in the list only after a full page
	 * arrived, and onScroll pages only while it is shown.
	 */
	private View mFoot;

	/**
	 * Stops repeated onScroll calls from sending the same page request twice. It is cleared when a
	 * list reply arrives and when the selection changes.
	 */
	private boolean mLoading;

	private SPAdapter mSPAdapter;
	private SpTypeAdapter mSpTypeAdapter;

	/**
	 * Keyed "0" for follows and by category ID for categories; each value holds the merged items
	 * and the last page index loaded.
	 */
	private Map<String, SpListEntity> mSpMap = new HashMap<String, SpListEntity>();

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener()
	{
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Fires once the last visible row reaches the second-to-last row, footer included.
			// With first=10 and visible=8, a total of 19 passes (18 is not < 18) but 20 returns
			// (18 < 19).
			if (firstVisibleItem + visibleItemCount < totalItemCount - 1)
			{
				return;
			}
			if (!mFoot.isShown())
			{
				return;
			}
			if (mCheckSpItemType == 0)
			{
				if (!mSpMap.containsKey("0"))
				{
					return;
				}
				if (mLoading)
				{
					return;
				}
				mLoading = true;
				// Asks for the page after the cached one; a cache at page 2 asks for page 3.
				// Paging needs a cached page 1, hence the containsKey check.
				requestFollow(mSpMap.get("0").getPageIndex() + 1);
			}
			else
			{
				if (!mSpMap.containsKey(mCheckSpItemType + ""))
				{
					return;
				}
				if (mLoading)
				{
					return;
				}
				mLoading = true;
				requestSpList(mCheckSpItemType, mSpMap.get(mCheckSpItemType + "").getPageIndex() + 1);
			}
		}
	};

	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener()
	{

		@Override
		public void onRefresh()
		{
			((PullToRefreshListView) findViewById(R.id.ptrl)).setRefreshingInternal(true);
			// Removing the footer stops onScroll paging while page 1 is reloading; the reply adds
			// it back if the page is full.
			mListView.removeFooterView(mFoot);
			findViewById(R.id.iv_empty).setVisibility(View.INVISIBLE);
			if (mCheckSpItemType == 0)
			{
				requestFollow(1);
			}
			else
			{
				requestSpList(mCheckSpItemType, 1);
			}
		}
	};

	private SpTypeAdapter.OnClickSpTypeListener mOnClickSpTypeListener = new SpTypeAdapter.OnClickSpTypeListener()
	{

		@Override
		public void onClickSpType(SpItemTypeEntity spItemType)
		{
			// Clicking the category already selected does nothing, so its cache and scroll
			// position stay as they are.
			if (spItemType.getID() == mCheckSpItemType)
			{
				return;
			}
			checkSpItemType(spItemType);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			if (id == R.id.btn_back)
			{
				finish();
			}
			else if (id == R.id.btn_search)
			{
				Intent intent = new Intent(mBaseActivity, SPSearchActivity.class);
				intent.putExtra(EXTRA_SP_TYPE, mSpType);
				startActivity(intent);
			}
			else if (id == R.id.tv_name)
			{
				// The header only acts when a category is selected; on follows it is already
				// shown.
				if (mCheckSpItemType == 0)
				{
					return;
				}
				checkFollow();

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sp_list);

		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
		// mSpMap is empty here, so checkFollow goes on to refresh and requests follows page 1; the
		// category list is requested separately.
		checkFollow();
		requestSpItemType();
	}

	private void initDatas()
	{
		mSpType = getIntent().getIntExtra(EXTRA_SP_TYPE, SP_TYPE_SCHOOL);
	}

	private void initViews()
	{
		String title = getIntent().getStringExtra(EXTRA_SP_LIST_TITLE);
		((TextView) findViewById(R.id.tv_title)).setText(title);

		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_search).setOnClickListener(mOnClickListener);

		ListView lvSpItemType = findViewById(R.id.lv_sp_item_type);
		View head = mLayoutInflater.inflate(R.layout.item_sp_type, null);
		mTypeHead = head.findViewById(R.id.tv_name);
		mTypeHead.setOnClickListener(mOnClickListener);
		lvSpItemType.addHeaderView(head);
		mSpTypeAdapter = new SpTypeAdapter(this, mOnClickSpTypeListener);
		lvSpItemType.setAdapter(mSpTypeAdapter);

		PullToRefreshListView ptrl = findViewById(R.id.ptrl);
		ptrl.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrl.getRefreshableView();
		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// Adding a footer before setAdapter makes ListView wrap the adapter so footers can be
		// added and removed later. It is then removed until a full page arrives.
		mListView.addFooterView(mFoot);
		mListView.setOnScrollListener(mOnScrollListener);

		mSPAdapter = new SPAdapter(mBaseActivity);
		mListView.setAdapter(mSPAdapter);
		mListView.removeFooterView(mFoot);
	}

	/**
	 * Rebuilds the category column from the JSON saved for this type. On a parse error the column
	 * keeps its current items.
	 */
	private void refreshSpItemTypes()
	{
		String spItemType = ShareManager.getSpItemType(mBaseActivity, mSpType);
		SpItemTypeListEntity spItemTypeListEntity = new SpItemTypeListEntity();
		try
		{
			spItemTypeListEntity.parseEntity(spItemType);
		}
		catch (JSONException e)
		{
			return;
		}
		mSpTypeAdapter.setSpItemTypes(spItemTypeListEntity.getSpItemTypes());
	}

	/**
	 * 检查我的关注
	 */
	private void checkFollow()
	{
		// Resetting mLoading lets the new selection page even while a request for the old one is
		// still out.
		mLoading = false;
		mCheckSpItemType = 0;
		mTypeHead.setSelected(true);
		mSpTypeAdapter.checkFollow();
		// Uses the cache only when it has items; an empty or missing entry goes to a fresh page-1
		// request instead.
		if (mSpMap.containsKey("0") && mSpMap.get("0").getSps().size() > 0)
		{
			((PullToRefreshListView) findViewById(R.id.ptrl)).onRefreshComplete();
			List<SpEntity> sps = mSpMap.get("0").getSps();
			mSPAdapter.setSps(sps);
			// The scroll to the top goes through the handler, so it runs after this call returns
			// and the adapter change has been applied.
			mHandler.sendEmptyMessage(MSG_MOVE_TO_FIRST);
			// Removing before adding keeps exactly one footer, whatever state the previous
			// category left.
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);
			findViewById(R.id.iv_empty).setVisibility(sps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		}
		else
		{
			// Clears the old category's rows at once, so they are not shown while the request
			// runs.
			mSPAdapter.setSps(new ArrayList<SpEntity>());
			mOnRefreshListener.onRefresh();
		}
	}

	private void checkSpItemType(SpItemTypeEntity spItemType)
	{
		mLoading = false;
		// Same steps as checkFollow, with the category ID as both selection and cache key.
		mCheckSpItemType = spItemType.getID();
		mTypeHead.setSelected(false);
		if (mSpMap.containsKey(mCheckSpItemType + "") && mSpMap.get(mCheckSpItemType + "").getSps().size() > 0)
		{
			((PullToRefreshListView) findViewById(R.id.ptrl)).onRefreshComplete();
			List<SpEntity> sps = mSpMap.get(mCheckSpItemType + "").getSps();
			mSPAdapter.setSps(sps);
			mHandler.sendEmptyMessage(MSG_MOVE_TO_FIRST);
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);
			findViewById(R.id.iv_empty).setVisibility(sps.size() > 0 ? View.INVISIBLE : View.VISIBLE);
		}
		else
		{
			mSPAdapter.setSps(new ArrayList<SpEntity>());
			mOnRefreshListener.onRefresh();
		}
	}

	/**
	 * 请求服务号分类
	 */
	private void requestSpItemType()
	{
		GetPushSvrCategoryRequest request = new GetPushSvrCategoryRequest(SpItemTypeListEntity.class,
				GlobalManager.getToken(mBaseActivity), mSpType);
		// The response carries mSpType, so broadcastHttp can drop replies meant for another type.
		GetPushSvrCategoryResponse response = new GetPushSvrCategoryResponse(mSpType);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求我关注的服务号
	 */
	private void requestFollow(int pageIndex)
	{
		GetPushSvrListRequest request = new GetPushSvrListRequest(SpListEntity.class, GlobalManager.getToken(mBaseActivity),
				mSpType, pageIndex, 10);
		GetPushSvrListResponse response = new GetPushSvrListResponse(mSpType);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	/**
	 * 请求分类下的服务号列表
	 */
	private void requestSpList(int spItemTypeId, int pageIndex)
	{
		PushSvrSearchRequest request = new PushSvrSearchRequest(SpListEntity.class, GlobalManager.getToken(this), "", mSpType,
				spItemTypeId, "", pageIndex, 10);
		PushSvrSearchResponse response = new PushSvrSearchResponse(mSpType, spItemTypeId, "", "");
		HttpManager.startRequest(this, request, response);
	}

	/**
	 * Linear check whether the selected category ID is still in a freshly received category list.
	 */
	private boolean containSelectType(List<SpItemTypeEntity> spItemTypes)
	{
		for (int i = 0; i < spItemTypes.size(); i++)
		{
			if (mCheckSpItemType == spItemTypes.get(i).getID())
			{
				return true;
			}
		}
		return false;
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetPushSvrCategoryResponse)
		{
			GetPushSvrCategoryResponse categoryResponse = (GetPushSvrCategoryResponse) response;
			if (categoryResponse.getSpType() != mSpType)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpItemTypeListEntity spItemTypeListEntity = (SpItemTypeListEntity) response.getBaseEntity();
				if (spItemTypeListEntity.getCode() == 0)
				{
					// Saves the list first, because refreshSpItemTypes reads it back from
					// ShareManager. If the selected category was dropped from the list, the screen
					// falls back to follows.
					ShareManager.setSpItemType(mBaseActivity, mSpType, spItemTypeListEntity.getJsonString());
					if (mCheckSpItemType == 0)
					{// 如果当前是我的关注，也等于是刷新
						refreshSpItemTypes();
					}
					else
					{
						if (containSelectType(spItemTypeListEntity.getSpItemTypes()))
						{
							mSpTypeAdapter.checkItem(mCheckSpItemType);
						}
						else
						{
							checkFollow();
						}
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, spItemTypeListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof GetPushSvrListResponse)
		{
			GetPushSvrListResponse listResponse = (GetPushSvrListResponse) response;
			if (listResponse.getSpType() != mSpType)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
				if (spListEntity.getCode() == 0)
				{
					// Page 1 replaces the cached entry, and later pages append to it. A cache of
					// 10 items at page 1 plus a page-2 reply of 10 becomes 20 items at page 2.
					// Appending needs an existing "0" entry, which onScroll checks before paging.
					if (spListEntity.getPageIndex() == 1)
					{
						mSpMap.put("0", spListEntity);
					}
					else
					{
						mSpMap.get("0").getSps().addAll(spListEntity.getSps());
						mSpMap.get("0").setPageIndex(spListEntity.getPageIndex());
					}
				}
			}
			// Cleared on errors too, so a later scroll can retry. The cache is updated even when
			// another category is now selected, but the list is redrawn only if follows is still
			// shown.
			mLoading = false;
			if (mCheckSpItemType != 0)
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
				if (spListEntity.getCode() == 0)
				{
					findViewById(R.id.iv_empty).setVisibility(
							mSpMap.get("0").getSps().size() > 0 ? View.INVISIBLE : View.VISIBLE);
					mSPAdapter.setSps(mSpMap.get("0").getSps());
					mListView.removeFooterView(mFoot);
					// A full page (10 of 10) may have more behind it, so the footer comes back. A
					// short page (7 of 10) leaves it off, and paging stops.
					if (spListEntity.getSps().size() >= spListEntity.getPageSize())
					{
						mListView.addFooterView(mFoot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, spListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			((PullToRefreshListView) findViewById(R.id.ptrl)).onRefreshComplete();
		}
		else if (response instanceof PushSvrSearchResponse)
		{
			PushSvrSearchResponse pssr = (PushSvrSearchResponse) response;
			// Drops replies whose type or the two string fields differ from the values this screen
			// sends.
			if (!pssr.equals(mSpType, "", ""))
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
				if (spListEntity.getCode() == 0)
				{
					if (spListEntity.getPageIndex() == 1)
					{
						mSpMap.put(pssr.getSpCategoryId() + "", spListEntity);
					}
					else
					{
						mSpMap.get(pssr.getSpCategoryId() + "").getSps().addAll(spListEntity.getSps());
						mSpMap.get(pssr.getSpCategoryId() + "").setPageIndex(spListEntity.getPageIndex());
					}
				}
			}
			mLoading = false;
			// The category comes from the reply, not the current selection, so a late reply fills
			// its own cache entry without redrawing another category.
			if (mCheckSpItemType != pssr.getSpCategoryId())
			{
				return;
			}
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				SpListEntity spListEntity = (SpListEntity) response.getBaseEntity();
				if (spListEntity.getCode() == 0)
				{
					findViewById(R.id.iv_empty).setVisibility(
							mSpMap.get(pssr.getSpCategoryId() + "").getSps().size() > 0 ? View.INVISIBLE : View.VISIBLE);
					mSPAdapter.setSps(mSpMap.get(pssr.getSpCategoryId() + "").getSps());
					mListView.removeFooterView(mFoot);
					if (spListEntity.getSps().size() >= spListEntity.getPageSize())
					{
						mListView.addFooterView(mFoot);
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, spListEntity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			((PullToRefreshListView) findViewById(R.id.ptrl)).onRefreshComplete();
		}
		else if (response instanceof FollowResponse || response instanceof NoFollowResponse)
		{
			// A successful follow or unfollow reloads follows page 1, replacing cache "0". The
			// list is redrawn only if follows is selected.
			if (response.getTaskError() == AsyncTask.TaskError.NONE && response.getBaseEntity().getCode() == 0)
			{
				requestFollow(1);
			}
		}
	}

	@Override
	public void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case MSG_MOVE_TO_FIRST:
				// Scrolls the service list back to its first row after a cached list is shown.
				mListView.setSelection(0);
				break;
		}
	}

}
