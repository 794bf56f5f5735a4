package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.entity.homepageinfo.AdvertisementEntity;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import me.panpf.sketch.SketchImageView;

public class AdvertisementAdapter extends BaseAdapter
{
	private BaseActivity mBaseActivity;

	private LayoutInflater mLayoutInflater;
	private List<AdvertisementEntity> advertisements = new ArrayList<AdvertisementEntity>();

	public AdvertisementAdapter(BaseActivity baseActivity)
	{
		mLayoutInflater = (LayoutInflater) baseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mBaseActivity = baseActivity;
	}

	public void setAdvertisements(List<AdvertisementEntity> advertisements)
	{
		this.advertisements = advertisements;
		notifyDataSetChanged();

	}

	@Override
	public int getCount()
	{
		return advertisements.size();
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
			convertView = mLayoutInflater.inflate(R.layout.item_advertisement, null);
			viewHolder.divImage = convertView.findViewById(R.id.div);
			convertView.setTag(viewHolder);
		}

		viewHolder = (ViewHolder) convertView.getTag();
		final AdvertisementEntity item = advertisements.get(position);
		// The placeholder is set before displayImage so a recycled row does not keep showing the
		// previous banner while the new image loads.
		viewHolder.divImage.setImageResource(R.drawable.bg_gz_img1);//默认图
		viewHolder.divImage.getOptions().setDecodeGifImage(true);// 支持gif
		viewHolder.divImage.setShowDownloadProgressEnabled(true);
		viewHolder.divImage.displayImage(item.getImageUrl());// 加载网络图片

		// Banners always use type 4, so only the link-handling branch of startActivityByType runs
		// for them.
		convertView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// 启动对应的功能
				startActivityByType(4, item.getADUrl(), item.getADName());
			}
		});
		return convertView;
	}

	public void startActivityByType(int type, String value, String title)
	{
		switch (type)
		{
			case 1:
			{
				XxtUtil.startActivity(mBaseActivity, Integer.parseInt(value));
			}
			break;
			case 3:
			{
				if (!StringUtil.isEmpty(value))
				{
					Intent intent = new Intent(mBaseActivity, WebActivity.class);
					intent.putExtra("extra_title", title);
					intent.putExtra("extra_url", value + "&token=" + GlobalManager.getToken(mBaseActivity));
					mBaseActivity.startActivity(intent);
				}
			}
			break;
			case 4:
			{
				if (!StringUtil.isEmpty(value))
				{
					if (value.startsWith("http"))
					{
						// Only the literal marker is replaced; for example "...?t=[token]" becomes
						// "...?t=" followed by the current token. A URL without the marker is
						// opened unchanged.
						if (value.contains("[token]"))
						{
							value = value.replace("[token]", GlobalManager.getToken(mBaseActivity));
						}
						Intent intent = new Intent(mBaseActivity, WebActivity.class);
						intent.putExtra("extra_title", title);
						intent.putExtra("extra_url", value);
						mBaseActivity.startActivity(intent);
					}
					else if (value.startsWith("msh://"))
					{
						// The token and SN are appended before parsing, so downloadUrl is read
						// from the same final URI that is launched.
						value += "&xxttoken=" + GlobalManager.getToken(mBaseActivity) + "&xxtsn="
								+ GlobalManager.getSN(mBaseActivity);

						Uri uri = Uri.parse(value);

						final String downloadUrl = uri.getQueryParameter("downloadUrl");

						// startActivity throws when no installed app handles the scheme. The catch
						// logs the error and offers the download dialog only if the link carried a
						// downloadUrl.
						try
						{
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value));
							intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
							mBaseActivity.startActivity(intent);
						}
						catch (Exception e)
						{
							e.printStackTrace();
							if (downloadUrl != null) showDownloadAppDialog(downloadUrl);
						}
					}
				}
			}

			break;
		}
	}

	/**
	 * Confirming opens the download address with a plain ACTION_VIEW intent; cancel only closes
	 * the dialog.
	 */
	private void showDownloadAppDialog(final String url)
	{
		DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);

				intent.setData(Uri.parse(url));
				mBaseActivity.startActivity(intent);
			}
		};

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mBaseActivity);
		alertDialogBuilder.setTitle(R.string.prompt);
		alertDialogBuilder.setMessage(R.string.web_app_err);
		alertDialogBuilder.setPositiveButton(R.string.confirm, positiveListener);
		alertDialogBuilder.setNegativeButton(R.string.cancel, null);
		alertDialogBuilder.create().show();
	}

	public static class ViewHolder
	{
		public SketchImageView divImage;
	}
}
