/*
 * Lays out groups of persons as one flat list, where the first row of each group's span is a
 * header and the rows after it are that group's persons. getItemViewType, getItemView and
 * getGroupView each map a position back to its group by adding up the groups' getCount values in
 * order. Headers open, close and check their whole group. Person rows toggle their own check and
 * keep the group's check in step, and check changes are reported through OnAbListener. mType picks
 * between a plain mode and selection mode (2 or 3), where check icons are hidden and taps select a
 * person instead.
 */
package com.renrarix.xxt.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.ABGroupEntity;
import com.renrarix.xxt.data.entity.PersonEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class ABGroupAdapter extends BaseAdapter {
	private static final int VIEW_GROUP = 0;
	private static final int VIEW_ITEM = 1;
	/**
	 * Two view types make the list hand getView only recycled views of the same layout, so the
	 * holder from getTag matches the layout being bound.
	 */
	private static final int VIEW_COUNT = 2;

	private LayoutInflater mLayoutInflater;
	private BaseActivity mBaseActivity;

	/**
	 * 内容列表
	 */
	private List<ABGroupEntity> mGroups = new ArrayList<>();

	private OnAbListener mOnAbListener;

	/**
	 * 请求类型，类型为2或3时为选择联系人模式
	 */
	private int mType;

	public ABGroupAdapter(BaseActivity baseActivity) {
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnAbListener(OnAbListener listener) {
		mOnAbListener = listener;
	}

	/**
	 * 设置数据列表
	 * 
	 * @param groups
	 *            分组列表
	 * @param type
	 *            请求类型
	 */
	public void setGroups(List<ABGroupEntity> groups, int type) {
		mType = type;
		mGroups = groups;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// The row total is the sum of each group's getCount, which spans the group's header row
		// plus the person rows shown for it.
		int count = 0;
		for (ABGroupEntity abGroupEntity : mGroups) {
			count += abGroupEntity.getCount();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return VIEW_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		// With counts 3 and 2 the groups cover positions 0–2 and 3–4; positions 0 and 3 equal
		// count - c and are headers, while 1, 2 and 4 are persons.
		int size = mGroups.size();
		int count = 0;

		for (int i = 0; i < size; i++) {
			int c = mGroups.get(i).getCount();

			count += c;
			if (position < count) {
				if (position > (count - c)) {
					return VIEW_ITEM;
				} else {
					return VIEW_GROUP;
				}
			}
		}

		return super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (getItemViewType(position) == VIEW_GROUP) {
			// GroupView
			return getGroupView(position, convertView, parent);
		} else {
			// ItemView
			return getItemView(position, convertView, parent);
		}

	}

	/**
	 * 布局为item_ab_item
	 */
	private View getItemView(int position, View convertView, ViewGroup parent) {
		int size = mGroups.size();
		int count = 0;

		boolean isLastElenent = false;
		ABGroupEntity entity = null;
		PersonEntity data = null;
		int index;

		for (int i = 0; i < size; i++) {
			int c = mGroups.get(i).getCount();

			count += c;
			if (position < count) {
				entity = mGroups.get(i);
				// Subtracting the group's first position and one more skips the header: in the
				// example above, position 4 gives index 4 - 3 - 1 = 0, the group's first person.
				index = position - (count - c) - 1;

				// The last person of a group shows vLine and hides vLine2; every other person
				// shows vLine2 instead.
				isLastElenent = index == entity.getPersons().size() - 1;

				data = entity.getPersons().get(index);

				break;
			}
		}

		// Each person is tagged with the name of the group it is shown under, every time its row
		// is bound.
		data.setClassName(entity.getName());

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_ab_item, null);

			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.ibCheck = convertView.findViewById(R.id.ib_check);
			holder.vLine = convertView.findViewById(R.id.v_line1);
			holder.vLine2 = convertView.findViewById(R.id.v_line2);

			// In selection mode the check icon is hidden when the row layout is first inflated.
			if (mType == 3 || mType == 2) {
				holder.ibCheck.setVisibility(View.INVISIBLE);
			}

			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		holder.tvName.setText(data.getRealName());
		int defaultResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, data.getSN());
		holder.divAvatar.setBackgroundResource(defaultResId);

		// Kindergarten mode has its own default drawables; when the default is not the dept or
		// class background, the circular avatar is fetched from its URL and the view is registered
		// with the activity through addBroadcastView.
		if (XxtUtil.isKindergarten(mBaseActivity)) {
			if ((defaultResId != R.drawable.bg_dept_avatar_kid) && (defaultResId != R.drawable.bg_class_avatar_kid)) {
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, data.getSN(), true);
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			} else {
				holder.divAvatar.setImageBitmapNull();
			}
		} else {
			if ((defaultResId != R.drawable.bg_dept_avatar) && (defaultResId != R.drawable.bg_class_avatar)) {
				String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, data.getSN(), true);
				mBaseActivity.addBroadcastView(holder.divAvatar);
				holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divAvatar.requestImage(avatarUrl);
			} else {
				holder.divAvatar.setImageBitmapNull();
			}
		}

		final PersonEntity person = data;

		holder.divAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Avatar taps depend on the mode: mType 0 reports onClickAvatar, 2 or 3 report
				// onSelectPerson, and any other type does nothing.
				if (mOnAbListener != null) {
					if (mType == 0) {
						mOnAbListener.onClickAvatar(person);
					} else if (mType == 3 || mType == 2) {
						mOnAbListener.onSelectPerson(person);
					}
				}
			}
		});

		holder.ibCheck.setBackgroundResource(person.isChecked() ? XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked : R.drawable.ic_unchecked);

		holder.vLine.setVisibility(isLastElenent ? View.VISIBLE : View.INVISIBLE);
		holder.vLine2.setVisibility(isLastElenent ? View.INVISIBLE : View.VISIBLE);

		final ABGroupEntity groupEntity = entity;

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In selection mode a row tap selects the person; otherwise it toggles the same
				// check as the check icon.
				if (mType == 3 || mType == 2) {
					if (mOnAbListener != null) {
						mOnAbListener.onSelectPerson(person);
					}
				} else {
					checkItem(person, groupEntity);
				}
			}
		});

		holder.ibCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkItem(person, groupEntity);
			}
		});

		return convertView;
	}

	/**
	 * 勾选元素
	 * 
	 * @param data
	 *            被勾选的元素实体
	 * @param groupEntity
	 *            元素实体所属的组
	 */
	private void checkItem(PersonEntity data, ABGroupEntity groupEntity) {
		// The group becomes checked only when this check completes it, and any uncheck clears it;
		// the list is then redrawn and the listener told of the change.
		data.setChecked(!data.isChecked());
		if (data.isChecked()) {
			// 判断组的所有组元素是不是已经全勾选
			if (groupEntity.isAllItemChecked()) {
				groupEntity.setCheck(true);
			}
		} else {
			groupEntity.setCheck(false);
		}
		notifyDataSetChanged();
		if (mOnAbListener != null) {
			mOnAbListener.onNotifyCheckStatusChanged();
		}
	}

	/**
	 * 用于展示组，布局为item_ab_group
	 */
	private View getGroupView(int position, View convertView, ViewGroup parent) {
		// Only the group is needed here, so the walk stops at the first group whose span contains
		// the position.
		int size = mGroups.size();
		int count = 0;

		ABGroupEntity entity = null;
		for (int i = 0; i < size; i++) {
			count += mGroups.get(i).getCount();
			if (position < count) {
				entity = mGroups.get(i);
				break;
			}
		}

		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();

			convertView = mLayoutInflater.inflate(R.layout.item_ab_group, null);

			holder.tvName = convertView.findViewById(R.id.tv_name);
			holder.ivExpandIcon = convertView.findViewById(R.id.iv_expand_icon);
			holder.ibCheck = convertView.findViewById(R.id.ib_check);
			if (mType == 3 || mType == 2) {
				holder.ibCheck.setVisibility(View.INVISIBLE);
			}
			holder.vLine = convertView.findViewById(R.id.v_line1);

			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();

		// An open group shows the down arrow and hides its divider line; a closed one shows the
		// divider.
		holder.ivExpandIcon.setBackgroundResource(entity.isOpen() ? R.drawable.nor_ic_arrow_down : R.drawable.ab_ic_arrow);
		holder.tvName.setText(entity.getName());
		holder.vLine.setVisibility(entity.isOpen() ? View.INVISIBLE : View.VISIBLE);
		holder.ibCheck.setBackgroundResource(entity.isCheck() ? XxtUtil.isKindergarten(mBaseActivity) ? R.drawable.ic_checked_kid : R.drawable.ic_checked : R.drawable.ic_unchecked);

		final ABGroupEntity data = entity;

		holder.ibCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The group's new check state is passed on to setItemsChecked, so the person
				// checks follow the group check.
				if (data.isCheck()) {
					data.setCheck(false);
					data.setItemsChecked(false);
				} else {
					data.setCheck(true);
					data.setItemsChecked(true);
				}
				if (mOnAbListener != null) {
					mOnAbListener.onNotifyCheckStatusChanged();
				}

				notifyDataSetChanged();
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (data.isOpen()) {
					data.setOpen(false);
					notifyDataSetChanged();
				} else {
					// A group whose persons are still null is not opened here; onClickGroup is
					// called instead, leaving the loading and opening to the listener.
					if (data.getPersons() == null) {
						if (mOnAbListener != null) {
							mOnAbListener.onClickGroup(data);
						}
					} else {
						data.setOpen(true);
						notifyDataSetChanged();
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * 当前Adapter中使用的元素
	 * 
	 */
	public static class ViewHolder {
		// 布局为item_ab_group
		public TextView tvName; // 组元素名称
		public ImageView ivExpandIcon; // 展开图标

		// 布局为item_ab_item
		public DynamicImageView divAvatar; // 头像
		/**
		 * Bound by both layouts, like tvName and vLine; the other fields are set only for the
		 * layout that has them and stay null otherwise.
		 */
		public ImageButton ibCheck; // 组/元素被勾选图标
		public View vLine; // 分割线-1
		public View vLine2; // 分割线-2
	}
}
