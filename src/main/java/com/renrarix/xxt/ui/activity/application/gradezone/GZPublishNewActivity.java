/*
 * Collects a post's text, up to nine local image paths and two switches, then hands the post to
 * the database and finishes. mImages is the one list behind the preview grid, the picker's
 * remaining count, the viewer and the stored post, and every change to it is followed by
 * refreshImages. refreshImages rebuilds the grid from scratch, first unregistering its old image
 * views through clearDynamicImageView.
 */
package com.renrarix.xxt.ui.activity.application.gradezone;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.gradezone.PublishNewSet;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.android.StatusBarUtil;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.SelectPicActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 发表班级动态：文字（最多140字）和最多9张图片。The post is stored in PublishNew and broadcast 9
 * wakes GZPublishManager, which uploads it in the background; the class home shows it as
 * publishing until then.
 */
public class GZPublishNewActivity extends BaseActivity
{
	public static final String EXTRA_CLASS_ID = "extra_class_id";

	/**
	 * Request code matched in onActivityResult for the picker's result.
	 */
	private static final int REQUEST_SELECT_PHOTO = 1;

	/**
	 * 最多上传图片张数
	 */
	private static final int PHOTO_COUNT = 9;

	private int mClassId;

	/**
	 * Local image paths in display order; the list order gives each image's index in the viewer
	 * and its order in the stored string.
	 */
	private List<String> mImages = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gz_publish_new);
		StatusBarUtil.setTopViewPandding(mBaseActivity);
		// Defaults to 0 when the caller gives no class id, and is stored with the post as is.
		mClassId = getIntent().getIntExtra(EXTRA_CLASS_ID, 0);
		initViews();
		refreshImages();
	}

	private void initViews()
	{
		findViewById(R.id.btn_back).setOnClickListener(mOnClickListener);
		findViewById(R.id.btn_publish).setOnClickListener(mOnClickListener);
		EditText edit = findViewById(R.id.et_content);
		edit.addTextChangedListener(mTextWatcher);
		((TextView) findViewById(R.id.tv_number)).setText(getString(R.string.gradezone_publish_number, "0"));
	}

	private TextWatcher mTextWatcher = new TextWatcher()
	{
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			((TextView) findViewById(R.id.tv_number)).setText(getString(R.string.gradezone_publish_number, s.length() + ""));
			// Text past 140 characters is cut off; setText re-enters this watcher once.
			if (s.length() > 140)
			{
				EditText et = findViewById(R.id.et_content);
				s.delete(140, s.length());
				et.setText(s);
				et.setSelection(140);
			}
		}
	};

	/**
	 * Four slots a row; while fewer than 9 images are held the last slot is the add button.
	 */
	private void refreshImages()
	{
		int margin = getResources().getDimensionPixelSize(R.dimen.size10);
		int size = getResources().getDimensionPixelSize(R.dimen.size60);

		LinearLayout rootLayout = findViewById(R.id.ll_publish_photo);
		clearDynamicImageView(rootLayout);
		// Rows are size / 4 + 1: 3 images give 1 row, 4 images give 2 rows so the add button can
		// go on the second, and 9 give 3.
		for (int i = 0; i < mImages.size() / 4 + 1; i++)
		{
			LinearLayout linearLayout = new LinearLayout(mBaseActivity);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llp.bottomMargin = margin;
			linearLayout.setLayoutParams(llp);
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			rootLayout.addView(linearLayout);
		}
		// One slot more than the image count; with 9 images the extra index 9 fails both tests
		// below and adds nothing.
		for (int i = 0; i < mImages.size() + 1; i++)
		{
			// Slot i goes in row i / 4, so with 5 images the add button (i = 5) sits second in row
			// 1.
			LinearLayout parentLinearLayout = (LinearLayout) rootLayout.getChildAt(i / 4);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(size, size);
			llp.leftMargin = margin;
			if (i < mImages.size())
			{
				View view = mLayoutInflater.inflate(R.layout.item_gz_publish_photo, null);
				parentLinearLayout.addView(view, llp);
				DynamicImageView imageView = view.findViewById(R.id.div);
				addBroadcastView(imageView);
				imageView.requestImage(mImages.get(i), "");
				// The image's tag is its index for the viewer; the delete icon's tag is its path.
				imageView.setTag(i);
				imageView.setOnClickListener(mOnClickListener);
				View delete = view.findViewById(R.id.iv_delete);
				delete.setTag(mImages.get(i));
				delete.setOnClickListener(mOnClickListener);
			}
			else if (i < PHOTO_COUNT)
			{
				// The add button is a plain ImageView, so clearDynamicImageView has nothing to
				// unregister for it.
				ImageView imageView = new ImageView(mBaseActivity);
				imageView.setLayoutParams(llp);
				imageView.setBackgroundResource(R.drawable.btn_add_photo);
				imageView.setOnClickListener(mAddPicListener);
				parentLinearLayout.addView(imageView);
			}
		}
	}

	/**
	 * Walks the whole tree, because the DynamicImageViews sit inside inflated items inside row
	 * layouts, and unregisters each before the views are dropped.
	 */
	private void clearDynamicImageView(ViewGroup viewGroup)
	{
		for (int i = 0; i < viewGroup.getChildCount(); i++)
		{
			View view = viewGroup.getChildAt(i);
			if (view instanceof DynamicImageView)
			{
				removeBroadcastView((DynamicImageView) view);
			}
			else if (view instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) view);
			}
		}
		// Children are removed only after the loop, so the index walk above sees a stable child
		// list.
		viewGroup.removeAllViews();
	}

	private void requestPublish()
	{
		EditText editText = findViewById(R.id.et_content);
		String txt = editText.getText().toString().trim();
		// A post needs text or at least one image.
		if (StringUtil.isEmpty(txt) && mImages.size() <= 0)
		{
			NormalUtil.showToast(mBaseActivity, R.string.gradezone_publish_empty);
			return;
		}
		// Paths joined with a trailing comma, for example "a.jpg,b.jpg,"; an empty list gives "".
		String imgUrl = "";
		for (String s : mImages)
		{
			imgUrl = imgUrl + s + ",";
		}
		// Both switches are stored as 1 when checked and 0 when not.
		int allowOpen = ((CheckBox) findViewById(R.id.cb_allow_open)).isChecked() ? 1 : 0;
		int allowComment = ((CheckBox) findViewById(R.id.cb_allow_comment)).isChecked() ? 1 : 0;
		// The post is only saved locally here; nothing is uploaded on this screen, and finish
		// follows right after the broadcast.
		PublishNewSet.insertPublishNew(mBaseActivity, txt, mClassId, allowOpen, allowComment, imgUrl);
		// Sent after the insert, so the receivers find the new record.
		sendBroadcast(new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_GZ_PUBLISH_NEW)));
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A cancelled pick leaves the list and the grid unchanged.
		if (resultCode != RESULT_OK)
		{
			return;
		}
		if (requestCode == REQUEST_SELECT_PHOTO)
		{
			// The picker returns comma-joined paths.
			String path = data.getStringExtra(SelectPicActivity.EXTRA_PATH);
			// For example, "a.jpg,b.jpg" adds two images and redraws the grid once.
			for (String s : path.split("\\,"))
			{
				mImages.add(s);
			}
			refreshImages();
		}
	}

	private View.OnClickListener mAddPicListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(mBaseActivity, SelectPicActivity.class);
			// Only the remaining room is offered, for example 9 - 3 = 6 when three images are
			// held, which keeps the list at nine or fewer.
			intent.putExtra(SelectPicActivity.EXTRA_COUNT, PHOTO_COUNT - mImages.size());
			intent.putExtra(SelectPicActivity.EXTRA_CROP, false);
			startActivityForResult(intent, REQUEST_SELECT_PHOTO);
		}
	};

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
				case R.id.btn_publish:
					requestPublish();
					break;
				case R.id.div:
				{
					// The viewer gets the same comma-joined string with a trailing comma, and the
					// tapped index as its start position.
					String url = "";
					for (String image : mImages)
					{
						url = url + image + ",";
					}
					Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
					intent.putExtra("extra_urls", url);
					intent.putExtra("extra_pos", (Integer) v.getTag());
					intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
					startActivity(intent);
					break;
				}
				case R.id.iv_delete:
					// Removes the first entry equal to the path kept in the delete icon's tag,
					// then rebuilds the grid so the indices used by the viewer match the list
					// again.
					mImages.remove((String) v.getTag());
					refreshImages();
					break;
				default:
					break;
			}
		}
	};
}
