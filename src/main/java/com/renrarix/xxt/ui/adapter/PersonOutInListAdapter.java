/*
 * Binds person entry and exit records to rows that show a name, a time, a status label and a
 * circular avatar, and opens a detail screen when a row is tapped. The owner supplies the list and
 * a direction flag through setPersonOutIns, which redraws the list. getView then reads both for
 * each row. The status label, the avatar source and the screen opened on tap all depend on the
 * record's person type; visitors get a different image URL and a fixed default background. Each
 * avatar view is registered with the host activity through addBroadcastView.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.accesscontrol.PersonOutInEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACStudentDetail;
import com.renrarix.xxt.ui.activity.application.accesscontrol.ACVisitorDetailActivity;
import com.renrarix.xxt.ui.activity.application.accesscontrol.GuardReserveDetailActivity;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class PersonOutInListAdapter extends BaseAdapter {

	private BaseActivity mContext;
	private LayoutInflater mLayoutInflater;
	/**
	 * Starts empty so getCount returns 0 before any data arrives. setPersonOutIns stores the
	 * caller's list reference rather than copying it, and a null list would make getCount throw.
	 */
	private List<PersonOutInEntity> mPersonOutIns = new ArrayList<>();
	/**
	 * Read only for student rows: 1 selects the "in" label, and any other value selects the "out"
	 * label.
	 */
	private int mType;

	public PersonOutInListAdapter(BaseActivity context) {
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setPersonOutIns(List<PersonOutInEntity> persons, int type) {
		mPersonOutIns = persons;
		mType = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPersonOutIns.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a freshly inflated row does the child lookups; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ac_info_list,
					null);

			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.tvDate = convertView.findViewById(R.id.tv_time);
			holder.tvState = (TextView) convertView
					.findViewById(R.id.tv_state);
			holder.divAvatar = (DynamicImageView) convertView
					.findViewById(R.id.div_avatar);
			convertView.setTag(holder);
		}

		final PersonOutInEntity entity = mPersonOutIns.get(position);
		ViewHolder holder = (ViewHolder) convertView.getTag();

		holder.tvName.setText(entity.getPersonName());
		holder.tvDate.setText(entity.getPersonOutInCreateDate());
		// A type matching none of the three constants gets an empty label, so a recycled row does
		// not keep the previous row's status text.
		if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_RESERVE) {// teacher
			holder.tvState.setText(R.string.ac_order_teacher);
		} else if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_VISITOR) {// visitor
			holder.tvState.setText(R.string.ac_temporary);
		} else if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_STUDENT) {// student
			// For example, mType 1 gives ac_guard_student_in, while 0 or 2 gives
			// ac_guard_student_out.
			holder.tvState.setText(mType == 1 ? R.string.ac_guard_student_in
					: R.string.ac_guard_student_out);
		} else {
			holder.tvState.setText("");
		}

		String logoId = "";
		int resid = 0;
		// Visitors take their URL from getGZImageUrl (arguments 33 and true) and a circle
		// background chosen by kindergarten mode. Every other type uses the regular avatar URL and
		// a per-person default drawable.
		if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_VISITOR) {
			logoId = XxtUtil.getGZImageUrl(mContext, entity.getPersonSN(),
					33, true);
			if (XxtUtil.isKindergarten(mContext)) {
				resid = R.drawable.bg_person_avatar_circle_kid;
			} else {
				resid = R.drawable.bg_person_avatar_circle;
			}
		} else {
			logoId = XxtUtil.getAvatarUrl(mContext, entity.getPersonSN(), true);
			resid = XxtUtil.getDefaultAvatarResid(mContext,
					entity.getPersonSN());
		}
		// The background is set before requestImage, so the default shows while the image loads.
		holder.divAvatar.setBackgroundResource(resid);
		mContext.addBroadcastView(holder.divAvatar);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(logoId);
		// A new listener is attached on every bind and captures this row's entity, so a recycled
		// view opens the record it now shows. A type other than the three handled does nothing on
		// click.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 0-未知,1-老师,2-访客,3-学生',
				if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_VISITOR) {//访客
					Intent intent = new Intent(mContext,
							ACVisitorDetailActivity.class);
					intent.putExtra("extra_entity", entity.getPID());
					mContext.startActivity(intent);
				} else if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_STUDENT) {//学生
					Intent intent = new Intent(mContext, ACStudentDetail.class);
					intent.putExtra("extra_pid", entity.getPID());
					// The student screen receives a fixed person type of 2 together with the
					// record's state.
					intent.putExtra("extra_person_type", 2);
					intent.putExtra("extra_student_type",
							entity.getPersonOutInState());
					mContext.startActivity(intent);
				} else if (entity.getPersonOutInType() == PersonOutInEntity.TYPE_PERSON_RESERVE) {//老师
					Intent intent = new Intent(mContext,
							GuardReserveDetailActivity.class);
					intent.putExtra("extra_entity", entity.getPID());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	/**
	 * Caches the child views found at inflation so later binds skip findViewById.
	 */
	public static class ViewHolder {

		public TextView tvName;
		public TextView tvDate;
		public DynamicImageView divAvatar;
		public TextView tvState;
	}
}
