package com.renrarix.xxt.ui.activity.application.gradezone;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.gradezone.GZNewSet;
import com.renrarix.xxt.data.entity.gradezone.GZClassEntity;
import com.renrarix.xxt.data.entity.gradezone.GZCommentEntity;
import com.renrarix.xxt.data.entity.gradezone.GZCommentListEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewEntity;
import com.renrarix.xxt.data.entity.gradezone.GZNewListEntity;
import com.renrarix.xxt.data.entity.gradezone.GZPraiseEntity;
import com.renrarix.xxt.http.request.gradezone.AddFavoriteBlogRequest;
import com.renrarix.xxt.http.request.gradezone.AddPraiseRequest;
import com.renrarix.xxt.http.request.gradezone.DeleteBlogRequest;
import com.renrarix.xxt.http.request.gradezone.DeleteCommentRequest;
import com.renrarix.xxt.http.request.gradezone.DeletePraiseRequest;
import com.renrarix.xxt.http.request.gradezone.GetBlogCommentsRequest;
import com.renrarix.xxt.http.request.gradezone.GetNoReadCommentRequest;
import com.renrarix.xxt.http.response.gradezone.AddBlogCommentResponse;
import com.renrarix.xxt.http.response.gradezone.AddFavoriteBlogResponse;
import com.renrarix.xxt.http.response.gradezone.AddPraiseResponse;
import com.renrarix.xxt.http.response.gradezone.DeleteBlogResponse;
import com.renrarix.xxt.http.response.gradezone.DeleteCommentResponse;
import com.renrarix.xxt.http.response.gradezone.DeletePraiseResponse;
import com.renrarix.xxt.http.response.gradezone.GetBlogCommentsResponse;
import com.renrarix.xxt.http.response.gradezone.GetNoReadCommentResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.ui.adapter.GZNewAdapter;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.thread.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class GZMessageActivity extends GZCommentActivity
{
	public static final String	EXTRA_CLASS	= "extra_class";

	private ListView			mListView;
	private GZNewAdapter		mGZNewAdapter;
	private List<GZNewEntity>	mGZNews		= new ArrayList<GZNewEntity>();
	private GZClassEntity		mSelectClass;

	private GZNewAdapter.OpertionListener	mOpertionListener	= new GZNewAdapter.OpertionListener()
																{

																	@Override
																	public void deleteNew(GZNewEntity newEntity)
																	{
																		showLoadingView();
																		DeleteBlogRequest request = new DeleteBlogRequest(BaseEntity.class,
																				GlobalManager.getToken(mBaseActivity), newEntity.getId());
																		DeleteBlogResponse response = new DeleteBlogResponse(newEntity.getId());
																		HttpManager.startRequest(mBaseActivity, request, response);
																	}

																	@Override
																	public void favNew(GZNewEntity newEntity)
																	{
																		AddFavoriteBlogRequest request = new AddFavoriteBlogRequest(
																				BaseEntity.class, GlobalManager.getToken(mBaseActivity),
																				newEntity.getId());
																		AddFavoriteBlogResponse response = new AddFavoriteBlogResponse();
																		HttpManager.startRequest(mBaseActivity, request, response);
																	}

																	@Override
																	public void zan(GZNewEntity newEntity)
																	{
																		showLoadingView();
																		if (newEntity.getMyPraiseId() <= 0)
																		{
																			// 点赞
																			AddPraiseRequest request = new AddPraiseRequest(GZPraiseEntity.class,
																					GlobalManager.getToken(mBaseActivity), newEntity.getId());
																			AddPraiseResponse response = new AddPraiseResponse(newEntity.getId());
																			HttpManager.startRequest(mBaseActivity, request, response);
																		}
																		else
																		{
																			// 取消赞
																			DeletePraiseRequest request = new DeletePraiseRequest(BaseEntity.class,
																					GlobalManager.getToken(mBaseActivity),
																					newEntity.getMyPraiseId());
																			DeletePraiseResponse response = new DeletePraiseResponse(
																					newEntity.getId(), newEntity.getMyPraiseId());
																			HttpManager.startRequest(mBaseActivity, request, response);
																		}
																	}

																	@Override
																	public void moreComments(GZNewEntity newEntity)
																	{
																		showLoadingView();
																		GetBlogCommentsRequest request = new GetBlogCommentsRequest(
																				GZCommentListEntity.class,
																				GlobalManager.getToken(mBaseActivity), newEntity.getId());
																		GetBlogCommentsResponse response = new GetBlogCommentsResponse(
																				newEntity.getId());
																		HttpManager.startRequest(mBaseActivity, request, response);
																	}

																	@Override
																	public void deleteComment(GZNewEntity newEntity, GZCommentEntity commentEntity)
																	{
																		showLoadingView();
																		DeleteCommentRequest request = new DeleteCommentRequest(BaseEntity.class,
																				GlobalManager.getToken(mBaseActivity), commentEntity.getId());
																		DeleteCommentResponse response = new DeleteCommentResponse(
																				newEntity.getId(), commentEntity.getId());
																		HttpManager.startRequest(mBaseActivity, request, response);
																	}

																	@Override
																	public void onClickAvatar(GZNewEntity newEntity)
																	{
																		Intent intent = new Intent(mBaseActivity, GZHomeActivity.class);
																		intent.putExtra("extra_type", GZHomeActivity.TYPE_PERSON);
																		intent.putExtra("extra_name", newEntity.getRealName());
																		intent.putExtra("extra_class", mSelectClass);
																		intent.putExtra("extra_sn", newEntity.getSN());
																		startActivity(intent);
																	}

																	@Override
																	public void comment(String content, GZNewEntity newEntity, String inputSN, int type, int mCommentPosition)
																	{
																		doComment(content, newEntity.getId(), inputSN, type, mCommentPosition);
																	}
																};
	private View.OnClickListener			mOnClickListener	= new View.OnClickListener()
																{

																	@Override
																	public void onClick(View v)
																	{
																		if (v.getId() == R.id.btn_back)
																		{
																			setResult(RESULT_OK);
																			GZMessageActivity.this.finish();
																		}
																	}
																};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gzmessage);
		initDatas();
		initViews();
		requestGetNoReadComment();
	}

	private void initDatas()
	{
		Intent intent = getIntent();
		mSelectClass = (GZClassEntity) intent.getSerializableExtra(EXTRA_CLASS);
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		mListView = findViewById(R.id.lv);
		mGZNewAdapter = new GZNewAdapter(mBaseActivity, 1);
		mGZNewAdapter.setOpertionListener(mOpertionListener);
		mListView.setAdapter(mGZNewAdapter);
	}

	private void requestGetNoReadComment()
	{
		showLoadingView();
		long lastCommentId = GZNewSet.getMaxCommentId(mBaseActivity, mSelectClass.getClassID());
		GetNoReadCommentRequest request = new GetNoReadCommentRequest(GZNewListEntity.class, GlobalManager.getToken(mBaseActivity), lastCommentId,
				mSelectClass.getMsgSN());
		GetNoReadCommentResponse response = new GetNoReadCommentResponse(mSelectClass.getClassID());
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void broadcastHttp(HttpResponse response)
	{
		if (response instanceof GetNoReadCommentResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					GZNewListEntity gzNewListEntity = (GZNewListEntity) baseEntity;
					mGZNews = gzNewListEntity.getGZNews();
					mGZNewAdapter.setGZNews(mGZNews);
					setResult(RESULT_OK);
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
		else if (response instanceof AddFavoriteBlogResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0 || baseEntity.getCode() == 1005)
				{
					NormalUtil.showToast(mBaseActivity, R.string.gradezone_favorite_success);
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
		}
		else if (response instanceof DeleteBlogResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					int id = ((DeleteBlogResponse) response).getGZNewId();
					deleteGzNew(id);
					mGZNewAdapter.notifyDataSetChanged();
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
		else if (response instanceof AddPraiseResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					AddPraiseResponse addPraiseResponse = (AddPraiseResponse) response;
					int gzId = addPraiseResponse.getGZNewId();
					GZPraiseEntity praiseEntity = (GZPraiseEntity) baseEntity;
					addZanGzNew(gzId, praiseEntity);
					mGZNewAdapter.notifyDataSetChanged();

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
		else if (response instanceof DeletePraiseResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeletePraiseResponse deletePraiseResponse = (DeletePraiseResponse) response;
					int gzId = deletePraiseResponse.getGZNewId();
					int praiseId = deletePraiseResponse.getPraiseId();
					deleteZanGzNew(gzId, praiseId);
					mGZNewAdapter.notifyDataSetChanged();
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
		else if (response instanceof AddBlogCommentResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					AddBlogCommentResponse addBlogCommentResponse = (AddBlogCommentResponse) response;
					int blogId = addBlogCommentResponse.getBlogId();
					GZCommentEntity commentEntity = (GZCommentEntity) baseEntity;
					commentEntity.setComment(addBlogCommentResponse.getComment());
					commentEntity.setSN(GlobalManager.getSN(mBaseActivity));
					addCommentGzNew(blogId, commentEntity);
					mGZNewAdapter.notifyDataSetChanged();
					clearComment();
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
		}
		else if (response instanceof GetBlogCommentsResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					GetBlogCommentsResponse getBlogCommentsResponse = (GetBlogCommentsResponse) response;
					int blogId = getBlogCommentsResponse.getBlogId();
					replaceGZComments(blogId, (GZCommentListEntity) baseEntity);
					mGZNewAdapter.notifyDataSetChanged();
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
		else if (response instanceof DeleteCommentResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					DeleteCommentResponse deleteCommentResponse = (DeleteCommentResponse) response;
					int blogId = deleteCommentResponse.getBlogId();
					int commentId = deleteCommentResponse.getCommentId();

					deleteGZComments(blogId, commentId);
					mGZNewAdapter.notifyDataSetChanged();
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

	private void deleteGzNew(int id)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == id)
			{
				mGZNews.remove(gzNewEntity);
				break;
			}
		}
	}

	private void addZanGzNew(int id, GZPraiseEntity praiseEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == id)
			{
				gzNewEntity.setMyPraiseId(praiseEntity.getId());
				gzNewEntity.getPraises().add(0, praiseEntity);
				break;
			}
		}
	}

	private void deleteZanGzNew(int id, int praiseId)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == id && gzNewEntity.getMyPraiseId() == praiseId)
			{
				gzNewEntity.setMyPraiseId(-1);
				for (GZPraiseEntity praiseEntity : gzNewEntity.getPraises())
				{
					if (praiseEntity.getId() == praiseId)
					{
						gzNewEntity.getPraises().remove(praiseEntity);
						break;
					}
				}
				break;
			}
		}
	}

	private void addCommentGzNew(int id, GZCommentEntity commentEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == id)
			{
				gzNewEntity.setCommentCount(gzNewEntity.getCommentCount() + 1);
				gzNewEntity.getComments().add(0, commentEntity);
				break;
			}
		}
	}

	private void replaceGZComments(int blogId, GZCommentListEntity gzCommentListEntity)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == blogId)
			{
				gzNewEntity.setCommentCount(gzCommentListEntity.getGZComments().size());
				gzNewEntity.setComments(gzCommentListEntity.getGZComments());
				break;
			}
		}
	}

	private void deleteGZComments(int blogId, int commentId)
	{
		for (GZNewEntity gzNewEntity : mGZNews)
		{
			if (gzNewEntity.getId() == blogId)
			{
				for (GZCommentEntity commentEntity : gzNewEntity.getComments())
				{
					if (commentEntity.getId() == commentId)
					{
						gzNewEntity.getComments().remove(commentEntity);
						gzNewEntity.setCommentCount(gzNewEntity.getCommentCount() - 1);
						break;
					}
				}
				break;
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		setResult(RESULT_OK);
		this.finish();
	}

	@Override
	protected ListView getListView()
	{
		return mListView;
	}

}
