/*
 * Shows family photos with names fetched from the server, and offers an edit list where entries
 * can be added, replaced, deleted and renamed. mFamilyInfos is the shared model: refreshView picks
 * the read-only list (ll_info) or the edit list (ll_edit), and both are rebuilt in full from it. A
 * tagId containing a dot marks a photo picked on the device rather than one the server already
 * holds. Saving reads names back from the edit rows, uploads each local photo one at a time
 * through broadcastHttp, then submits the whole list as a JSON array and reloads.
 */
package com.renrarix.xxt.ui.activity.application;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.MessageResultEntity;
import com.renrarix.xxt.data.entity.familyinfo.FamilyInfoEntity;
import com.renrarix.xxt.data.entity.familyinfo.FamilyInfoListEntity;
import com.renrarix.xxt.http.request.familyinfo.GetFamilyPhotosRequest;
import com.renrarix.xxt.http.request.familyinfo.SubmitFamilyPhotosRequest;
import com.renrarix.xxt.http.request.familyinfo.UpdateFamilyPicRequest;
import com.renrarix.xxt.http.response.familyinfo.GetFamilyPhotosResponse;
import com.renrarix.xxt.http.response.familyinfo.SubmitFamilyPhotosResponse;
import com.renrarix.xxt.http.response.familyinfo.UpdateFamilyPicResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.network.http.HttpResponse;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.thread.AsyncTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FamilyPicActivity extends BaseActivity
{
	/**
	 * Request codes for SelectPicActivity: the first appends a new entry, the second overwrites
	 * the entry at the index held in key.
	 */
	public static final int REQUEST_SELECT_PHOTO = 1;
	public static final int REQUEST_REPLACE_PHOTO = 2;
	/**
	 * Upper bound on edit entries; ll_edit has a trailing add row only while fewer entries are
	 * held, which is why several loops count ll_edit children minus one below this size.
	 */
	private static final int PIC_INFO_COUNT = 3;

	/**
	 * Model behind both lists; after each refreshPicInfos an entry's index equals its row position
	 * in ll_edit.
	 */
	private List<FamilyInfoEntity> mFamilyInfos = new ArrayList<>();
	/**
	 * True while the edit list is shown; it is set only through refreshView or on a successful
	 * submit.
	 */
	private boolean isEditting;
	private boolean isSaving;
	/**
	 * Index of the row whose photo is being replaced, kept across the trip to SelectPicActivity
	 * and read in onActivityResult.
	 */
	private int key;

	private View.OnClickListener mAddPicListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			// Typed names are copied into the model first, since onActivityResult rebuilds every
			// row from mFamilyInfos and would otherwise drop unsaved edits.
			setNameAndOrder();
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			intent.putExtra("extra_count", 1);
			intent.putExtra("extra_crop", false);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
			case R.id.btn_back:
				back();
				break;
			case R.id.btn_edit:
				refreshView(true);
				break;
			case R.id.btn_save:
				// Ignores repeat taps while a save chain is running; the flag clears on an
				// empty-name warning, a successful submit or a failed upload or submit.
				if (isSaving)
				{
					return;
				}
				isSaving = true;
				saveInfo();
				LinearLayout ll_edit = findViewById(R.id.ll_edit);
				int count;
				// Same row count as in setNameAndOrder: with three entries there is no add row,
				// otherwise the last child is the add row and has no et_name.
				if (mFamilyInfos.size() == PIC_INFO_COUNT)
				{
					count = ll_edit.getChildCount();
				}
				else
				{
					count = ll_edit.getChildCount() - 1;
				}
				for (int i = 0; i < count; i++)
				{
					View view = ll_edit.getChildAt(i);
					EditText et_name = view.findViewById(R.id.et_name);
					NormalUtil.hideSoftInput(mBaseActivity, et_name);
				}
				break;
			case R.id.tv_del:
			{
				setNameAndOrder();
				// The tag is the row index set in refreshPicInfos; unboxing to int makes the next
				// call remove by position, not by object.
				int key = (Integer) v.getTag();
				mFamilyInfos.remove(key);
				refreshPicInfos();
				break;
			}
			case R.id.tv_add:
				setNameAndOrder();
				Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
				intent.putExtra("extra_count", 1);
				intent.putExtra("extra_crop", false);
				startActivityForResult(intent, REQUEST_REPLACE_PHOTO);
				// Stored after the picker starts, but the result arrives later, so the index is in
				// place before onActivityResult reads it.
				FamilyPicActivity.this.key = (Integer) v.getTag();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_pic);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initViews();
		// The list contents and view mode are only set once the reply reaches broadcastHttp.
		getFamilyPhotos();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_edit).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_save).setOnClickListener(mOnClickListener);
	}

	/**
	 * Switches every visible part between modes: ll_info shows only outside edit mode with at
	 * least one entry, iv_empty only outside edit mode with none, and the matching list is then
	 * rebuilt.
	 */
	private void refreshView(boolean isEditting)
	{
		this.isEditting = isEditting;
		findViewById(R.id.ll_edit).setVisibility(this.isEditting ? View.VISIBLE : View.GONE);
		findViewById(R.id.ll_info).setVisibility(!this.isEditting && mFamilyInfos.size() > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_edit).setVisibility(this.isEditting ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_save).setVisibility(this.isEditting ? View.VISIBLE : View.GONE);
		findViewById(R.id.iv_empty).setVisibility(this.isEditting || (mFamilyInfos.size() > 0 && mFamilyInfos != null) ? View.GONE : View.VISIBLE);
		if (this.isEditting)
		{
			refreshPicInfos();
		}
		else
		{
			refreshFamilyInfos();
		}
	}

	/**
	 * Rebuilds the read-only list with one row per entry: a square thumbnail as wide as the
	 * screen, loaded from the server URL for its tagId, and the name below it.
	 */
	private void refreshFamilyInfos()
	{
		LinearLayout ll_info = findViewById(R.id.ll_info);
		clearDynamicImageView(ll_info);
		ll_info.removeAllViews();
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			View view = mLayoutInflater.inflate(R.layout.item_family_pic_info, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(layoutParams);
			ll_info.addView(view);

			final String imageUrl = XxtUtil.getImageUrl(mBaseActivity, mFamilyInfos.get(i).getTagId(), 35, false);
			DynamicImageView div_photo = view.findViewById(R.id.div_photo);
			div_photo.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div_photo.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
			div_photo.setBackgroundResource(R.drawable.bg_album);
			div_photo.setOnClickListener(new View.OnClickListener()
			{
				// 点击图片显示大图
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", imageUrl);
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					mBaseActivity.startActivity(intent);
				}
			});
			// Registered with the activity so that clearDynamicImageView can unregister it when
			// the list is rebuilt.
			mBaseActivity.addBroadcastView(div_photo);
			div_photo.requestImage(imageUrl);

			TextView tv_name = view.findViewById(R.id.tv_name);
			tv_name.setText(mFamilyInfos.get(i).getFamilyName());
		}
	}

	/**
	 * Rebuilds the edit list from mFamilyInfos; each row carries its index as the tag of its
	 * delete and replace buttons, and an add row follows while fewer than PIC_INFO_COUNT entries
	 * exist. Example: two entries give three children, rows 0 and 1 plus the add row.
	 */
	private void refreshPicInfos()
	{
		int topAndBottomMargin = getResources().getDimensionPixelSize(R.dimen.size10);
		LinearLayout ll_edit = findViewById(R.id.ll_edit);
		clearDynamicImageView(ll_edit);
		ll_edit.removeAllViews();
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			View view = mLayoutInflater.inflate(R.layout.item_family_pic_info_edit, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			layoutParams.topMargin = topAndBottomMargin;
			layoutParams.bottomMargin = topAndBottomMargin;
			view.setLayoutParams(layoutParams);
			ll_edit.addView(view);

			DynamicImageView div_photo = view.findViewById(R.id.div_photo);
			div_photo.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
			div_photo.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
			div_photo.setBackgroundResource(R.drawable.bg_album);
			mBaseActivity.addBroadcastView(div_photo);
			// A dotted tagId is a local path from SelectPicActivity not yet uploaded, so it is
			// loaded directly; otherwise it is a server id turned into a URL.
			if (mFamilyInfos.get(i).getTagId().contains("."))
			{
				div_photo.requestImage(mFamilyInfos.get(i).getTagId(), "");
			}
			else
			{
				div_photo.requestImage(XxtUtil.getImageUrl(mBaseActivity, mFamilyInfos.get(i).getTagId(), 35, false));
			}

			EditText et_name = view.findViewById(R.id.et_name);
			et_name.setText(mFamilyInfos.get(i).getFamilyName());

			View tv_del = view.findViewById(R.id.tv_del);
			tv_del.setTag(i);
			tv_del.setOnClickListener(mOnClickListener);

			View tv_replace = view.findViewById(R.id.tv_add);
			tv_replace.setTag(i);
			tv_replace.setOnClickListener(mOnClickListener);
		}
		if (mFamilyInfos.size() < PIC_INFO_COUNT)
		{
			View view = mLayoutInflater.inflate(R.layout.item_family_pic_info_add, null);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = topAndBottomMargin;
			view.setLayoutParams(layoutParams);
			view.setOnClickListener(mAddPicListener);
			ll_edit.addView(view);
		}
	}

	/**
	 * Walks the view tree depth first and unregisters every DynamicImageView from the activity
	 * before the views are discarded, so dropped rows do not stay registered.
	 */
	private void clearDynamicImageView(ViewGroup layout)
	{
		// 递归移除图片视图的广播注册
		for (int i = 0; i < layout.getChildCount(); i++)
		{
			View child = layout.getChildAt(i);
			if (child instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) child);
			}
			else if (child instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) child);
			}
		}
		layout.removeAllViews();
	}

	/**
	 * Copies each row's trimmed name into the entry at the same index and sets its order to that
	 * index; it relies on ll_edit rows matching mFamilyInfos one to one, so it must run before any
	 * list change triggers a rebuild.
	 */
	private void setNameAndOrder()
	{
		LinearLayout ll_edit = findViewById(R.id.ll_edit);
		int count;
		if (mFamilyInfos.size() == PIC_INFO_COUNT)
		{
			count = ll_edit.getChildCount();
		}
		else
		{
			count = ll_edit.getChildCount() - 1;
		}
		for (int i = 0; i < count; i++)
		{
			View view = ll_edit.getChildAt(i);
			EditText et_name = view.findViewById(R.id.et_name);
			mFamilyInfos.get(i).setFamilyName(et_name.getText().toString().trim());
			mFamilyInfos.get(i).setPicOrderid(i);
		}
	}

	@Override
	public void onBackPressed()
	{
		back();
	}

	/**
	 * In edit mode this asks before leaving: confirming reloads from the server, which drops local
	 * changes and returns to the read-only list once the reply succeeds, while cancel keeps
	 * editing. Outside edit mode the activity finishes.
	 */
	private void back()
	{
		if (isEditting)
		{
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					getFamilyPhotos();
				}
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.family_pic_exit);
			builder.setNegativeButton(R.string.cancel, null);
			builder.setPositiveButton(R.string.confirm, listener);
			builder.create().show();
		}
		else
		{
			finish();
		}
	}

	// 获取成员风采
	private void getFamilyPhotos()
	{
		// The loading view stays up until broadcastHttp handles the GetFamilyPhotosResponse.
		showLoadingView();
		GetFamilyPhotosRequest request = new GetFamilyPhotosRequest(FamilyInfoListEntity.class, GlobalManager.getToken(mBaseActivity));
		GetFamilyPhotosResponse response = new GetFamilyPhotosResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	// 上传成员照片
	private void upLoadPic(int picPosition)
	{
		// Uploads the local image of one entry; the compressed result and its length go in the
		// request, and the response carries picPosition so the reply can be matched to its entry.
		String tagId = mFamilyInfos.get(picPosition).getTagId();
		showLoadingView();
		String reducetionBitmap;
		try
		{
			reducetionBitmap = BitmapUtil.compressBitmap(mBaseActivity, tagId);
		}
		catch (RuntimeException e)
		{
			// A picked file that can't be decoded as an image is not sent.
			dismissLoadingView();
			isSaving = false;
			return;
		}
		UpdateFamilyPicRequest request = new UpdateFamilyPicRequest(MessageResultEntity.class, mBaseActivity, reducetionBitmap, Integer.toString(reducetionBitmap.length()));
		UpdateFamilyPicResponse response = new UpdateFamilyPicResponse(picPosition);
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	// 上传成员风采
	private void SubmitFamilyPhotos()
	{
		// Joins each entry's JSON with commas, trims the final comma and wraps the result in
		// brackets; two entries A and B give "A,B," and then "[A,B]". It runs only once
		// needUpLoadPicAndPosition finds no dotted tagId.
		String jsonInfos = "";
		String info = "";
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			try
			{
				info = mFamilyInfos.get(i).jsonToString();
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
			jsonInfos += info + ",";
		}
		if (!StringUtil.isEmpty(jsonInfos))
		{
			jsonInfos = jsonInfos.substring(0, jsonInfos.length() - 1);
		}
		SubmitFamilyPhotosRequest request = new SubmitFamilyPhotosRequest(BaseEntity.class, GlobalManager.getToken(mBaseActivity), "[" + jsonInfos + "]");
		SubmitFamilyPhotosResponse response = new SubmitFamilyPhotosResponse();
		HttpManager.startRequest(mBaseActivity, request, response);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled picker leaves the model and rows unchanged.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		switch (requestCode)
		{
		case REQUEST_SELECT_PHOTO:
		{
			// The new entry starts with only its local path as tagId, which marks it for upload on
			// save; its name is filled from the row later.
			String pathName = data.getStringExtra("extra_path");
			FamilyInfoEntity familyInfoEntity = new FamilyInfoEntity();
			familyInfoEntity.setTagId(pathName);
			mFamilyInfos.add(familyInfoEntity);
			refreshPicInfos();
			break;
		}
		case REQUEST_REPLACE_PHOTO:
		{
			String pathName = data.getStringExtra("extra_path");
			// Only the tagId changes; name and order were kept by setNameAndOrder before the
			// picker opened.
			FamilyInfoEntity familyInfoEntity = mFamilyInfos.get(key);
			familyInfoEntity.setTagId(pathName);
			mFamilyInfos.set(key, familyInfoEntity);
			refreshPicInfos();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Handles replies by response type. Each branch dismisses the loading view except when another
	 * upload is chained, and every failure in the save chain clears isSaving so the save button
	 * works again.
	 */
	@Override
	protected void broadcastHttp(final HttpResponse response)
	{
		if (response instanceof GetFamilyPhotosResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				FamilyInfoListEntity familyInfoListEntity = (FamilyInfoListEntity) response.getBaseEntity();
				// On a non-zero code the previous list and mode stay as they were.
				if (familyInfoListEntity.getCode() == 0)
				{
					mFamilyInfos.clear();
					mFamilyInfos.addAll(familyInfoListEntity.getFamilyInfos());
					refreshView(false);
				}
			}
			else
			{
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof UpdateFamilyPicResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				MessageResultEntity updateImageEntity = (MessageResultEntity) response.getBaseEntity();
				if (updateImageEntity.getCode() == 0)
				{
					UpdateFamilyPicResponse updateFamilyPicResponse = (UpdateFamilyPicResponse) response;
					// The entry's local path is replaced by the id the server returned, so the
					// next scan moves past it as long as that id has no dot.
					mFamilyInfos.get(updateFamilyPicResponse.getPicPosition()).setTagId(updateImageEntity.getTagID());
					if (needUpLoadPicAndPosition() >= 0)
					{
						upLoadPic(needUpLoadPicAndPosition());
						// Returning here skips dismissLoadingView, so the loading view that
						// upLoadPic just showed stays up across the chain.
						return;
					}
					SubmitFamilyPhotos();
				}
				else
				{
					isSaving = false;
				}
			}
			else
			{
				isSaving = false;
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
		else if (response instanceof SubmitFamilyPhotosResponse)
		{
			if (response.getTaskError() == AsyncTask.TaskError.NONE)
			{
				BaseEntity baseEntity = response.getBaseEntity();
				if (baseEntity.getCode() == 0)
				{
					// The reload that follows calls refreshView(false) on success, rebuilding the
					// read-only list from the saved data.
					isEditting = false;
					isSaving = false;
					getFamilyPhotos();
				}
				else
				{
					isSaving = false;
				}
			}
			else
			{
				isSaving = false;
				NormalUtil.showToast(mBaseActivity, response.getTaskErrorMessage());
			}
			dismissLoadingView();
		}
	}

	// 判断成员风采的名字是否有空
	private boolean nameIsEmpty()
	{
		// Returns true at the first edit row whose trimmed name is blank, skipping the trailing
		// add row when it is present; with no entries only the add row exists and the result is
		// false.
		LinearLayout ll_edit = findViewById(R.id.ll_edit);
		if (mFamilyInfos.size() == PIC_INFO_COUNT)
		{
			for (int i = 0; i < ll_edit.getChildCount(); i++)
			{
				View view = ll_edit.getChildAt(i);
				EditText et_name = view.findViewById(R.id.et_name);
				String name = et_name.getText().toString().trim();
				if (StringUtil.isEmpty(name))
				{
					return true;
				}
			}
		}
		else
		{
			for (int i = 0; i < ll_edit.getChildCount() - 1; i++)
			{
				View view = ll_edit.getChildAt(i);
				EditText et_name = view.findViewById(R.id.et_name);
				String name = et_name.getText().toString().trim();
				if (StringUtil.isEmpty(name))
				{
					return true;
				}
			}
		}
		return false;
	}

	// 保存信息
	private void saveInfo()
	{
		// Starts the save chain: a blank name shows a warning and clears isSaving; otherwise names
		// and order go into the model, then the first local photo is uploaded or, if there is
		// none, the list is submitted directly.
		LinearLayout ll_edit = findViewById(R.id.ll_edit);
		if (nameIsEmpty())
		{
			isSaving = false;
			DialogInterface.OnClickListener listener = null;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.msg_alert_title);
			builder.setMessage(R.string.family_pic_name_empty);
			builder.setPositiveButton(R.string.confirm, listener);
			builder.create().show();
			return;
		}
		// Names must reach the model before the chain starts, since the final submit reads them
		// from mFamilyInfos, not from the rows.
		setNameAndOrder();
		if (needUpLoadPicAndPosition() >= 0)
		{
			upLoadPic(needUpLoadPicAndPosition());
		}
		else
		{
			SubmitFamilyPhotos();
		}
	}

	// 返回第一张需要上传的图片位置，没有则返回-1
	private int needUpLoadPicAndPosition()
	{
		// A dotted tagId means a local photo still to upload. Example: tagIds "x", "p.jpg",
		// "q.jpg" give 1; after entry 1 gets a server id, the next call gives 2.
		if (mFamilyInfos.size() <= 0 && mFamilyInfos == null)
		{
			return -1;
		}
		for (int i = 0; i < mFamilyInfos.size(); i++)
		{
			if (mFamilyInfos.get(i).getTagId().contains("."))
			{
				return i;
			}
		}
		return -1;
	}
}
