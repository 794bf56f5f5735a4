package com.renrarix.xxt.ui.activity.application.homework;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.data.entity.PersonListEntity;
import com.renrarix.xxt.http.request.homework.GetNoReadRequest;
import com.renrarix.xxt.http.response.homework.GetNoReadResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 作业阅读情况：列出还没有阅读这条作业的人（GetNoRead）。"extra_id" is the homework id.
 */
public class HWDetailsActivity extends BaseActivity
{
	public static final String EXTRA_ID = "extra_id";

	private String mId;

	private List<String> mNames = new ArrayList<String>();

	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hw_details);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		mId = getIntent().getStringExtra(EXTRA_ID);
		initViews();
		requestNoRead();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		ListView listView = findViewById(R.id.lv);
		mAdapter = new ArrayAdapter<String>(mBaseActivity, R.layout.item_hw_noread, R.id.tv_name, mNames);
		listView.setAdapter(mAdapter);
	}

	private void requestNoRead()
	{
		showLoadingView();
		// Homework ids are numeric strings.
		GetNoReadRequest request = new GetNoReadRequest(PersonListEntity.class, GlobalManager.getToken(mBaseActivity), Integer.parseInt(mId));
		GetNoReadResponse response = new GetNoReadResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetNoReadResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				PersonListEntity personListEntity = (PersonListEntity) response.getBaseEntity();
				if (personListEntity.getCode() == 0)
				{
					mNames.clear();
					for (PersonEntity person : personListEntity.getPersons())
					{
						mNames.add(person.getRealName());
					}
					mAdapter.notifyDataSetChanged();
					// Nobody left means everyone has read it.
					findViewById(R.id.tv_empty).setVisibility(mNames.isEmpty() ? View.VISIBLE : View.GONE);
				}
				else
				{
					NormalUtil.showToast(mBaseActivity, personListEntity.getErrReason());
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
			if (v.getId() == R.id.btn_back)
			{
				finish();
			}
		}
	};
}
