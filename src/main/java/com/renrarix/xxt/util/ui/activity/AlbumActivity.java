/*
 * Lists the device's image albums and relays a picked image back to whoever started this screen.
 * On creation it queries MediaStore for all external images, newest modified first, and groups
 * them into AlbumEntity objects by folder name for an AlbumAdapter list. Tapping an album starts
 * SysImageActivity for a result and passes on the photo count from the launching intent. That
 * result is forwarded: a cancel ends this screen through back(), and any other action returns the
 * picked path tagged ACTION_OK. Every exit reports RESULT_OK, so callers must read EXTRA_ACTION to
 * tell a pick from a cancel.
 */
package com.renrarix.xxt.util.ui.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.entity.sysimage.AlbumEntity;
import com.renrarix.xxt.util.entity.sysimage.SysImageEntity;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.ui.adapter.AlbumAdapter;

import java.util.ArrayList;
import java.util.List;

public class AlbumActivity extends BaseActivity
{
	private static final int REQUEST_PIC = 1;

	/**
	 * Values of EXTRA_ACTION, both in the result this screen returns and in the one it reads back
	 * from the image screen.
	 */
	public static final int ACTION_CANCEL	= 1;
	public static final int ACTION_OK		= 2;

	public static final String EXTRA_ACTION	= "extra_action";
	public static final String EXTRA_COUNT	= "extra_count";

	private static final String[] STORE_IMAGES =
	{
			MediaStore.Images.Media.BUCKET_ID, // 相册的ID
			MediaStore.Images.Media.BUCKET_DISPLAY_NAME, // 照片所在的文件夹名称
			MediaStore.Images.Media.DATA, // 照片的文件路径
	};

	private List<AlbumEntity> mAlbums = new ArrayList<AlbumEntity>();
	private AlbumAdapter mAlbumAdapter;

	/**
	 * How many photos may be picked; it is read from EXTRA_COUNT with a default of 1 and handed
	 * unchanged to SysImageActivity.
	 */
	private int mPhotoCount;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		initDatas();
		initViews();
	}

	private void initDatas()
	{
		mPhotoCount = getIntent().getIntExtra(EXTRA_COUNT, 1);
		mAlbums = getPhotoAlbum();
	}

	private void initViews()
	{
		findViewById(R.id.btn_cancel).setOnClickListener(mOnClickListener);
		ListView mListView = findViewById(R.id.lv);
		mAlbumAdapter = new AlbumAdapter(this);
		mAlbumAdapter.setAlbums(mAlbums);
		mListView.setAdapter(mAlbumAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK is ignored, and the album list stays open.
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_PIC:
				{
					// A missing action counts as a cancel, so this screen also closes and reports
					// ACTION_CANCEL.
					int action = data.getIntExtra(EXTRA_ACTION, ACTION_CANCEL);
					switch (action)
					{
						case ACTION_CANCEL:
						{
							back();
						}
						break;
						default:
						{
							// Any action other than ACTION_CANCEL is treated as a pick: the path
							// under "extra_path" is copied into a fresh result marked ACTION_OK.
							String path = data.getStringExtra("extra_path");
							Intent intent = new Intent();
							intent.putExtra(EXTRA_ACTION, ACTION_OK);
							intent.putExtra("extra_path", path);
							intent.putExtra("extra_path", path);
							setResult(RESULT_OK, intent);
							finish();
						}
						break;
					}
				}
				break;
			}
		}
	}

	/**
	 * 得到图片集
	 */
	private List<AlbumEntity> getPhotoAlbum()
	{
		List<AlbumEntity> mResult = new ArrayList<AlbumEntity>();
		// Sorting by DATE_MODIFIED descending means albums are created in the order of their
		// newest image, and images inside each album keep that newest-first order. A null cursor
		// yields an empty list.
		Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES,
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " desc");
		if (cursor == null)
		{
			return mResult;
		}
		AlbumEntity albumEntity = null;
		while (cursor.moveToNext())
		{
			int bucketId = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
			String bucketName = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)); // 该照片的父路径名

			String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			// Rows whose file FileUtil reports as empty are skipped and never create an album.
			if (FileUtil.isEmptyFile(path))
			{
				continue;
			}
			SysImageEntity pEntity = new SysImageEntity();
			pEntity.setPath(path);

			// Albums are matched by bucket name, not by BUCKET_ID, so two folders with the same
			// display name share one entry.
			boolean isSameName = false;
			if (albumEntity != null)
			{
				for (int i = 0; i < mResult.size(); i++)
				{
					if (mResult.get(i) != null && mResult.get(i).getName() != null && bucketName != null)
					{
						if (bucketName.equals(mResult.get(i).getName()))
						{
							isSameName = true;
						}
					}
				}
			}
			// The first usable row always opens an album, even when its name is null; later rows
			// open one only for a new non-null name. Example: rows from folders A, B, A give
			// albums [A, B], with A holding two images.
			if (albumEntity == null || (!isSameName && bucketName != null))
			{
				albumEntity = new AlbumEntity();
				albumEntity.setId(bucketId);
				albumEntity.setName(bucketName);
				mResult.add(albumEntity);
			}
			// Finds the album whose name equals this row's name; a row with a null name falls back
			// to index 0, the first album.
			int index = 0;
			for (int i = 0; i < mResult.size(); i++)
			{
				if (mResult.get(i) != null && mResult.get(i).getName() != null && bucketName != null)
				{
					if (bucketName.equals(mResult.get(i).getName()))
					{
						index = i;
						break;
					}
				}
			}

			mResult.get(index).getImages().add(pEntity);
		}
		cursor.close();
		return mResult;
	}

	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent(mBaseActivity, SysImageActivity.class);
			intent.putExtra("extra_count", mPhotoCount);
			// The adapter item is the AlbumEntity from mAlbums, passed whole as an extra.
			intent.putExtra("extra_album", (AlbumEntity) parent.getItemAtPosition(position));
			startActivityForResult(intent, REQUEST_PIC);
		}
	};

	private View.OnClickListener mOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_cancel:
				{
					back();
				}
				break;
			}
		}
	};

	@Override
	public void onBackPressed()
	{
		back();
	}

	/**
	 * The cancel button, the back key and a cancelled pick all end here, with RESULT_OK plus
	 * ACTION_CANCEL rather than RESULT_CANCELED.
	 */
	private void back()
	{
		Intent intent = new Intent();
		intent.putExtra(EXTRA_ACTION, ACTION_CANCEL);
		setResult(RESULT_OK, intent);
		finish();
	}
}
