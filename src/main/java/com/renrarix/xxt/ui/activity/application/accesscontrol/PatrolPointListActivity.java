/*
 * Lists patrol points page by page in a pull-to-refresh list. getPatrolPoint either requests the
 * first page with id 0 or continues from the id of the last loaded point, and mLoading lets only
 * one request run at a time. broadcastHttp appends each page, or replaces the list on a first
 * page, and shows the footer only when a full page came back. Scrolling to the visible footer
 * loads the next page. A successful add or update response reloads the list from the start.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolPointEntity;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolPointListEntity;
import com.renrarix.xxt.http.request.accesscontrol.GetPatrolPointListRequest;
import com.renrarix.xxt.http.response.accesscontrol.AddPatrolPointResponse;
import com.renrarix.xxt.http.response.accesscontrol.GetPatrolPointListResponse;
import com.renrarix.xxt.http.response.accesscontrol.UpdatePatrolPointResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.PatrolPointAdapter;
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
 * 巡查列表
 */
public class PatrolPointListActivity extends BaseActivity {
	private ListView mListView;
	private PatrolPointAdapter mPatrolPointAdapter;
	/**
	 * Points collected across all pages; the list is cleared only when the response for id 0
	 * arrives.
	 */
	private List<PatrolPointEntity> mPatrolPoints = new ArrayList<PatrolPointEntity>();

	/**
	 * Set when a request starts and reset when any list response arrives, whether it succeeded or
	 * failed.
	 */
	private boolean mLoading;
	/**
	 * Footer that marks that more pages may exist; the scroll listener loads more only while it is
	 * shown.
	 */
	private View mFoot;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_list);
		StatusBarUtil.setTopViewPandding(mBaseActivity);

		initViews();
		mOnRefreshListener.onRefresh();
	}

	private void initViews() {
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_add).setOnClickListener(mOnClickListener);

		PullToRefreshListView ptrlv = findViewById(R.id.ptrl);
		ptrlv.setOnRefreshListener(mOnRefreshListener);
		mListView = ptrlv.getRefreshableView();

		mFoot = mLayoutInflater.inflate(R.layout.item_list_head, null);
		// The footer is added before setAdapter so the list can take footers later, then removed
		// right after so an empty list shows none.
		mListView.addFooterView(mFoot);

		mListView.setOnScrollListener(mOnScrollListener);
		mPatrolPointAdapter = new PatrolPointAdapter(mBaseActivity);
		mListView.setAdapter(mPatrolPointAdapter);
		mListView.removeFooterView(mFoot);
	}

	private void getPatrolPoint(boolean first) {
		// Calls made while a request is in flight are dropped, not queued.
		if (mLoading) {
			return;
		}
		mLoading = true;

		// paging continues from the id of the last loaded point
		long patrolId = 0;
		// A follow-up load sends the last point's id, for example the 10th point's id after one
		// page; a first load, or an empty list, sends 0.
		if (mPatrolPoints != null && mPatrolPoints.size() > 0 && !first) {
			patrolId = mPatrolPoints.get(mPatrolPoints.size() - 1).getPatrolID();
			// The footer is removed before it is added so it is never attached twice.
			mListView.removeFooterView(mFoot);
			mListView.addFooterView(mFoot);
		} else {
			mListView.removeFooterView(mFoot);
		}

		GetPatrolPointListRequest request = new GetPatrolPointListRequest(PatrolPointListEntity.class,
				GlobalManager.getToken(mBaseActivity), patrolId);
		// The response carries the id it was requested with, so broadcastHttp can tell a first
		// page from a later one.
		GetPatrolPointListResponse response = new GetPatrolPointListResponse(patrolId);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response) {
		if (response instanceof GetPatrolPointListResponse) {

			GetPatrolPointListResponse response2 = (GetPatrolPointListResponse) response;

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				PatrolPointListEntity baseEntity = (PatrolPointListEntity) response.getBaseEntity();
				if (baseEntity.getCode() == 0) {

					List<PatrolPointEntity> patrols = baseEntity.getPatrolPoints();

					if (response2.getPatrolId() == 0) {
						mPatrolPoints.clear();
					}
					mPatrolPoints.addAll(patrols);
					mPatrolPointAdapter.setmPatrols(mPatrolPoints);

					mListView.removeFooterView(mFoot);
					// A page of 10 or more means more may follow; a shorter page ends paging with
					// no footer.
					if (baseEntity.getPatrolPoints().size() >= 10) {
						mListView.addFooterView(mFoot);
					}
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

			mLoading = false;

			// The refresh indicator is stopped after every list response, including failures.
			PullToRefreshListView ptrlv = findViewById(R.id.ptrl);
			ptrlv.onRefreshComplete();
		} else if (response instanceof AddPatrolPointResponse || response instanceof UpdatePatrolPointResponse) {

			if (response.getTaskError() == AsyncTask.TaskError.NONE) {
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0) {
					PullToRefreshListView ptrlv = findViewById(R.id.ptrl);
					// After an add or update succeeds, the list reloads from the first page with
					// the refresh indicator showing.
					ptrlv.setRefreshingInternal(true);
					getPatrolPoint(true);
				} else {
					NormalUtil.showToast(mBaseActivity, baseEntity.getErrReason());
				}
			} else {
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}

		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_add:
				Intent intent = new Intent(mBaseActivity, AddPatrolActivity.class);
				startActivity(intent);
				break;
			}
		}
	};

	private AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// With 10 rows plus the footer, totalItemCount is 11, so loading starts once first +
			// visible reaches 10, for example 5 + 5.
			if (firstVisibleItem + visibleItemCount >= totalItemCount - 1 && mFoot.isShown()) {
				getPatrolPoint(false);
			}
		}
	};

	/**
	 * Also called directly from onCreate for the initial load.
	 */
	private PullToRefreshBaseView.OnRefreshListener mOnRefreshListener = new PullToRefreshBaseView.OnRefreshListener() {
		@Override
		public void onRefresh() {
			PullToRefreshListView ptrlv = findViewById(R.id.ptrl);
			ptrlv.setRefreshingInternal(true);
			getPatrolPoint(true);
		}
	};

}
