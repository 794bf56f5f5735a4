/*
 * Builds the teacher-side rows of access records, with the name, time, state text, unread marker
 * and avatar all chosen by the type given to setApplyInfos. Type 0 shows applications addressed to
 * the teacher, type 1 shows visitor records with an image path, and type 2 shows students' enter
 * and leave events. A row tap opens OrderDetailActiviry for types 0 and 1, or ACStudentDetail for
 * type 2.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.ApplyInfoEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.xxt.ui.activity.application.accesscontrol.OrderDetailActiviry;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ACTeacherApplyAdapter extends BaseAdapter
{
	private LayoutInflater				mLayoutInflater;
	private BaseActivity				mContext;
	private List<ApplyInfoEntity>	mApplyInfos;
	/**
	 * Read in getView and in the click listener; values other than 0, 1 and 2 leave the state text
	 * unset, request an empty avatar URL and make taps do nothing.
	 */
	private int							mType;

	public ACTeacherApplyAdapter(BaseActivity context)
	{
		mApplyInfos = new ArrayList<ApplyInfoEntity>();
		mContext = context;
		mLayoutInflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Keeps the given list itself; it must not be null, because getCount calls size on it.
	 */
	public void setApplyInfos(List<ApplyInfoEntity> applyInfos, int type)
	{
		mApplyInfos = applyInfos;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mApplyInfos.size();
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
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_info_list, null);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvDate = convertView.findViewById(R.id.tv_time);
			holder.tvState = convertView.findViewById(R.id.tv_state);
			holder.ivState = convertView.findViewById(R.id.iv_state);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			convertView.setTag(holder);
		}
		final ApplyInfoEntity model = mApplyInfos.get(position);
		holder = (ViewHolder) convertView.getTag();
		if (mType == 2)
		{
			holder.tvName.setText(model.getStudentName());
		} else
		{
			holder.tvName.setText(model.getPersonName());
		}
		
		if (mType == 2)
		{
			// For student events an out-in type of 1 shows the enter time, and any other value
			// shows the leave time. Example: type 2 with out-in type 2 shows getLeaveTime and the
			// ac_apply_out text.
			String time = model.getPersonOutInType() == 1 ? model.getEnterTime() : model.getLeaveTime();
			holder.tvDate.setText(time);
		} else
		{
			holder.tvDate.setText(model.getCreateDate());
		}

		// Type 1 compares the apply state with the literal values 0 to 3, while type 0 compares it
		// with the ApplyInfoEntity constants.
		if (mType == 1)
		{
			if (model.getApplyState() == 0)
			{
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (model.getApplyState() == 1)
			{
				holder.tvState.setText(R.string.ac_visitor_agree);
			} else if (model.getApplyState() == 2)
			{
				holder.tvState.setText(R.string.ac_visitor_refuse);
			} else if (model.getApplyState() == 3)
			{
				holder.tvState.setText(R.string.ac_apply_out);
			}
		}else if(mType == 0){
			if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_UNTREATED)
			{
				holder.tvState.setText(R.string.ac_t_apply_untreated);
			} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_AGREE)
			{
				holder.tvState.setText(R.string.ac_t_apply_agree);
			} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_REFUSE)
			{
				holder.tvState.setText(R.string.ac_t_apply_refuse);
			} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_ENTER)
			{
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_OUT)
			{
				holder.tvState.setText(R.string.ac_apply_out);
			} else if (model.getApplyState() == ApplyInfoEntity.STATE_APPLY_CANCEL)
			{
				holder.tvState.setText(R.string.ac_apply_cancel);
			}
		}else if(mType == 2){
			if (model.getPersonOutInType() == 1)
			{
				holder.tvState.setText(R.string.ac_apply_enter);
			} else if (model.getPersonOutInType() == 2)
			{
				holder.tvState.setText(R.string.ac_apply_out);
			} 
		}
		// Unlike the express list, the unread marker here depends only on teacherIsRead, whatever
		// the type.
		holder.ivState.setVisibility(model.getTeacherIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);

		// The placeholder always comes from the person's SN, even for type 2, where the photo
		// itself is loaded for the student's SN.
		int res = XxtUtil.getDefaultAvatarResid(mContext, model.getPersonSN());
		holder.divAvatar.setBackgroundResource(res);
		// Starts empty, so an unknown type requests an empty URL and only the placeholder
		// background remains.
		String avatarUrl = "";
		if (mType == 0)
		{
			avatarUrl = XxtUtil.getAvatarUrl(mContext, model.getPersonSN(), true);
		} else if (mType == 1)
		{
			// Type 1 has no SN-based avatar, so the URL is built from the stored image path.
			avatarUrl = XxtUtil.getGZImageUrl(mContext, model.getPersonImgUrl(), 33, true);
		} else if (mType == 2)
		{
			// 加载学生头像
			avatarUrl = XxtUtil.getAvatarUrl(mContext, model.getStudentSn(), true);
		}
		// The view is registered with the activity before the circular image is requested,
		// matching the other adapters.
		mContext.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(avatarUrl);

		convertView.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				switch (mType)
				{
					case 0:
						// Types 0 and 1 open the same order detail screen and pass their type
						// along, so that screen can tell the two apart.
						Intent intent = new Intent(mContext, OrderDetailActiviry.class);
						intent.putExtra("extra_entity", model);
						intent.putExtra("extra_type", mType);
						mContext.startActivity(intent);
						break;
					case 1:
						intent = new Intent(mContext, OrderDetailActiviry.class);
						intent.putExtra("extra_entity", model);
						intent.putExtra("extra_type", mType);
						mContext.startActivity(intent);
						break;
					case 2:
						intent = new Intent(mContext, ACStudentDetail.class);
						intent.putExtra("extra_entity", model);
						// Student details receive the out-in type rather than the adapter type,
						// for example 1 for an entry.
						intent.putExtra("extra_student_type", model.getPersonOutInType());
						mContext.startActivity(intent);
						break;

					default:
						break;
				}
			}
		});
		return convertView;
	}

	public static class ViewHolder
	{
		public TextView			tvName;
		public TextView			tvDate;
		public TextView			tvState;
		public ImageView		ivState;
		public DynamicImageView	divAvatar;
	}
}
