/*
 * Feeds a list view of homework rows, putting entries still being published ahead of the loaded
 * homework list so that one position index covers both lists. On every getView call the account
 * type picks the row kind. Teacher rows get a delete button and per-class lines that open a detail
 * screen. Student rows get the sender's avatar, which opens a message screen, and a read button.
 * Both kinds lay out attached images as one large picture or a grid of three per row, and register
 * each image view with the activity before requesting it. Delete and read actions go to an
 * OpertionListener.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.homework.HomeworkEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.homework.HWDetailsActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeworkAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	/**
	 * Called without a null check when a student taps read or a teacher confirms a delete, so it
	 * must be set before those buttons are used.
	 */
	private OpertionListener mOpertionListener;
	private BaseActivity mBaseActivity;
	/**
	 * Overwritten on every teacher row bind, so it only holds the split class entries of the row
	 * bound last.
	 */
	private String[] mClassList;

	/**
	 * Loaded homework, shown after all publishing entries.
	 */
	private List<HomeworkEntity> mHomeworks = new ArrayList<HomeworkEntity>();
	/**
	 * Entries being published; they take the first positions of the list.
	 */
	private List<HomeworkEntity> mHomeworkPublish = new ArrayList<HomeworkEntity>();

	public HomeworkAdapter(BaseActivity context) {
		this.mBaseActivity = context;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setOpertionListener(OpertionListener opertionListener) {
		this.mOpertionListener = opertionListener;
	}

	/**
	 * Keeps the given list itself rather than a copy, so later changes by the caller appear at the
	 * next redraw.
	 */
	public void setHomeworks(List<HomeworkEntity> homeworks) {
		this.mHomeworks = homeworks;
		notifyDataSetChanged();
	}

	/**
	 * Unlike setHomeworks this does not redraw; rows change only when another call such as
	 * replacePublish or setHomeworks notifies the list.
	 */
	public void setHomeworkPublish(List<HomeworkEntity> homeworkPublish) {
		this.mHomeworkPublish = homeworkPublish;
	}

	/**
	 * Marks the first publishing entry with a matching batch number as complete, which swaps its
	 * publishing label and progress bar for the course alias; with no match only the redraw
	 * happens.
	 */
	public void replacePublish(HomeworkEntity homeworkEntity) {
		for (HomeworkEntity entity : mHomeworkPublish) {
			if (entity.getBatchNumber() == homeworkEntity.getBatchNumber()) {
				entity.setPublishComplete(true);
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both lists form one sequence, e.g. 2 publishing entries plus 5 homework give 7 rows.
		return mHomeworks.size() + mHomeworkPublish.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Maps a position onto the two lists: with 2 publishing entries, position 1 gives the second
	 * publishing entry and position 4 gives mHomeworks index 2; a position past getCount throws
	 * from List.get.
	 */
	public HomeworkEntity getHomeworkEntity(int position) {
		if (position < mHomeworkPublish.size()) {
			return mHomeworkPublish.get(position);
		}
		return mHomeworks.get(position - mHomeworkPublish.size());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both row kinds share one ViewHolder class but use different layouts, so recycled views
		// fit only while the account type stays the same.
		if (XxtUtil.isTeacherAccount(mBaseActivity)) {
			return getTeacherView(position, convertView, parent);
		}
		return getStudentView(position, convertView, parent);
	}

	/**
	 * Builds one line from the entry at index, which must hold two comma-separated parts, e.g.
	 * "A,12" shows "A" and "12"; an entry without a comma throws at names[1]. A tap opens
	 * HWDetailsActivity with the homework id.
	 */
	private void addSubView(final String[] classList, final int index, final String id, LinearLayout llTutoring) {
		View view = mLayoutInflater.inflate(R.layout.item_hw_read_detail, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(mBaseActivity, HWDetailsActivity.class);
				intent.putExtra("extra_id", id);
				mBaseActivity.startActivity(intent);

			}
		});
		TextView tvClass = view.findViewById(R.id.tv_class);
		TextView tvNum = view.findViewById(R.id.tv_num);
		String[] names = classList[index].split(",");
		tvClass.setText(names[0]);
		tvNum.setText(names[1]);
		llTutoring.addView(view);
	}

	private void showDelDialog(final HomeworkEntity item) {
		// Only the confirm button reaches the listener; cancel just closes the dialog.
		DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				mOpertionListener.DelHomeWork(item);

			}
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(R.string.msg_alert_title);
		builder.setMessage(R.string.hw_delete_prompt);
		builder.setPositiveButton(R.string.confirm, clickListener);
		builder.setNegativeButton(R.string.cancel, null);
		builder.create().show();

	}

	/**
	 * Unregisters each DynamicImageView, including those nested in the grid's row layouts, before
	 * removing all children, so a recycled row leaves none of its old image views registered with
	 * the activity.
	 */
	private void clearDynamicImageView(LinearLayout llImages) {
		for (int i = 0; i < llImages.getChildCount(); i++) {
			View child = llImages.getChildAt(i);
			if (child instanceof DynamicImageView) {
				mBaseActivity.removeBroadcastView((DynamicImageView) child);
			} else if (child instanceof LinearLayout) {
				clearDynamicImageView((LinearLayout) child);
			}
		}
		llImages.removeAllViews();
	}

	/**
	 * The tap handler joins the URLs of all the entry's images with a trailing comma and passes
	 * pos as the image to open first. Ids without "/" become URLs through getGZImageUrl with
	 * false, while values with "/" are used as given, e.g. ids [a, x/y] give "url(a),x/y,".
	 */
	private DynamicImageView createDynamicImageView(int width, int height, int leftMargin, final HomeworkEntity item,
			final int pos) {
		final DynamicImageView div = new DynamicImageView(mBaseActivity);
		div.setScaleType(ImageView.ScaleType.CENTER_CROP);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.leftMargin = leftMargin;
		div.setLayoutParams(layoutParams);
		div.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String urls = "";
				Intent intent;
				for (String imageId : item.getImageIds()) {
					if (!imageId.contains("/")) {
						urls += XxtUtil.getGZImageUrl(mBaseActivity, imageId, 27, false) + ",";
					} else {
						urls += imageId + ",";
					}
				}
				intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		return div;
	}

	private void requestImage(DynamicImageView div, String imageId) {
		// Registration comes before the request. Values with "/" are requested as given; bare ids
		// are turned into a URL with the flag true, whereas the viewer path passes false.
		mBaseActivity.addBroadcastView(div);
		if (imageId.contains("/")) {
			div.requestImage(imageId, "");
		} else {
			div.requestImage(XxtUtil.getGZImageUrl(mBaseActivity, imageId, 27, true));
		}
	}

	private View getTeacherView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_hw_home, null);
			holder.llSubClass = convertView.findViewById(R.id.ll_sub_class);
			holder.llImages = convertView.findViewById(R.id.ll_images);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvCourse = convertView.findViewById(R.id.tv_course);
			holder.tvContent = convertView.findViewById(R.id.tv_content);
			holder.ibDel = convertView.findViewById(R.id.ib_delete);
			holder.pb = convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeworkEntity item = getHomeworkEntity(position);
		// The date header shows only where the date changes from the previous row, and always on
		// row 0; e.g. dates A, A, B show headers on rows 0 and 2.
		if (position == 0) {
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(item.getDate());
		} else {
			String preDate = getHomeworkEntity(position - 1).getDate();
			if (item.getDate().equals(preDate)) {
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.tvDate.setText(item.getDate());
			}
		}
		// An entry that is publishing but not complete shows the publishing label here and the
		// progress bar below instead of its alias.
		if (item.isPublishing() && !item.isPublishComplete()) {
			holder.tvCourse.setText(R.string.hw_publishing);
		} else {
			holder.tvCourse.setText(item.getAlias());
		}
		if (StringUtil.isEmpty(item.getContent())) {
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(item.getContent());
		}
		if (item.isPublishing() && !item.isPublishComplete()) {
			holder.pb.setVisibility(View.VISIBLE);
		} else {
			holder.pb.setVisibility(View.GONE);
		}
		holder.tvTime.setText(item.getTime());
		// The listener is rebound on each bind so that a recycled view deletes the item it now
		// shows.
		holder.ibDel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showDelDialog(item);
			}
		});

		int imgCount = item.getImageIds().size();
		holder.llImages.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);

		if (imgCount > 0) {
			clearDynamicImageView(holder.llImages);
			DynamicImageView div;
			int padding10 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
			int padding7 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			int margin40 = padding10 * 4;
			// Three square cells share the screen width after two padding7 gaps and four padding10
			// margins; e.g. width 1080, padding7 21, padding10 30 gives (1080-42-120)/3 = 306.
			int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - padding7 * 2 - margin40) / 3;
			if (imgCount == 1) {
				// A single image spans two cells plus one gap, 2*306+21 = 633 wide, at 3:4 height:
				// 633*3/4 = 474 by integer division.
				int distance = itemWidth * 2 + padding7;
				int height = distance * 3 / 4;
				div = createDynamicImageView(distance, height, 0, item, 0);
				div.setThumbnailHeight(250.0F);
				div.setThumbnailWidth(250.0F);
				div.setDefaultSrcResId(R.drawable.bg_gz_img1);
				holder.llImages.addView(div);
				requestImage(div, item.getImageIds().get(0));
			} else {
				// Row count is imgCount/3 rounded up: 4 images give 3/3+1 = 2 rows and 3 images
				// give 1. Rows after the first get a top margin.
				for (int i = 0; i < (imgCount - 1) / 3 + 1; i++) {
					LinearLayout llImages = new LinearLayout(mBaseActivity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = i > 0 ? padding7 : 0;
					llImages.setLayoutParams(layoutParams);
					llImages.setOrientation(LinearLayout.HORIZONTAL);
					holder.llImages.addView(llImages);
				}
				for (int i = 0; i < imgCount; i++) {
					// The first cell of each row has no left margin, i/3 picks its row, and i is
					// the index the viewer opens on a tap.
					div = createDynamicImageView(itemWidth, itemWidth, i % 3 == 0 ? 0 : padding7, item, i);
					div.setThumbnailHeight(250.0F);
					div.setThumbnailWidth(250.0F);
					div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
					LinearLayout llImages = (LinearLayout) holder.llImages.getChildAt(i / 3);
					llImages.addView(div);
					requestImage(div, item.getImageIds().get(i));
				}
			}
		}

		// Cleared on each bind; a ';'-separated class list adds one line per entry, while an empty
		// list leaves the container empty.
		holder.llSubClass.removeAllViews();
		holder.llSubClass.setVisibility(XxtUtil.isTeacherAccount(mBaseActivity) ? View.VISIBLE : View.GONE);
		if (XxtUtil.isTeacherAccount(mBaseActivity) && !StringUtil.isEmpty(item.getClassList())) {
			mClassList = item.getClassList().split(";");
			for (int i = 0; i < mClassList.length; i++) {
				addSubView(mClassList, i, item.getId(), holder.llSubClass);
			}

		}
		return convertView;
	}

	private View getStudentView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Uses a different layout from teacher rows, so only the fields set here are non-null
			// in student holders.
			convertView = mLayoutInflater.inflate(R.layout.item_hw_home_student, null);
			holder.llImages = convertView.findViewById(R.id.ll_images);
			holder.btnRead = convertView.findViewById(R.id.btn_read);
			holder.tvTime = convertView.findViewById(R.id.tv_time);
			holder.tvDate = convertView.findViewById(R.id.tv_date);
			holder.tvCourse = convertView.findViewById(R.id.tv_course);
			holder.tvContent = convertView.findViewById(R.id.tv_content);
			holder.divAvatar = convertView.findViewById(R.id.div_avatar);
			holder.tvTeacherName = convertView.findViewById(R.id.tv_name);
			holder.pb = convertView.findViewById(R.id.pb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final HomeworkEntity item = getHomeworkEntity(position);
		// Date headers follow the same grouping rule as teacher rows.
		if (position == 0) {
			holder.tvDate.setVisibility(View.VISIBLE);
			holder.tvDate.setText(item.getDate());
		} else {
			String preDate = getHomeworkEntity(position - 1).getDate();
			if (item.getDate().equals(preDate)) {
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.tvDate.setText(item.getDate());
			}
		}
		if (item.isPublishing() && !item.isPublishComplete()) {
			holder.tvCourse.setText(R.string.hw_publishing);
		} else {
			holder.tvCourse.setText(item.getAlias());
		}
		if (StringUtil.isEmpty(item.getContent())) {
			holder.tvContent.setVisibility(View.GONE);
		} else {
			holder.tvContent.setVisibility(View.VISIBLE);
			holder.tvContent.setText(item.getContent());
		}
		String avatarUrl = XxtUtil.getAvatarUrl(mBaseActivity, item.getSN(), true);
		// The default avatar is set before the request, so a recycled row shows it rather than the
		// previous sender while the image loads.
		mBaseActivity.addBroadcastView(holder.divAvatar);
		int defaultAvatarResid = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSN());
		holder.divAvatar.setImageResource(defaultAvatarResid);
		holder.divAvatar.setDefaultSrcResId(defaultAvatarResid);
		holder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);
		holder.divAvatar.requestImage(avatarUrl);
		// Opens SendMessageActivity addressed to this entry's sender number and name.
		holder.divAvatar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SendEntity sendEntity = new SendEntity();
				sendEntity.setSNs(item.getSN());
				sendEntity.setNames(item.getName());
				Intent intent = new Intent(mBaseActivity, SendMessageActivity.class);
				intent.putExtra("extra_sends", sendEntity);
				mBaseActivity.startActivity(intent);
			}
		});
		holder.tvTeacherName.setText(item.getName());
		holder.tvTime.setText(item.getTime());
		// Once read, the button takes the read background and is disabled. Otherwise a tap passes
		// the entry to readHomeWork, and the row only changes after the list is redrawn.
		holder.btnRead.setBackgroundResource(item.isRead() ? R.drawable.btn_hw_read : R.drawable.btn_hw_noread);
		holder.btnRead.setEnabled(!item.isRead());
		holder.btnRead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mOpertionListener.readHomeWork(item);
			}
		});

		// Images use the same single-picture or three-per-row grid as teacher rows.
		int imgCount = item.getImageIds().size();
		holder.llImages.setVisibility(imgCount > 0 ? View.VISIBLE : View.GONE);

		if (imgCount > 0) {
			clearDynamicImageView(holder.llImages);
			DynamicImageView div;
			int padding10 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size10);
			int padding7 = mBaseActivity.getResources().getDimensionPixelSize(R.dimen.size7);
			int margin40 = padding10 * 4;
			int itemWidth = (NormalUtil.getScreenWidth(mBaseActivity) - padding7 * 2 - margin40) / 3;
			if (imgCount == 1) {
				int distance = itemWidth * 2 + padding7;
				int height = distance * 3 / 4;
				div = createDynamicImageView(distance, height, 0, item, 0);
				div.setThumbnailHeight(250.0F);
				div.setThumbnailWidth(250.0F);
				div.setDefaultSrcResId(R.drawable.bg_gz_img1);
				holder.llImages.addView(div);
				requestImage(div, item.getImageIds().get(0));
			} else {
				for (int i = 0; i < (imgCount - 1) / 3 + 1; i++) {
					LinearLayout llImages = new LinearLayout(mBaseActivity);
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.topMargin = i > 0 ? padding7 : 0;
					llImages.setLayoutParams(layoutParams);
					llImages.setOrientation(LinearLayout.HORIZONTAL);
					holder.llImages.addView(llImages);
				}
				for (int i = 0; i < imgCount; i++) {
					div = createDynamicImageView(itemWidth, itemWidth, i % 3 == 0 ? 0 : padding7, item, i);
					div.setThumbnailHeight(250.0F);
					div.setThumbnailWidth(250.0F);
					div.setDefaultSrcResId(R.drawable.bg_gz_imgn);
					LinearLayout llImages = (LinearLayout) holder.llImages.getChildAt(i / 3);
					llImages.addView(div);
					requestImage(div, item.getImageIds().get(i));
				}
			}
		}
		return convertView;
	}

	/**
	 * readHomeWork comes from a student's read button; DelHomeWork only comes after a teacher
	 * confirms the delete dialog.
	 */
	public interface OpertionListener {
		public void readHomeWork(HomeworkEntity item);

		public void DelHomeWork(HomeworkEntity item);
	}

	/**
	 * Teacher rows leave btnRead, divAvatar and tvTeacherName null; student rows leave llSubClass
	 * and ibDel null.
	 */
	public static class ViewHolder {
		public TextView tvDate;
		public TextView tvCourse;
		public TextView tvTime;
		public TextView tvContent;
		public TextView tvTeacherName;
		public Button btnRead;
		public LinearLayout llImages;
		public LinearLayout llSubClass;
		public DynamicImageView divAvatar;
		public ProgressBar pb;
		public ImageButton ibDel;
	}
}
