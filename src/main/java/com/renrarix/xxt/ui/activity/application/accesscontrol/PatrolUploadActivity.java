/*
 * Lists patrol records waiting to be uploaded, taken from two local stores: PatrolInfoSet and
 * PatrolInfoResultSet. refreshView rebuilds the list from both stores and gives it to the adapter;
 * it runs on create and on each of the three patrol-publish broadcast callbacks. The upload-all
 * button moves every PatrolInfoResultSet record into PatrolInfoSet through insertPublishNew, then
 * sends the ACTION_PATROL_INFO_PUBLISH broadcast.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.patrol.PatrolInfoResultSet;
import com.renrarix.xxt.data.database.patrol.PatrolInfoSet;
import com.renrarix.xxt.data.entity.accesscontrol.PatrolInfoEntity;
import com.renrarix.xxt.ui.adapter.PatrolUploadAdapter;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/*
 * 巡更待上传类
 */
public class PatrolUploadActivity extends BaseActivity
{
	private List<PatrolInfoEntity> mPatrols;
	
	private PatrolUploadAdapter mPatrolUploadAdapter;
	{
		// The instance initializer creates the list before onCreate, so refreshView can clear it.
		mPatrols = new ArrayList<PatrolInfoEntity>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patrol_upload);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initViews();
		// Must follow initViews, because refreshView uses the adapter that initViews creates.
		refreshView();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_all_upload).setOnClickListener(mOnClickListener);
		View empty = findViewById(R.id.sms_iv_empty);
		
		ListView listView = findViewById(R.id.lv);
		listView.setEmptyView(empty);
		
		mPatrolUploadAdapter = new PatrolUploadAdapter(mBaseActivity);
		listView.setAdapter(mPatrolUploadAdapter);
	}
	
	private void refreshView()
	{
		// Cleared first so that each refresh does not add duplicates.
		mPatrols.clear();
		
		List<PatrolInfoEntity> localPatrols = PatrolInfoSet.getPatrolInfoEntitys(mBaseActivity);
		for (PatrolInfoEntity localPatrol : localPatrols)
		{
			mPatrols.add(localPatrol);
		}
		
		// Records from PatrolInfoResultSet are appended after the PatrolInfoSet ones, so the list
		// shows those first.
		List<PatrolInfoEntity> errorPatrols = PatrolInfoResultSet.getPatrolInfoEntitys(mBaseActivity);
		for (PatrolInfoEntity errorPatrol : errorPatrols)
		{
			mPatrols.add(errorPatrol);
		}
		// The same list instance is passed on every refresh.
		mPatrolUploadAdapter.setmPatrols(mPatrols);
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
				case R.id.btn_all_upload:
					List<PatrolInfoEntity> patrolInfoEntitys = PatrolInfoResultSet.getPatrolInfoEntitys(mBaseActivity);
					for (PatrolInfoEntity patrolInfoEntity : patrolInfoEntitys)
					{
						// Each record is deleted from the result store, then inserted again as a
						// new publish; only the point ID, batch number, note and photo paths are
						// carried over.
						PatrolInfoResultSet.deletePatrolInfo(mBaseActivity, patrolInfoEntity);
						PatrolInfoSet.insertPublishNew(mBaseActivity, patrolInfoEntity.getPatrolPointID(), patrolInfoEntity.getBatchNumber(), patrolInfoEntity.getNote(), patrolInfoEntity.getPhotoPaths());
					}
					
					// Sent even when no records were moved.
					Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_PATROL_INFO_PUBLISH));
					mBaseActivity.sendBroadcast(intent);
					break;
				default:
					break;
			}
			
		}
	};
	
	/**
	 * Each of the three publish callbacks reloads the list from both stores.
	 */
	@Override
	protected void broadcastPatrolPublishNew()
	{
		refreshView();
	}
	
	@Override
	protected void broadcastPatrolPublishNewComplete()
	{
		refreshView();
	}
	
	@Override
	protected void broadcastPatrolPublishDelete()
	{
		refreshView();
	}
}
