/*
 * Two paged lists of people entering and leaving school, each in its own child of rl_content,
 * whose views sit in an ApplyItem: index 0 is entering, index 1 leaving. Checking a radio button
 * shows that child and requests data. Pull-to-refresh reloads from the start, while scrolling to a
 * visible footer fetches the next page using the last item's id as a cursor. One mLoading flag
 * shared by both lists allows one list request at a time. broadcastHttp clears it, replaces or
 * extends the matching cache, and keeps the footer only after a page of at least 10.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PersonOutInEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PersonOutInListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetOutInListRequest;
import com.renrarix.xxt.http.response.accesscontrol.ConfirmApplyLeaveResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetOutInListResponse;
import com.renrarix.xxt.http.response.accesscontrol.OtherOutResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.PersonOutInListAdapter;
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

//门卫进出校人员列表，每次进来刷新列表
public class GuardVisitorListActivity extends BaseActivity
{
	/**
	 * Type codes sent to the server and echoed by the response to route results; IN maps to list
	 * index 0 and OUT to 1.
	 */
	public static final int TYPE_PERSON_IN = 1;
	public static final int TYPE_PERSON_OUT = 2;

	/**
	 * Cached pages, grown by each load-more and cleared when a response for cursor 0 arrives.
	 */
	private List<PersonOutInEntity> mPersonIn = new ArrayList<>();
	private List<PersonOutInEntity> mPersonOut = new ArrayList<>();
	private List<ApplyItem> mApplyItemList = new ArrayList<>();
	/**
	 * Shared by both tabs: while one tab loads, a request for the other is dropped without retry.
	 */
	private boolean mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guard_visitor_list);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
	}

	private void initViews()
	{
		View btn_back = findViewById(R.id.btn_back);
		btn_back.setOnClickListener(mOnClickListener);

		ViewGroup rl_content = findViewById(R.id.rl_content);
		// Assumes child i of rl_content holds a PullToRefreshListView as its first child. The
		// index i becomes the listener type, so child order fixes which list is entering and which
		// leaving.
		for (int i = 0; i < rl_content.getChildCount(); i++)
		{
			ViewGroup view = (ViewGroup) rl_content.getChildAt(i);
			ApplyItem applyItem = new ApplyItem();
			applyItem.ptrl = (PullToRefreshListView) view.getChildAt(0);
			applyItem.ptrl.setOnRefreshListener(new MyOnRefreshListener(i));
			applyItem.lv = applyItem.ptrl.getRefreshableView();
			applyItem.foot = mLayoutInflater.inflate(R.layout.item_list_head, null);
			// The footer is added before setAdapter and removed right after. On older Android
			// releases addFooterView is only allowed before setAdapter, and adding first lets the
			// footer be added and removed later.
			applyItem.lv.addFooterView(applyItem.foot);
			applyItem.adapter = new PersonOutInListAdapter(mBaseActivity);
			applyItem.lv.setAdapter(applyItem.adapter);
			applyItem.lv.removeFooterView(applyItem.foot);
			mApplyItemList.add(applyItem);
			applyItem.lv.setOnScrollListener(new mOnScrollListener(i));
		}

		RadioGroup rg = findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(mOnCheckedChangeListener);
		RadioButton rb_in = findViewById(R.id.rb_in);

		// Checking rb_in triggers mOnCheckedChangeListener, and that is what starts the first
		// load; onCreate requests nothing else.
		rb_in.setChecked(true);

	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
				{
					finish();
					break;
				}
			}
		}
	};

	private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId)
		{
			// Every child is hidden first, so only the chosen list stays visible; INVISIBLE keeps
			// their layout space.
			ViewGroup rl_content = findViewById(R.id.rl_content);
			for (int i = 0; i < rl_content.getChildCount(); i++)
			{
				ViewGroup view = (ViewGroup) rl_content.getChildAt(i);
				view.setVisibility(View.INVISIBLE);
			}
			switch (checkedId)
			{
				case R.id.rb_in://进校列表
				{
					rl_content.getChildAt(0).setVisibility(View.VISIBLE);
					// With cached items this passes false, so returning to a tab holding 10 items
					// asks for the items after the 10th rather than refreshing.
					if (mPersonIn.size() > 0)
					{
						requestGetOutInList(false, TYPE_PERSON_IN);
					}
					else
					{
						requestGetOutInList(true, TYPE_PERSON_IN);
					}

					break;
				}
				case R.id.rb_out:
				{
					rl_content.getChildAt(1).setVisibility(View.VISIBLE);
					if (mPersonOut.size() > 0)
					{
						requestGetOutInList(false, TYPE_PERSON_OUT);
					}
					else
					{
						requestGetOutInList(true, TYPE_PERSON_OUT);
					}
					break;
				}
			}
		}
	};

	/**
	 * true, or an empty cache, sends cursor 0 and hides the footer. false with cached items sends
	 * the last item's id and shows the footer while loading.
	 */
	private void requestGetOutInList(boolean clearOldData, int type)
	{
		// Ignored while any list request is pending; the flag is cleared only when a GetOutInList
		// response arrives.
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		long personOutId = 0;
		if (type == TYPE_PERSON_IN)
		{
			List<PersonOutInEntity> personIn = mPersonIn;
			if (personIn != null && personIn.size() > 0 && !clearOldData)
			{
				personOutId = personIn.get(personIn.size() - 1).getPersonOutInID();
				mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
				// Removing before adding keeps at most one copy of the footer attached.
				mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
			}
			else
			{
				mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
			}
		}
		else
		{
			List<PersonOutInEntity> personOut = mPersonOut;
			if (personOut != null && personOut.size() > 0 && !clearOldData)
			{
				personOutId = personOut.get(personOut.size() - 1).getPersonOutInID();
				mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
				mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
			}
			else
			{
				mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
			}
		}

		GetOutInListRequest request = new GetOutInListRequest(PersonOutInListEntity.class,
				GlobalManager.getToken(mBaseActivity), personOutId, type);
		// The response carries the cursor and type so broadcastHttp can pick the list and decide
		// whether to clear it.
		GetOutInListResponse response = new GetOutInListResponse(personOutId, type);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse result)
	{
		if (result instanceof GetOutInListResponse)
		{
			GetOutInListResponse res = (GetOutInListResponse) result;
			if (result.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonOutInListEntity entity = (PersonOutInListEntity) result.getBaseEntity();
				if (entity.getCode() == 0)
				{
					List<PersonOutInEntity> list = entity.getPersonOutIns();

					if (res.getPersonOutInType() == TYPE_PERSON_IN)
					{
						// Cursor 0 means a first page, so it replaces the cache instead of
						// extending it.
						if (res.getPersonOutInId() == 0)
						{
							mPersonIn.clear();
						}
						mPersonIn.addAll(list);
						PersonOutInListAdapter adapter1 = (PersonOutInListAdapter) mApplyItemList.get(0).adapter;
						adapter1.setPersonOutIns(mPersonIn, TYPE_PERSON_IN);

						mApplyItemList.get(0).lv.removeFooterView(mApplyItemList.get(0).foot);
						// Ten is taken as a full page. A page of 10 or more re-attaches the footer
						// so scrolling can load more, while 7 items leave it off and end paging.
						if (entity.getPersonOutIns().size() >= 10)
						{
							mApplyItemList.get(0).lv.addFooterView(mApplyItemList.get(0).foot);
						}
						mApplyItemList.get(0).ptrl.onRefreshComplete();
					}
					else
					{
						if (res.getPersonOutInId() == 0)
						{
							mPersonOut.clear();
						}
						mPersonOut.addAll(list);
						PersonOutInListAdapter adapter2 = (PersonOutInListAdapter) mApplyItemList.get(1).adapter;
						adapter2.setPersonOutIns(mPersonOut, TYPE_PERSON_OUT);

						mApplyItemList.get(1).lv.removeFooterView(mApplyItemList.get(1).foot);
						if (entity.getPersonOutIns().size() >= 10)
						{
							mApplyItemList.get(1).lv.addFooterView(mApplyItemList.get(1).foot);
						}
						mApplyItemList.get(1).ptrl.onRefreshComplete();
					}
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
					// On a server error, only that list's refresh indicator stops; its cached
					// items stay as they were.
					mApplyItemList.get(res.getPersonOutInType() == TYPE_PERSON_IN ? 0 : 1).ptrl.onRefreshComplete();
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, result.getTaskErrorMessage());
				mApplyItemList.get(res.getPersonOutInType() == TYPE_PERSON_IN ? 0 : 1).ptrl.onRefreshComplete();
			}
			// Cleared on every GetOutInList outcome, which unblocks both tabs.
			mLoading = false;
		}
		else if (result instanceof OtherOutResponse ||
				result instanceof ConfirmApplyLeaveResponse)
		{
			// On code 0 the leaving list is reloaded from cursor 0. If a list load is already
			// pending, mLoading drops this reload.
			if (result.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity entity = result.getBaseEntity();
				if (entity.getCode() == 0)
				{
					requestGetOutInList(true, TYPE_PERSON_OUT);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, entity.getErrReason());
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, result.getTaskErrorMessage());
			}
		}
	}

	/**
	 * type here is the list index 0 or 1, not a TYPE_PERSON constant. When a load is pending it
	 * only ends the pull animation.
	 */
	public class MyOnRefreshListener implements PullToRefreshBaseView.OnRefreshListener
	{
		private int type;

		public MyOnRefreshListener(int type)
		{
			this.type = type;
		}

		@Override
		public void onRefresh()
		{
			if (mLoading)
			{
				mApplyItemList.get(type).ptrl.onRefreshComplete();
				return;
			}
			switch (type)
			{
				case 0:
					requestGetOutInList(true, TYPE_PERSON_IN);
					break;
				case 1:
					requestGetOutInList(true, TYPE_PERSON_OUT);
					break;
			}

		}
	}

	//到达底部加载更多
	public class mOnScrollListener implements AbsListView.OnScrollListener
	{
		private int mType;

		public mOnScrollListener(int type)
		{
			mType = type;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			// Near the bottom, onScroll fires repeatedly. The footer's isShown check and mLoading
			// keep this to one request per page. With 10 items plus the footer (total 11), 5 first
			// visible and 6 shown gives 11 ≥ 10, so it triggers.
			if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1) && mApplyItemList.get(mType).foot.isShown())
			{
				//到达底部
				switch (mType)
				{
					case 0:
						requestGetOutInList(false, TYPE_PERSON_IN);
						break;
					case 1:
						requestGetOutInList(false, TYPE_PERSON_OUT);
						break;
				}

			}
		}
	}

	/**
	 * Holds one tab's widgets; its position in mApplyItemList matches the child index in
	 * rl_content.
	 */
	public class ApplyItem
	{
		private BaseAdapter adapter;
		private PullToRefreshListView ptrl;
		private ListView lv;
		private View foot;
	}

}
