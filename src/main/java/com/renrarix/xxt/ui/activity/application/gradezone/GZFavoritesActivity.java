package com.renrarix.xxt.ui.activity.application.gradezone;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.gradezone.GZClassEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewListEntity;
import com.renrarix.xxt.http.request.gradezone.DeleteFavoriteBlogRequest;
import com.renrarix.xxt.http.request.gradezone.GetFavoriteBlogsRequest;
import com.renrarix.xxt.http.response.gradezone.DeleteFavoriteBlogResponse;
import com.renrarix.xxt.http.response.gradezone.GetFavoriteBlogsResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.GZFavoriteAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GZFavoritesActivity extends BaseActivity
{
	public static final String		EXTRA_CLASS	= "extra_class";

	private ListView				mListView;
	private GZFavoriteAdapter		mGZFavoriteAdapter;
	private List<GZNewEntity>		mGZNewList	= new ArrayList<GZNewEntity>();
	private View					mFootView;
	private boolean					mLoading;
	private GZClassEntity			mSelectClass;

	private GZFavoriteAdapter.DelListener	mDelListener		= new GZFavoriteAdapter.DelListener()
																{

																	@Override
																	public void deleteFav(GZNewEntity newEntity)
																	{
																		showExitDialog(newEntity);
																	}

																	@Override
																	public void onClickAvatar(GZNewEntity newEntity)
																	{
																		Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
																		intent.putExtra("extra_type", GZHomeActivity.TYPE_PERSON);
																		intent.putExtra(EXTRA_CLASS, mSelectClass);
																		intent.putExtra("extra_name", newEntity.getRealName());
																		intent.putExtra("extra_sn", newEntity.getSN());
																		startActivity(intent);
																	}
																};
	private AbsListView.OnScrollListener	mOnScrollListener	= new AbsListView.OnScrollListener()
																{

																	@Override
																	public void onScrollStateChanged(AbsListView view, int scrollState)
																	{
																	}

																	@Override
																	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
																	{
																		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1)
																		{
																			if (mFootView.isShown())
																			{
																				loadMore();
																			}
																		}
																	}
																};

	private View.OnClickListener			mOnClickListener	= new View.OnClickListener()
																{

																	@Override
																	public void onClick(View v)
																	{
																		if (v.getId() == R.id.btn_back)
																		{
																			GZFavoritesActivity.this.finish();
																		}
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzfavorites);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
		showLoadingView();
		requestFavorite(-1);
	}

	private void initDatas()
	{
		Intent intent = getIntent();
		mSelectClass = (GZClassEntity) intent.getSerializableExtra(EXTRA_CLASS);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		mListView = findViewById(R.id.lv_favorites);
		mFootView = mLayoutInflater.inflate(R.layout.item_list_head, null);
		mListView.addFooterView(mFootView);
		mListView.setOnScrollListener(mOnScrollListener);
		mGZFavoriteAdapter = new GZFavoriteAdapter(mBaseActivity);
		mGZFavoriteAdapter.setDelListener(mDelListener);
		mListView.setAdapter(mGZFavoriteAdapter);
		mListView.removeFooterView(mFootView);
	}

	private void showExitDialog(final GZNewEntity newEntity)
	{
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				requestDelFav(newEntity);
			}
		};
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(R.string.prompt);
		dlgBuilder.setMessage(R.string.gradezone_favorite_del);
		dlgBuilder.setPositiveButton(R.string.confirm, listener);
		dlgBuilder.setNegativeButton(R.string.cancel, null);
		dlgBuilder.create().show();
	}

	private void loadMore()
	{
		if (mLoading)
		{
			return;
		}
		mLoading = true;
		// Once every loaded favourite was deleted, the next ones are the first page again.
		requestFavorite(mGZNewList.isEmpty() ? -1 : mGZNewList.get(mGZNewList.size() - 1).getId());
	}

	private void requestDelFav(GZNewEntity newEntity)
	{

		showLoadingView();
		DeleteFavoriteBlogRequest request = new DeleteFavoriteBlogRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), newEntity.getId());
		DeleteFavoriteBlogResponse response = new DeleteFavoriteBlogResponse(newEntity.getId());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void requestFavorite(int lastGZID)
	{
		GetFavoriteBlogsRequest request = new GetFavoriteBlogsRequest(GZNewListEntity.class, GlobalManager.getToken(mBaseActivity), 10,
				lastGZID);
		GetFavoriteBlogsResponse response = new GetFavoriteBlogsResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	private void deleteGzNew(int id)
	{
		for (GZNewEntity gzNewEntity : mGZNewList)
		{
			if (gzNewEntity.getId() == id)
			{
				mGZNewList.remove(gzNewEntity);
				break;
			}
		}
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetFavoriteBlogsResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					GZNewListEntity gzNewListEntity = (GZNewListEntity) baseEntity;
					mGZNewList.addAll(gzNewListEntity.getGZNews());
					findViewById(R.id.rl_empty).setVisibility(mGZNewList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					mGZFavoriteAdapter.setGZFav(mGZNewList);
					mListView.removeFooterView(mFootView);
					if (gzNewListEntity.getGZNews().size() >= baseEntity.getPageSize())
					{
						mListView.addFooterView(mFootView);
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
			mLoading = false;
			dismissLoadingView();
		}
		else if (response instanceof DeleteFavoriteBlogResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeleteFavoriteBlogResponse deleteFavoriteBlogResponse = (DeleteFavoriteBlogResponse) response;
					int id = deleteFavoriteBlogResponse.getGZFavId();
					deleteGzNew(id);
					mGZFavoriteAdapter.notifyDataSetChanged();
					findViewById(R.id.rl_empty).setVisibility(mGZNewList.isEmpty() ? View.VISIBLE : View.INVISIBLE);
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_del_success);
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
}
