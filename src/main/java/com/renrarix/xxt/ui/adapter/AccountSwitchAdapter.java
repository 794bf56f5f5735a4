/*
 * Shows the saved accounts in a list and lets the user switch to one or delete it. Each row shows
 * an avatar, the account name and the school code. A row counts as the logged-in account only when
 * both its school code and its account name match the values stored in ShareManager. setEdit
 * toggles between switch mode and delete mode, and both setters refresh the list. Tapping a row
 * that is not the logged-in account either asks to delete it (edit mode) or starts a
 * school-server-info request carrying that account's credentials.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.HHAccountSet;
import com.renrarix.xxt.data.entity.HHAccountEntity;
import com.renrarix.xxt.data.entity.ServerInfoEntity;
import com.renrarix.xxt.http.request.GetSchoolServerInfoRequest;
import com.renrarix.xxt.http.response.GetSchoolServerInfoResponse;
import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号管理的列表适配器
 *
 */

public class AccountSwitchAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;

	/**
	 * Starts as an empty list so getCount returns 0 before setAccounts is called. After that it is
	 * the caller's own list object, so deletions in showDelDialog remove entries from that list
	 * too.
	 */
	private List<HHAccountEntity> mAccounts = new ArrayList<HHAccountEntity>();

	/**
	 * False means tapping switches accounts; true means tapping offers deletion and rows for other
	 * accounts show the delete icon.
	 */
	private boolean mEdit;

	public AccountSwitchAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setAccounts(List<HHAccountEntity> accounts)
	{
		mAccounts = accounts;
		notifyDataSetChanged();
	}

	public void setEdit(boolean edit)
	{
		mEdit = edit;
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return mAccounts.size();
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
		ViewHolder viewHolder;

		if (convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_account, null);
			viewHolder.divAvatar = convertView.findViewById(R.id.div_avatar);
			viewHolder.tvName = convertView.findViewById(R.id.tv_name);
			viewHolder.tvCode = convertView.findViewById(R.id.tv_code);
			viewHolder.ivState = convertView.findViewById(R.id.iv_state);
			viewHolder.ivDel = convertView.findViewById(R.id.iv_del);
			convertView.setTag(viewHolder);
		}

		// Read after the branch so new rows and recycled rows take the same path.
		viewHolder = (ViewHolder) convertView.getTag();

		final HHAccountEntity item = mAccounts.get(position);

		String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getSn(), true);

		mBaseActivity.addBroadcastView(viewHolder.divAvatar);

		// 根据用户属性,加载不同的本地默认图片
		int defaultSrcResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getSn());
		viewHolder.divAvatar.setImageResource(defaultSrcResId);
		viewHolder.divAvatar.setDefaultSrcResId(defaultSrcResId);

		// 加载默认圆形头像
		viewHolder.divAvatar.setImageType(ImageTask.ImageType.CIRCLE);

		// 加载网络图片,并将默认头像设置为本地对应类型的默认头像
		viewHolder.divAvatar.requestImage(url);

		viewHolder.tvName.setText(item.getAccountName());
		viewHolder.tvCode.setText(item.getSchoolCode());

		// The state icon needs an exact match on both school code and account name, and it is
		// hidden in edit mode. For example, if the current user is school A, user u1, then row
		// (A,u1) shows the icon only while not editing.
		boolean show = item.getSchoolCode().equals(ShareManager.getUserSchoolCode(mBaseActivity))
				&& item.getAccountName().equals(ShareManager.getUserId(mBaseActivity)) && !mEdit;

		// 显示当前账号状态
		viewHolder.ivState.setVisibility(show ? View.VISIBLE : View.GONE);

		// && binds tighter than ||, so the delete icon is hidden for the current account or
		// whenever edit mode is off. With current user (A,u1) in edit mode, row (A,u1) hides the
		// icon and row (A,u2) shows it.
		show = item.getSchoolCode().equals(ShareManager.getUserSchoolCode(mBaseActivity))
				&& item.getAccountName().equals(ShareManager.getUserId(mBaseActivity)) || !mEdit;

		// 编辑状态下为非当前账号显示删除图标
		viewHolder.ivDel.setVisibility(show ? View.GONE : View.VISIBLE);

		// A new listener is set on every bind so that a recycled row captures the item now shown,
		// not the one it showed before.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 判断当前账号是否为登录的账号
				if (!item.getSchoolCode().equals(ShareManager.getUserSchoolCode(mBaseActivity))
						|| !item.getAccountName().equals(ShareManager.getUserId(mBaseActivity)))
				{
					// Taps on the logged-in account fall through this check and do nothing in
					// either mode.
					if (mEdit)
					{
						showDelDialog(item);
					}
					else
					{
						// The loading view is shown before the request is sent. The request
						// carries only the school code; the switch type, account name and password
						// travel on the response object that HttpManager is given.
						mBaseActivity.showLoadingView();

						GetSchoolServerInfoRequest request = new GetSchoolServerInfoRequest(ServerInfoEntity.class,
								item.getSchoolCode());
						GetSchoolServerInfoResponse response = new GetSchoolServerInfoResponse();
						response.setType(GetSchoolServerInfoResponse.TYPY_SWITCH);
						response.setSchoolCode(item.getSchoolCode());
						response.setUserName(item.getAccountName());
						response.setPasscode(item.getAccountPassword());
						HttpManager.startRequest(mBaseActivity, request, response);
					}
				}
			}
		});

		return convertView;
	}

	/**
	 * On confirm, the account is removed from HHAccountSet storage first, then from the in-memory
	 * list, and then the list is refreshed. Cancel only closes the dialog.
	 */
	private void showDelDialog(final HHAccountEntity item)
	{
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				HHAccountSet.deleteAccount(mBaseActivity, item.getSchoolCode(), item.getAccountName());
				mAccounts.remove(item);
				AccountSwitchAdapter.this.notifyDataSetChanged();
			}
		};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mBaseActivity);
		alertDialogBuilder.setTitle(R.string.prompt);
		alertDialogBuilder.setMessage(R.string.account_switch_del);
		alertDialogBuilder.setPositiveButton(R.string.confirm, positiveListener);
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		alertDialogBuilder.create().show();
	}

	public static class ViewHolder
	{
		public DynamicImageView divAvatar;

		public TextView tvName;

		public TextView tvCode;

		public ImageView ivState;

		public ImageView ivDel;
	}
}
