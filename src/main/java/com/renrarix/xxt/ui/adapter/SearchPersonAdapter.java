/*
 * Shows search results as rows with a name, an avatar and a check button, and the type given to
 * setPersons decides how a tap behaves. For types 2 and 3, the check button is hidden and a row
 * tap hands the person to the OnAbListener. For any other type, a tap on the row or on the check
 * button flips the person's checked flag and refreshes. The avatar background is chosen from the
 * person's SN. Department and class placeholders stay as they are, while anyone else gets an image
 * requested from the avatar URL. Tapping the avatar opens StudentInfoActivity for that SN.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchPersonAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;

	private List<PersonEntity> mPersons;

	/**
	 * Stays 0 until setPersons is called, which gives the toggle behaviour with the check button
	 * visible.
	 */
	private int mType;

	/**
	 * Optional. When it is null, row taps for types 2 and 3 do nothing.
	 */
	private OnAbListener mOnAbListener;

	public SearchPersonAdapter(BaseActivity baseActivity)
	{
		mPersons = new ArrayList<PersonEntity>();
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAbListener(OnAbListener onAbListener)
	{
		mOnAbListener = onAbListener;
	}

	/**
	 * The list is kept by reference, so the checked flags changed by taps end up in the caller's
	 * entities.
	 */
	public void setPersons(List<PersonEntity> persons, int type)
	{
		mPersons = persons;
		mType = type;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mPersons.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder = null;
		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_search_person, null);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.divAvatar = convertView.findViewById(R.id.div_avatar);
			viewHolder.ibCheck = convertView.findViewById(R.id.ib_check);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// types 2 and 3 select a single person, so no check box
		if (mType == 2 || mType == 3)
		{
			// Visibility is set in both branches because a recycled row may still carry the state
			// of an earlier bind.
			viewHolder.ibCheck.setVisibility(View.INVISIBLE);
		}
		else
		{
			viewHolder.ibCheck.setVisibility(View.VISIBLE);
		}
		final PersonEntity person = mPersons.get(position);
		viewHolder.tvName.setText(person.getRealName());
		int dresid = XxtUtil.getDefaultAvatarResid(mBaseActivity, person.getSN());
		viewHolder.divAvatar.setBackgroundResource(dresid);
		// department and class entries keep their default avatar
		if (XxtUtil.isKindergarten(mBaseActivity))
		{
			if (dresid == R.drawable.bg_dept_avatar_kid || dresid == R.drawable.bg_class_avatar_kid)
			{
				// Clears any image a recycled row loaded for an earlier person, so the placeholder
				// background is not covered.
				viewHolder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, person.getSN(), true);
				mBaseActivity.addBroadcastView(viewHolder.divAvatar);
				// Kindergarten mode requests ROUND images and other modes request CIRCLE. Apart
				// from the placeholder ids, this is the only difference between the two branches.
				viewHolder.divAvatar.setImageType(ImageTask.ImageType.ROUND);
				viewHolder.divAvatar.requestImage(url);
			}
		}
		else
		{
			if (dresid == R.drawable.bg_dept_avatar || dresid == R.drawable.bg_class_avatar)
			{
				viewHolder.divAvatar.setImageBitmapNull();
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, person.getSN(), true);
				mBaseActivity.addBroadcastView(viewHolder.divAvatar);
				viewHolder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				viewHolder.divAvatar.requestImage(url);
			}
		}
		// Same icon rule as in the school list: the kindergarten or normal checked icon when
		// checked, and ic_unchecked otherwise.
		viewHolder.ibCheck.setBackgroundResource(person.isChecked() ? (XxtUtil
				.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked)
				: R.drawable.ic_unchecked);
		viewHolder.divAvatar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
				intent.putExtra("extra_sn", person.getSN());
				intent.putExtra("extra_type_send_sms", false);
				mBaseActivity.startActivity(intent);
			}
		});
		viewHolder.ibCheck.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Flips the flag, so a second tap restores the previous state. The refresh then
				// redraws the icon.
				person.setChecked(!person.isChecked());
				SearchPersonAdapter.this.notifyDataSetChanged();
			}
		});
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// mType is read when the tap happens, not when the row is bound. setPersons also
				// refreshes, so the rows and their behaviour stay in step.
				if (mType == 2 || mType == 3)
				{
					if (mOnAbListener != null)
					{
						mOnAbListener.onSelectPerson(person);
					}
				}
				else
				{
					person.setChecked(!person.isChecked());
					SearchPersonAdapter.this.notifyDataSetChanged();
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public TextView tvName;

		public DynamicImageView divAvatar;

		public ImageButton ibCheck;
	}
}
