/*
 * Builds the rows of a people list, each showing an avatar, a real name and either a course name
 * or a check button. setPersons supplies the list and a type, and getView combines them with
 * whether the account is a teacher account. For teacher accounts, tapping a row or its check
 * button flips the checked flag on the entity itself, redraws the list and tells the OnAbListener.
 * For other accounts the row shows the course name, and a row tap goes to the listener as a person
 * pick or a message request, chosen by the type.
 */
package com.renrarix.xxt.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ABPersonalAdapter extends BaseAdapter
{
	/**
	 * Used for resources, the account and kindergarten checks, and for registering avatar views
	 * before their images are requested.
	 */
	private BaseActivity			mBaseActivity;
	private LayoutInflater			mLayoutInflater;
	/**
	 * Starts as an empty list so that getCount returns zero before setPersons is first called.
	 */
	private List<PersonEntity>		mPersons;
	/**
	 * Type passed in with the list: 0 lets a teacher tap the avatar, and 2 turns a non-teacher row
	 * tap into onSelectPerson instead of onSendMessage.
	 */
	private int						mType;
	private OnAbListener			mOnAbListener;

	public ABPersonalAdapter(BaseActivity baseActivity)
	{
		mPersons = new ArrayList<PersonEntity>();
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(baseActivity.LAYOUT_INFLATER_SERVICE);
	}

	public void setOnAbListener(OnAbListener onAbListener)
	{
		mOnAbListener = onAbListener;
	}

	/**
	 * Keeps the given list itself, so the checked flags toggled by taps are visible to the caller;
	 * persons must not be null, because getCount calls size on it.
	 */
	public void setPersons(List<PersonEntity> persons, int type)
	{
		mType = type;
		mPersons = persons;
		notifyDataSetChanged();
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
		ViewHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_abpersonal, null);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvCoursename = convertView.findViewById(R.id.tv_coursename);
			holder.ibCheck = convertView.findViewById(R.id.ib_check);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		final PersonEntity model = mPersons.get(position);

		// The placeholder resource depends on the SN; for the department and class placeholders no
		// photo is fetched and the image is cleared, so a reused row does not keep the previous
		// person's photo.
		int res = XxtUtil.getDefaultAvatarResid(mBaseActivity, model.getSN());
		holder.divAvatar.setBackgroundResource(res);
		if (XxtUtil.isKindergarten(mBaseActivity))
		{
			// Kindergarten mode uses the kid variants of these placeholders, so each branch
			// compares against the set that matches its mode.
			if (res == R.drawable.bg_dept_avatar_kid  || res == R.drawable.bg_class_avatar_kid) {
				holder.divAvatar.setImageBitmapNull();
			}else {				
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, model.getSN(), true);
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			}
		} else
		{
			if (res == R.drawable.bg_dept_avatar || res == R.drawable.bg_class_avatar) {
				holder.divAvatar.setImageBitmapNull();
			}else {
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, model.getSN(), true);
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			}
		}
		holder.tvName.setText(model.getRealName());
		// Non-teachers see the course name and no check button; teachers see the reverse.
		if (!XxtUtil.isTeacherAccount(mBaseActivity))
		{
			holder.tvCoursename.setVisibility(View.VISIBLE);
			holder.tvCoursename.setText(model.getCourseName());
			holder.ibCheck.setVisibility(View.GONE);
		} else
		{
			holder.tvCoursename.setVisibility(View.GONE);
			holder.ibCheck.setVisibility(View.VISIBLE);
			int resImg = R.drawable.ic_unchecked;
			if (model.isChecked())
			{
				// A checked row uses the kid check icon in kindergarten mode; an unchecked row
				// always uses ic_unchecked.
				resImg = XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked;
			} else
			{
				resImg = R.drawable.ic_unchecked;
			}
			holder.ibCheck.setBackgroundResource(resImg);
			holder.ibCheck.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					// The flag is flipped first, then notifyDataSetChanged redraws the icon, and
					// only then is the listener told, so it sees the new state.
					model.setChecked(!model.isChecked());
					notifyDataSetChanged();
					if (mOnAbListener != null)
					{
						mOnAbListener.onNotifyCheckStatusChanged();
					}
				}
			});
			if(mType == 0){
				holder.divAvatar.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						if (mOnAbListener != null)
						{
							mOnAbListener.onClickAvatar(model);
						}
					}
				});
			}
		}

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// For teachers a row tap toggles the flag just like the check button. For others,
				// with a listener set, mType 2 calls onSelectPerson(model), and any other type,
				// such as 0, calls onSendMessage(model).
				if (XxtUtil.isTeacherAccount(mBaseActivity))
				{
					model.setChecked(!model.isChecked());
					notifyDataSetChanged();
					if (mOnAbListener != null)
					{
						mOnAbListener.onNotifyCheckStatusChanged();
					}
				} else
				{
					if (mOnAbListener != null)
					{
						if (mType == 2)
						{
							mOnAbListener.onSelectPerson(model);
						} else
						{
							mOnAbListener.onSendMessage(model);
						}
					}
				}
			}
		});

		return convertView;
	}

	public static class ViewHolder
	{
		public DynamicImageView	divAvatar;
		public TextView			tvName;
		public TextView			tvCoursename;
		public ImageButton		ibCheck;
	}
}
