/*
 * Collects a photo and recipients chosen from the address book, then records a new express item
 * locally and announces it by broadcast. Both pickers are started for result, and onActivityResult
 * stores their output in mImagePath and sends. submitExpress checks recipients first, then the
 * photo, before inserting into PublishExpressSet, sending ACTION_EXPRESS_PUBLISH and closing.
 */
package com.renrarix.xxt.ui.activity.application.accesscontrol;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.acexpress.PublishExpressSet;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.ui.activity.addressbook.AddressBookActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

public class AddMailActivity extends BaseActivity
{
	public static final String EXTRA_SENDS = "extra_sends";
	
	/**
	 * These request codes let onActivityResult tell the photo picker's result apart from the
	 * address book's.
	 */
	public static final int	REQUEST_SELECT_PHOTO	= 1;
	public static final int	REQUEST_SELECT_USER		= 2;
	
	/**
	 * Stays null until a photo is picked, and submitExpress rejects an empty value.
	 */
	private String mImagePath;
	/**
	 * Stays null until a teacher is picked, and submitExpress refuses to continue while it is null
	 * or has empty SNs.
	 */
	private SendEntity sends;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_add_mail);
		
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		
		initViews();
	}
	
	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.div_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_photo).setOnClickListener(mOnClickListener);
		findViewById(R.id.rl_teacher).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_submit).setOnClickListener(mOnClickListener);
	}
	
	private void refreshImages()
	{
		// Once a photo is chosen, the add button is hidden and the image view takes its place.
		// Tapping the image reopens the picker to replace the photo.
		findViewById(R.id.btn_photo).setVisibility(View.GONE);
		
		DynamicImageView div_photo_grid = findViewById(R.id.div_photo);
		div_photo_grid.setVisibility(View.VISIBLE);
		
		addBroadcastView(div_photo_grid);
		
		// Width and height both use the screen width, so the thumbnail is a square as wide as the
		// screen.
		div_photo_grid.setThumbnailHeight(NormalUtil.getScreenWidth(mBaseActivity));
		div_photo_grid.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		div_photo_grid.requestImage(mImagePath, "");
		div_photo_grid.setOnClickListener(mOnClickListener);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Cancelled or failed pickers change nothing, so data, which may then be null, is never
		// read.
		if( resultCode != RESULT_OK )
		{
			return;
		}
		
		switch( requestCode )
		{
			case REQUEST_SELECT_PHOTO:
				// The picker returns a comma-separated path list and only the first is kept, so
				// "a.jpg,b.jpg" gives "a.jpg".
				mImagePath = data.getStringExtra("extra_path").split(",")[0];
				refreshImages();
				break;
			case REQUEST_SELECT_USER:
				// Replaces any earlier selection completely, and the shown names follow the new
				// entity.
				sends = (SendEntity) data.getSerializableExtra(EXTRA_SENDS);
				((TextView) findViewById(R.id.tv_teacher_name)).setText(sends.getNames());
				break;
			default:
				break;
		}
	}
	
	private View.OnClickListener	mOnClickListener	= new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch( v.getId() )
			{
				case R.id.btn_back:
					finish();
					break;
				case R.id.btn_photo:
				case R.id.div_photo:
				{
					Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
					intent.putExtra("extra_crop", false);
					startActivityForResult(intent, REQUEST_SELECT_PHOTO);
				}
					break;
				case R.id.rl_teacher:
				{
					Intent intent = new Intent(mBaseActivity, AddressBookActivity.class);
					intent.putExtra("extra_type", AddressBookActivity.TYPE_AC_SELECT_TEACHER);
					startActivityForResult(intent, REQUEST_SELECT_USER);
				}
					break;
				case R.id.btn_submit:
					submitExpress();
					break;
			}
		}
	};
	
	private void submitExpress()
	{
		// 判断输入是否有效
		if( sends == null || StringUtil.isEmpty(sends.getSNs()) )
		{
			// Recipients are checked before the photo, so with both missing only the recipient
			// message appears.
			NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_person_empty);
			return;
		}
		
		if( StringUtil.isEmpty(mImagePath) )
		{
			NormalUtil.showToast(mBaseActivity, R.string.wrong_publish_empty);
			return;
		}
		
		// Stores the item locally with the recipient SNs and the image path. The broadcast that
		// follows announces it before this screen closes.
		PublishExpressSet.insertPublishNew(mBaseActivity, sends.getSNs(), mImagePath);
		
		sendBroadcast(new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_EXPRESS_PUBLISH)));
		
		finish();
	}
}
