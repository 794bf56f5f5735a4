/*
 * Binds a list of MessageEntity objects to chat-style list rows for a one-to-one conversation:
 * text, image, audio, video, service-provider article and voice or video call notices, each with a
 * sent and a received layout. getItemViewType maps a message's direction and type to a row kind,
 * and getView hands that kind to a builder, which reuses or inflates a row through initConvertView
 * and its ViewHolder and then fills time, avatar and send status through shared helpers. Rows
 * change the messages they show: setTime stores a running time gap on each entity, and audio rows
 * keep one playing flag across the list. A call to notifyDataSetChanged then rebinds every row,
 * and that is how play state reaches the screen. Long presses open one shared action dialog, whose
 * choices go to an OnMessageOpertionListener.
 */
package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.data.database.message.MessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.chat.ChatEntity;
import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.http.request.chat.StartVideoCallRequest;
import com.renrarix.xxt.http.request.chat.StartVoiceCallRequest;
import com.renrarix.xxt.http.response.chat.StartVideoCallResponse;
import com.renrarix.xxt.http.response.chat.StartVoiceCallResponse;
import com.renrarix.xxt.manager.GlobalManager;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.account.WebActivity;
import com.renrarix.xxt.ui.activity.addressbook.StudentInfoActivity;
import com.renrarix.xxt.util.android.NormalUtil;
import com.renrarix.xxt.util.io.FileUtil;
import com.renrarix.xxt.util.manager.MediaPlayerMachine;
import com.renrarix.xxt.util.network.downloads.FileDownloadManager;
import com.renrarix.xxt.util.network.downloads.FileTask;
import com.renrarix.xxt.util.network.downloads.image.ImageTask;
import com.renrarix.xxt.util.network.http.HttpManager;
import com.renrarix.xxt.util.normal.StringUtil;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.activity.VideoViewActivity;
import com.renrarix.xxt.util.ui.activity.ViewImageActivity;
import com.renrarix.xxt.util.ui.widget.AudioPlayButton;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;
import com.renrarix.xxt.util.umeng.UmShareManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Every DynamicImageView a row loads into is first registered with the owning activity through
 * addBroadcastView, and the activity also supplies the inflater, strings and system services.
 */
public class PersonalMessageAdapter extends BaseAdapter
{
	/**
	 * Operation codes passed to OnMessageOpertionListener from the long-press dialog. The menu
	 * position chooses delete-item, delete-all and resend, and share is offered only from text or
	 * image rows.
	 */
	public static final int TYPE_OPERTION_DELETE_ITEM = 1;

	public static final int TYPE_OPERTION_DELETE_ALL = 2;

	public static final int TYPE_OPERTION_RESEND = 3;

	public static final int TYPE_OPERTION_UMENG_SHARE = 4;

	/**
	 * Row kinds returned by getItemViewType. ListView hands a builder only a recycled row of the
	 * same kind, and every value here must stay below getViewTypeCount. The two NO_TYPE kinds are
	 * fallbacks for message types with no dedicated layout; they render the message_type_err
	 * string instead of the content.
	 */
	private static final int VIEW_TEXT_NO_TYPE_SEND = 0;

	private static final int VIEW_TEXT_NO_TYPE_RECEIVE = 1;

	private static final int VIEW_TEXT_SEND = 2;

	private static final int VIEW_TEXT_RECEIVE = 3;

	private static final int VIEW_IMAGE_SEND = 4;

	private static final int VIEW_IMAGE_RECEIVE = 5;

	private static final int VIEW_AUDIO_SEND = 6;

	private static final int VIEW_AUDIO_RECEIVE = 7;

	private static final int VIEW_SP_RECEIVE = 8;

	private static final int VIEW_VIDEO_SEND = 9;

	private static final int VIEW_VIDEO_RECEIVE = 10;

	private static final int VIEW_VIDEO_CHAT_SEND = 11;

	private static final int VIEW_VIDEO_CHAT_RECEIVE = 12;

	private static final int VIEW_VOICE_CHAT_SEND = 13;

	private static final int VIEW_VOICE_CHAT_RECEIVE = 14;

	private BaseActivity mBaseActivity;

	/**
	 * May be null. Every dialog choice that reports to it checks for null first, so without a
	 * listener delete, clear, share and resend do nothing.
	 */
	private OnMessageOpertionListener mOnMessageOpertionListener;

	/**
	 * Backing list, replaced by setMessages. Click handlers also read it, to collect image
	 * siblings and to reset audio play flags.
	 */
	private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();

	private LayoutInflater mLayoutInflater;

	/**
	 * Receives the long-pressed image's bitmap. It must be set before an image row is long-pressed
	 * once that row's bitmap has loaded, since it is dereferenced there.
	 */
	private UmShareManager umShareManager;

	/**
	 * Last bitmap taken from a long-pressed image row.
	 */
	private Bitmap shareitmap = null;

	private static final int VIEW_COUNT = 17;

	public PersonalMessageAdapter(BaseActivity baseActivity)
	{
		mBaseActivity = baseActivity;
		// All row inflation below goes through this inflater, which is taken from the activity's
		// system services.
		mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setUmShareManager(UmShareManager umShareManager)
	{
		this.umShareManager = umShareManager;
	}

	public void setOnMessageOpertionListener(OnMessageOpertionListener onMessageOpertionListener)
	{
		mOnMessageOpertionListener = onMessageOpertionListener;
	}

	/**
	 * Removes the first entry equal to message and redraws. Because setMessages keeps the caller's
	 * list itself, the caller sees the removal too.
	 */
	public void removeMessage(MessageEntity message)
	{
		mMessages.remove(message);
		notifyDataSetChanged();
	}

	/**
	 * Stores a reference to the given list, not a copy, so later changes the caller makes appear
	 * after the next notifyDataSetChanged.
	 */
	public void setMessages(List<MessageEntity> messages)
	{
		mMessages = messages;
		notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount()
	{
		return VIEW_COUNT;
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
	public int getCount()
	{
		return mMessages.size();
	}

	/**
	 * Chooses the row kind from the send flag and the message type, and text and URL messages
	 * share the text layout. A sent message whose type matches no case, such as MSG_TYPE_SP, keeps
	 * the starting VIEW_TEXT_NO_TYPE_SEND. An unmatched received type falls to
	 * VIEW_TEXT_NO_TYPE_RECEIVE.
	 */
	@Override
	public int getItemViewType(int position)
	{
		int type = VIEW_TEXT_NO_TYPE_SEND;
		MessageEntity message = mMessages.get(position);
		if (message.isSend())
		{
			switch (message.getMsgType())
			{
			case MessageEntity.MSG_TYPE_TEXT:
			case MessageEntity.MSG_TYPE_URL:
				type = VIEW_TEXT_SEND;
				break;
			case MessageEntity.MSG_TYPE_IMAGE:
				type = VIEW_IMAGE_SEND;
				break;
			case MessageEntity.MSG_TYPE_AUDIO:
				type = VIEW_AUDIO_SEND;
				break;
			case MessageEntity.MSG_TYPE_VIDEO:
				type = VIEW_VIDEO_SEND;
				break;
			case MessageEntity.MSG_TYPE_VOICE_CHAT:
				type = VIEW_VOICE_CHAT_SEND;
				break;
			case MessageEntity.MSG_TYPE_VIDEO_CHAT:
				type = VIEW_VIDEO_CHAT_SEND;
				break;
			}
		}
		else
		{
			switch (message.getMsgType())
			{
			case MessageEntity.MSG_TYPE_TEXT:
			case MessageEntity.MSG_TYPE_URL:
				type = VIEW_TEXT_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_IMAGE:
				type = VIEW_IMAGE_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_AUDIO:
				type = VIEW_AUDIO_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_SP:
				type = VIEW_SP_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_VIDEO:
				type = VIEW_VIDEO_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_VOICE_CHAT:
				type = VIEW_VOICE_CHAT_RECEIVE;
				break;
			case MessageEntity.MSG_TYPE_VIDEO_CHAT:
				type = VIEW_VIDEO_CHAT_RECEIVE;
				break;
			default:
				type = VIEW_TEXT_NO_TYPE_RECEIVE;
				break;
			}
		}
		return type;
	}

	/**
	 * Dispatches on the same kind ListView used to pick convertView, so each builder receives
	 * either null or a row built earlier for that kind. The NO_TYPE kinds reuse the text builders
	 * with error set to true.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		switch (getItemViewType(position))
		{
		case VIEW_TEXT_NO_TYPE_SEND:
			view = getTextSendView(position, true, view, parent);
			break;
		case VIEW_TEXT_NO_TYPE_RECEIVE:
			view = getTextReceiveView(position, true, view, parent);
			break;
		case VIEW_TEXT_SEND:
			view = getTextSendView(position, false, view, parent);
			break;
		case VIEW_TEXT_RECEIVE:
			view = getTextReceiveView(position, false, view, parent);
			break;
		case VIEW_IMAGE_SEND:
			view = getImageSendView(position, view, parent);
			break;
		case VIEW_IMAGE_RECEIVE:
			view = getImageReceiveView(position, view, parent);
			break;
		case VIEW_AUDIO_SEND:
			view = getAudioSendView(position, view, parent);
			break;
		case VIEW_AUDIO_RECEIVE:
			view = getAudioReceiveView(position, view, parent);
			break;
		case VIEW_SP_RECEIVE:
			view = getSpReceiveView(position, view, parent);
			break;
		case VIEW_VIDEO_SEND:
			view = getVideoSendView(position, view, parent);
			break;
		case VIEW_VIDEO_RECEIVE:
			view = getVideoReceiveView(position, view, parent);
			break;
		// Video and voice call notices share one builder per direction. That builder calls
		// getItemViewType again to tell the two apart.
		case VIEW_VIDEO_CHAT_SEND:
		case VIEW_VOICE_CHAT_SEND:
			view = getChatSendView(position, view, parent);
			break;
		case VIEW_VIDEO_CHAT_RECEIVE:
		case VIEW_VOICE_CHAT_RECEIVE:
			view = getChatReceiveView(position, view, parent);
			break;
		}
		return view;
	}

	/**
	 * Decides whether the time header shows above a message. Each entity's pertime adds up the
	 * getBatchNumber distance since the last header that was shown: the gap to the previous
	 * message, clamped at zero when out of order, is added to the previous entity's pertime. Once
	 * the total reaches 300000 the header shows and the count restarts at 0. Example: a previous
	 * pertime of 120000 and a gap of 200000 give 320000, so the header shows and pertime becomes
	 * 0. A gap of 60000 instead gives 180000, and the header stays hidden.
	 */
	private void setTime(ViewHolder holder, MessageEntity message, int position)
	{
		int visibility = 0;
		boolean tag = true;
		String timeStr = XxtUtil.getMessageTime(message.getBatchNumber());
		if (position > 0)
		{
			// Reads the pertime that the previous row's own setTime call stored, so the result
			// depends on the earlier row having been bound before this one.
			MessageEntity previous = mMessages.get(position - 1);
			long pertime = message.getBatchNumber() - previous.getBatchNumber();
			if (pertime <= 0)
			{
				pertime = 0;
			}
			pertime = previous.getPertime() + pertime;
			message.setPertime(pertime);
			if (message.getPertime() < 300000)
			{
				tag = false;
			}
			else
			{
				message.setPertime(0);
				tag = true;
			}
			// A message flagged to display its time always shows the header and restarts the
			// count, whatever the gap.
			if (message.isDisplayTime())
			{
				message.setPertime(0);
				tag = true;
			}
		}
		else
		{
			// The first row always shows its header, and the flag is stored on the entity as well.
			message.setDisplayTime(true);
		}
		if (tag == false)
		{
			visibility = View.GONE;
		}
		else
		{
			visibility = View.VISIBLE;
		}
		holder.tvTime.setVisibility(visibility);
		// The text is set even when the header is hidden, so a recycled row never shows another
		// message's time if it later becomes visible.
		holder.tvTime.setText(timeStr);
	}

	/**
	 * Shows the default avatar for sn at once, then asks the DynamicImageView to load a circular
	 * network image over it. When the default resource is the service-provider logo (the
	 * kindergarten or the regular variant, chosen by account kind), the logo URL is built from sn
	 * with a "_0" suffix; any other default uses the personal avatar URL. The view is registered
	 * with the activity before each request.
	 */
	private void setAvatar(ViewHolder holder, String sn, final MessageEntity message)
	{
		int defaultResId = XxtUtil.getDefaultAvatarResid(mBaseActivity, sn);
		holder.divPhoto.setBackgroundResource(defaultResId);
		if (XxtUtil.isKindergarten(mBaseActivity))
		{
			if (defaultResId == R.drawable.ic_sp_logo_kid)
			{
				String url = XxtUtil.getSpLogoUrl(mBaseActivity, sn + "_0", true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, sn, true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		}
		else
		{
			if (defaultResId == R.drawable.ic_sp_logo)
			{
				String url = XxtUtil.getSpLogoUrl(mBaseActivity, sn + "_0", true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
			else
			{
				String url = XxtUtil.getAvatarUrl(mBaseActivity, sn, true);
				mBaseActivity.addBroadcastView(holder.divPhoto);
				holder.divPhoto.setImageType(ImageTask.ImageType.CIRCLE);
				holder.divPhoto.requestImage(url);
			}
		}
		// Only received rows in a teacher account open the sender's StudentInfoActivity on a tap,
		// and only when the sender is not a service-provider account and not the fixed number
		// listed here. The screen opens with SMS sending enabled.
		if (!message.isSend() && XxtUtil.isTeacherAccount(mBaseActivity) && !XxtUtil.isSPAccount(mBaseActivity, sn)
				&& !sn.equals("999990003"))
		{
			holder.divPhoto.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, StudentInfoActivity.class);
					intent.putExtra("extra_sn", sn);
					intent.putExtra("extra_type_send_sms", true);
					mBaseActivity.startActivity(intent);
				}
			});
		}
	}

	private void setMessageStatus(ViewHolder holder, MessageEntity message)
	{
		// status 3 marks a failed message, which can be resent
		holder.ivStatus.setVisibility(message.getMsgStatus() == MessageEntity.MSG_STATUS_SEND_FAIL ? View.VISIBLE : View.GONE);
		holder.pb.setVisibility(message.getMsgStatus() == MessageEntity.MSG_STATUS_SENDING ? View.VISIBLE : View.GONE);
	}

	/**
	 * Builds the long-press menu. The order in which labels are added must match the index checks
	 * in the listener, and the dialog is titled with getRecObjectName.
	 */
	private void showOpertionDialog(final boolean isText, final boolean isImage, final MessageEntity message)
	{
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Traced cases: a failed text row lists delete, clear, share, copy, resend, so 3
				// copies and 4 falls to resend. A failed image row lists delete, clear, share,
				// resend, so 3 is not text and falls to resend. A failed audio row lists delete,
				// clear, resend, so 2 is neither text nor image and also falls to resend.
				if (which == 0)
				{// 删除
					if (mOnMessageOpertionListener != null)
					{
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_DELETE_ITEM, message);
					}
				}
				else if (which == 1)
				{// 清空
					if (mOnMessageOpertionListener != null)
					{
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_DELETE_ALL, message);
					}
				}
				else if (which == 3 && isText)
				{// 复制
					// Uses the android.text ClipboardManager, which copies the raw message content
					// as plain text.
					ClipboardManager cmb = (ClipboardManager) mBaseActivity.getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(message.getSmsContent());
				}
				else if(which == 2 && (isText || isImage)){
                    if(mOnMessageOpertionListener != null){
                        mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_UMENG_SHARE,message);
                    }
                }
				else
				{
					if (mOnMessageOpertionListener != null)
					{
						mOnMessageOpertionListener.onMessageOpertion(TYPE_OPERTION_RESEND, message);
					}
				}
			}
		};
		// Delete and clear always take indexes 0 and 1, share comes next for text or image rows,
		// copy follows for text rows, and resend is last and only for failed messages.
		final List<String> datas = new ArrayList<String>();
		datas.add(mBaseActivity.getString(R.string.delete));
		datas.add(mBaseActivity.getString(R.string.clear));
        if(isText||isImage) {
            datas.add(mBaseActivity.getString(R.string.umeng_share));
        }
		if (isText)
		{
			datas.add(mBaseActivity.getString(R.string.copy));
		}
		if (message.getMsgStatus() == MessageEntity.MSG_STATUS_SEND_FAIL)
		{
			datas.add(mBaseActivity.getString(R.string.resend));
		}
		// AlertDialog.Builder.setItems takes an array, so the list is copied into one of the same
		// size.
		String items[] = new String[datas.size()];
		for (int i = 0; i < datas.size(); i++)
		{
			items[i] = datas.get(i);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
		builder.setTitle(message.getRecObjectName());
		builder.setItems(items, onClickListener);
		builder.create().show();
	}

	/**
	 * Returns convertView when it already carries a ViewHolder whose marker field for the
	 * requested kind is present, and otherwise inflates layoutResId afresh. Kinds 1, 9 and 10 are
	 * checked through tvContent, 2 and 5 through divImage, and 4 through apbAudioPlay; any other
	 * value always inflates. Every common holder field is looked up by id, so fields whose id is
	 * absent from the layout stay null.
	 */
	private View initConvertView(View convertView, int layoutResId, int type)
	{
		if (convertView == null || convertView.getTag() == null)
		{
		}
		else
		{
			if (type == 1 || type == 9 || type == 10)
			{
				if (((ViewHolder) convertView.getTag()).tvContent == null)
				{

				}
				else
				{
					return convertView;
				}
			}
			else
			{
				if (type == 2)
				{
					if (((ViewHolder) convertView.getTag()).divImage == null)
					{

					}
					else
					{
						return convertView;
					}
				}
				else
				{
					if (type == 4)
					{
						if (((ViewHolder) convertView.getTag()).apbAudioPlay == null)
						{

						}
						else
						{
							return convertView;
						}
					}
					else
					{
						if (type == 5)
						{
							if (((ViewHolder) convertView.getTag()).divImage == null)
							{

							}
							else
							{
								return convertView;
							}
						}
					}
				}
			}
		}
		ViewHolder holder = new ViewHolder();
		// Inflated with no parent, so the layout_ attributes of the root are not applied as layout
		// params.
		convertView = mLayoutInflater.inflate(layoutResId, null);
		holder.tvTime = convertView.findViewById(R.id.tv_msg_time);
		holder.pb = convertView.findViewById(R.id.pb);
		holder.ivStatus = convertView.findViewById(R.id.iv_status);
		holder.tvContent = convertView.findViewById(R.id.tv_content);
		holder.divPhoto = convertView.findViewById(R.id.div_photo);
		holder.divImage = convertView.findViewById(R.id.div_image);
		holder.tvAudioTime = convertView.findViewById(R.id.tv_audio_time);
		holder.rlContent = convertView.findViewById(R.id.rl_content);
		holder.apbAudioPlay = convertView.findViewById(R.id.apb_audio_play);
		holder.ivAudioUnread = convertView.findViewById(R.id.iv_audio_unread);
		holder.ivVideoPlay = convertView.findViewById(R.id.iv_video_play);
		// The holder is stored as the tag so the next call can reuse it and the builders can read
		// it through getTag.
		convertView.setTag(holder);
		return convertView;
	}

	/**
	 * Fills a sent text row with the user's own avatar, taken from GlobalManager.getSN. When error
	 * is true, the message_type_err string replaces the content.
	 */
	private View getTextSendView(int position, boolean error, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_text_send, 1);
		ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		String text = error ? mBaseActivity.getString(R.string.message_type_err) : message.getSmsContent();
		holder.tvContent.setText(text);

		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(true, false, message);
				// The long press is not reported as consumed here, unlike the other row kinds,
				// which return true.
				return false;
			}
		});
		return view;
	}

	/**
	 * Same as the sent text row, but the avatar comes from the message's getRecObject.
	 */
	private View getTextReceiveView(int position, boolean error, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_text_receive, 1);
		ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		String text = error ? mBaseActivity.getString(R.string.message_type_err) : message.getSmsContent();
		holder.tvContent.setText(text);

		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(true, false, message);
				return false;
			}
		});
		return view;
	}

	private View getImageSendView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_image_send, 2);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		mBaseActivity.addBroadcastView(holder.divImage);
		// The local file is shown when smsContent is empty or the file at getFilePath is not
		// empty. Only otherwise is the remote image requested from the name in smsContent.
		if (StringUtil.isEmpty(message.getSmsContent())||!FileUtil.isEmptyFile(message.getFilePath()))
		{
			holder.divImage.requestImage(message.getFilePath(), "");
		}
		else
		{
			String url = XxtUtil.getMsgImageUrl(mBaseActivity, message.getSmsContent(), true);

			holder.divImage.requestImage(url);
		}
		holder.divImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Builds the gallery for ViewImageActivity from every image message in list order,
				// as one comma-joined string with a trailing comma. Each entry is the local file
				// when it has content, or else the remote URL built with false, where the row's
				// own request passes true. pos is the index, among image messages, of the last one
				// whose content equals this row's: with images A, B and C, tapping B gives pos 1.
				int pos = 0;
				int index = 0;
				String urls = "";
				for (MessageEntity msg : mMessages)
				{
					if (msg.getMsgType() == MessageEntity.MSG_TYPE_IMAGE)
					{
						if (msg.getSmsContent().equals(message.getSmsContent()))
						{
							pos = index;
						}
						if (!FileUtil.isEmptyFile(msg.getFilePath()))
						{
							urls += msg.getFilePath() + ",";
						}
						else
						{
							urls += XxtUtil.getMsgImageUrl(mBaseActivity, msg.getSmsContent(), false) + ",";
						}
						index++;
					}
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});

		holder.divImage.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// Hands the displayed bitmap to the share manager before the dialog opens, so a
				// share choice has an image ready. If nothing has loaded yet, the share manager is
				// not updated.
				shareitmap = holder.divImage.getSrcBitmap();
                if(shareitmap!=null){
                    umShareManager.setBitmap(shareitmap);
                }
                showOpertionDialog(false,true,message);
				// Returning true consumes the long press, so the tap handler does not also open
				// the gallery.
				return true;
			}
		});
		return view;
	}

	private View getImageReceiveView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_image_receive, 2);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		mBaseActivity.addBroadcastView(holder.divImage);
		String url = XxtUtil.getMsgImageUrl(mBaseActivity, message.getSmsContent(), true);
		// Images from service-provider accounts use a different URL builder, both for this
		// thumbnail and for the gallery list built on tap.
		if (XxtUtil.isSPAccount(mBaseActivity, message.getRecObject()))
		{
			url = XxtUtil.getImageUrl(mBaseActivity, message.getSmsContent(), 23, true);
		}
		holder.divImage.requestImage(url);
		holder.divImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				int pos = 0;
				int index = 0;
				String urls = "";
				for (MessageEntity msg : mMessages)
				{
					if (msg.getMsgType() == MessageEntity.MSG_TYPE_IMAGE)
					{
						if (msg.getSmsContent().equals(message.getSmsContent()))
						{
							pos = index;
						}
						if (!FileUtil.isEmptyFile(msg.getFilePath()))
						{
							urls += msg.getFilePath() + ",";
						}
						else
						{
							String msgImgUrl = XxtUtil.getMsgImageUrl(mBaseActivity, msg.getSmsContent(), false);
							// The service-provider check uses this row's sender for every gallery
							// entry, not each entry's own sender.
							if (XxtUtil.isSPAccount(mBaseActivity, message.getRecObject()))
							{
								msgImgUrl = XxtUtil.getImageUrl(mBaseActivity, msg.getSmsContent(), 23,
										false);
							}
							urls += msgImgUrl + ",";
						}
						index++;
					}
				}
				Intent intent = new Intent(mBaseActivity, ViewImageActivity.class);
				intent.putExtra("extra_urls", urls);
				intent.putExtra("extra_pos", pos);
				intent.putExtra("extra_default_resid", R.drawable.ic_default_big_img);
				mBaseActivity.startActivity(intent);
			}
		});
		holder.divImage.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				shareitmap = holder.divImage.getSrcBitmap();
                if(shareitmap!=null){
                    umShareManager.setBitmap(shareitmap);
                }
                showOpertionDialog(false,true,message);
				return true;
			}
		});
		return view;
	}

	private View getAudioSendView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_audio_send, 4);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		// For audio, smsContent holds the duration and the server file name separated by a comma.
		// The duration there is used only when the entity has none: content "8,x" with during 0
		// gives 8.
		int during = message.getDuring();
		if (during <= 0 && !StringUtil.isEmpty(message.getSmsContent()))
		{
			String strs[] = message.getSmsContent().split("\\,");
			during = Integer.parseInt(strs[0]);
		}
		holder.tvAudioTime.setText(XxtUtil.getRecordDuringString(during));
		// Row width grows with duration in dp and is converted to pixels with round-to-nearest. A
		// duration of 8 gives 8*5+100 = 140 dp, which at density 2.0 becomes (int)(280 + 0.5) =
		// 280 px.
		float pref = mBaseActivity.getResources().getDisplayMetrics().density;
		int width = getAudioLayoutWidth(during);
		holder.rlContent.getLayoutParams().width = (int) (width * pref + 0.5f);
		// Starts a background download of the sent audio when the cached copy is missing. Tap
		// playback falls back to that cached copy once the local recording is gone.
		if (!StringUtil.isEmpty(message.getSmsContent()))
		{
			String strs[] = message.getSmsContent().split("\\,");
			String fileUrl = XxtUtil.getMsgAudioUrl(mBaseActivity, strs[1]);
			FileTask fileTask = new FileTask(fileUrl);
			fileTask.setFileType(FileTask.FileType.AUDIO);
			String fileStr = fileTask.getFullPath(mBaseActivity);
			if (FileUtil.isEmptyFile(fileStr))
			{
				FileDownloadManager.requestDownloadFile(mBaseActivity, fileTask);
			}
		}
		// Sent rows use the _s drawables for the idle image and the three play frames.
		holder.apbAudioPlay.setDefaultPlayResId(R.drawable.ic_audio_play3_s);
		holder.apbAudioPlay.setPlayResId1(R.drawable.ic_audio_play1_s);
		holder.apbAudioPlay.setPlayResId2(R.drawable.ic_audio_play2_s);
		holder.apbAudioPlay.setPlayResId3(R.drawable.ic_audio_play3_s);
		// The button animation follows the entity's flag, so a rebind after notifyDataSetChanged
		// shows which message is playing.
		if (message.isAudioPlaying())
		{
			holder.apbAudioPlay.startAudio();
		}
		else
		{
			holder.apbAudioPlay.stopAudio();
		}
		holder.rlContent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping toggles playback: a playing row stops. Otherwise the local recording
				// plays, or the cached download if the recording is gone. If neither file exists,
				// the tap returns without changing any flag or redrawing.
				if (message.isAudioPlaying())
				{
					MediaPlayerMachine.stopMedia();
					message.setAudioPlaying(false);
				}
				else
				{
					if (!FileUtil.isEmptyFile(message.getFilePath()))
					{
						MediaPlayerMachine.playMedia(mBaseActivity, message.getFilePath());
					}
					else
					{
						if (StringUtil.isEmpty(message.getSmsContent()))
						{
							return;
						}
						String strs[] = message.getSmsContent().split("\\,");
						String fileUrl = XxtUtil.getMsgAudioUrl(mBaseActivity, strs[1]);
						FileTask fileTask = new FileTask(fileUrl);
						fileTask.setFileType(FileTask.FileType.AUDIO);
						String fileStr = fileTask.getFullPath(mBaseActivity);
						if (FileUtil.isEmptyFile(fileStr))
						{
							return;
						}
						MediaPlayerMachine.playMedia(mBaseActivity, fileStr);
					}
					// Every other message is cleared before this one is marked, so only this
					// message keeps the playing flag.
					for (MessageEntity m : mMessages)
					{
						if (!m.equals(message))
						{
							m.setAudioPlaying(false);
						}
					}
					message.setAudioPlaying(true);
				}
				// Rebinds all rows so every play button animation matches the new flags.
				notifyDataSetChanged();
			}
		});
		holder.rlContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		return view;
	}

	private View getAudioReceiveView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_audio_receive, 4);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		// The unread dot follows the entity flag, which is cleared only when the user starts
		// playing this message.
		holder.ivAudioUnread.setVisibility(message.isAudioUnread() ? View.VISIBLE : View.GONE);
		int during = message.getDuring();
		if (during <= 0 && !StringUtil.isEmpty(message.getSmsContent()))
		{
			String strs[] = message.getSmsContent().split("\\,");
			during = Integer.parseInt(strs[0]);
		}
		holder.tvAudioTime.setText(XxtUtil.getRecordDuringString(during));
		float pref = mBaseActivity.getResources().getDisplayMetrics().density;
		int width = getAudioLayoutWidth(during);
		holder.rlContent.getLayoutParams().width = (int) (width * pref + 0.5f);
		String filePath = "";
		if (!StringUtil.isEmpty(message.getSmsContent()))
		{
			String strs[] = message.getSmsContent().split("\\,");
			filePath = strs[1];
		}

		// Unlike the sent row, this download check runs on every bind, because playback here uses
		// only the cached download.
		String fileUrl = XxtUtil.getMsgAudioUrl(mBaseActivity, filePath);
		FileTask fileTask = new FileTask(fileUrl);
		fileTask.setFileType(FileTask.FileType.AUDIO);
		String fileStr = fileTask.getFullPath(mBaseActivity);
		if (FileUtil.isEmptyFile(fileStr))
		{
			FileDownloadManager.requestDownloadFile(mBaseActivity, fileTask);
		}
		// Rotating the button 180 degrees points the play icon the other way for received rows.
		holder.apbAudioPlay.setRotateDegree(180);
		if (message.isAudioPlaying())
		{
			holder.apbAudioPlay.startAudio();
		}
		else
		{
			holder.apbAudioPlay.stopAudio();
		}
		holder.rlContent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Playback uses only the cached download, and if it is missing the tap does
				// nothing. Starting playback also clears the unread mark and writes the entity
				// back through MessageSet.updateMessage.
				if (message.isAudioPlaying())
				{
					MediaPlayerMachine.stopMedia();
					message.setAudioPlaying(false);
				}
				else
				{
					String filePath = "";
					if (!StringUtil.isEmpty(message.getSmsContent()))
					{
						String strs[] = message.getSmsContent().split("\\,");
						filePath = strs[1];
					}
					String fileUrl = XxtUtil.getMsgAudioUrl(mBaseActivity, filePath);
					FileTask fileTask = new FileTask(fileUrl);
					fileTask.setFileType(FileTask.FileType.AUDIO);
					String fileStr = fileTask.getFullPath(mBaseActivity);
					if (FileUtil.isEmptyFile(fileStr))
					{
						return;
					}
					MediaPlayerMachine.playMedia(mBaseActivity, fileStr);
					for (MessageEntity m : mMessages)
					{
						if (!m.equals(message))
						{
							m.setAudioPlaying(false);
						}
					}
					message.setAudioPlaying(true);
					message.setAudioUnread(false);
					MessageSet.updateMessage(mBaseActivity, message, 0);
				}
				notifyDataSetChanged();
			}
		});
		holder.rlContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		return view;
	}

	/**
	 * Builds a service-provider article card without initConvertView. It relies on ListView
	 * passing only rows of this kind, so any non-null convertView is reused as is. The message's
	 * JSON is parsed into an SpMsgEntity; on a parse error the stack trace is printed and the card
	 * is filled from whatever the entity holds.
	 */
	private View getSpReceiveView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.item_msg_sp_receive, null);
			holder.tvTime = convertView.findViewById(R.id.tv_msg_time);
			holder.llMsg = convertView.findViewById(R.id.ll_msg);
			holder.divSpMsg = convertView.findViewById(R.id.div_sp_msg);
			holder.tvTitle = convertView.findViewById(R.id.tv_title);
			holder.tvIntroduction = convertView.findViewById(R.id.tv_introduction);
			holder.vSplit = convertView.findViewById(R.id.v_split);
			holder.rlReadAll = convertView.findViewById(R.id.rl_read_all);
			holder.llMsgMul = convertView.findViewById(R.id.ll_msg_mul);
			convertView.setTag(holder);
		}
		holder = (ViewHolder) convertView.getTag();
		final MessageEntity message = mMessages.get(position);
		setTime(holder, message, position);
		final SpMsgEntity entity = new SpMsgEntity();
		try
		{
			entity.parseEntity(message.getSpMsgContent());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		// With sub-articles, the card lists them below and hides the introduction, divider and
		// read-all bar. A single article shows those three instead.
		boolean mul = entity.getSpMsgs().size() > 0;
		String url = XxtUtil.getSpMsgUrl(mBaseActivity, entity.getTagId(), 200);
		mBaseActivity.addBroadcastView(holder.divSpMsg);
		holder.divSpMsg.setImageResource(R.drawable.bg_sp_msg_img1);
		holder.divSpMsg.setDefaultSrcResId(R.drawable.bg_sp_msg_img1);
		// The header image's thumbnail bounds are set to the screen's width and height before the
		// request.
		holder.divSpMsg.setThumbnailWidth(NormalUtil.getScreenWidth(mBaseActivity));
		holder.divSpMsg.setThumbnailHeight(NormalUtil.getScreenHeight(mBaseActivity));
		holder.divSpMsg.requestImage(url);
		holder.tvTitle.setText(entity.getTitle());
		holder.tvIntroduction.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.tvIntroduction.setText(entity.getIntroduction());
		holder.vSplit.setVisibility(mul ? View.GONE : View.VISIBLE);
		holder.rlReadAll.setVisibility(mul ? View.GONE : View.VISIBLE);
		// Tapping the card opens WebActivity with the article's title, link and introduction, and
		// with the header image URL rebuilt at size 200, matching the card.
		holder.llMsg.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(mBaseActivity, WebActivity.class);
				intent.putExtra("extra_title", entity.getTitle());
				intent.putExtra("extra_url", entity.getToLink());
				intent.putExtra("extra_description", entity.getIntroduction());
				intent.putExtra("extra_image", XxtUtil.getSpMsgUrl(mBaseActivity, entity.getTagId(), 200));
				intent.putExtra("extra_type_share", 2);
				intent.putExtra("extra_need_open_image", true);
				mBaseActivity.startActivity(intent);
			}
		});
		holder.llMsg.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		holder.llMsgMul.setVisibility(mul ? View.VISIBLE : View.GONE);
		// Old sub-article rows from an earlier bind are unregistered from the activity and removed
		// before the current ones are added, so a recycled card never keeps stale entries.
		clearDynamicImageView(holder.llMsgMul);
		// Each sub-article gets its own inflated row and a size-100 thumbnail. Its tap opens
		// WebActivity with the size-200 image URL, like the header.
		for (int i = 0; i < entity.getSpMsgs().size(); i++)
		{
			final SpMsgEntity temp = entity.getSpMsgs().get(i);
			View view = mLayoutInflater.inflate(R.layout.item_sp_msg_mul, null);
			holder.llMsgMul.addView(view);
			TextView tvTitle = view.findViewById(R.id.tv_title_mul);
			tvTitle.setText(temp.getTitle());
			DynamicImageView divSpMsg = view.findViewById(R.id.div_sp_msg_mul);
			String url1 = XxtUtil.getSpMsgUrl(mBaseActivity, temp.getTagId(), 100);
			mBaseActivity.addBroadcastView(divSpMsg);
			divSpMsg.setImageResource(R.drawable.bg_sp_msg_img2);
			divSpMsg.setDefaultSrcResId(R.drawable.bg_sp_msg_img2);
			divSpMsg.requestImage(url1);
			view.setOnClickListener(new View.OnClickListener()
			{

				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(mBaseActivity, WebActivity.class);
					intent.putExtra("extra_title", temp.getTitle());
					intent.putExtra("extra_url", temp.getToLink());
					intent.putExtra("extra_description", temp.getIntroduction());
					intent.putExtra("extra_image", XxtUtil.getSpMsgUrl(mBaseActivity, temp.getTagId(), 200));
					intent.putExtra("extra_type_share", 2);
					intent.putExtra("extra_need_open_image", true);
					mBaseActivity.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	private View getVideoReceiveView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_video_receive, 5);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		setMessageStatus(holder, message);
		// The thumbnail comes from the video URL itself, loaded with the VIDEO image and file
		// types.
		String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
		mBaseActivity.addBroadcastView(holder.divImage);
		holder.divImage.setImageType(ImageTask.ImageType.VIDEO);
		holder.divImage.setFileType(FileTask.FileType.VIDEO);
		holder.divImage.requestImage(url);
		holder.divImage.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		holder.divImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Plays only from the cached file. While the file is missing, or while the active
				// download has the same tag as this video, a toast reports that the video is still
				// downloading. Otherwise VideoViewActivity receives the local path.
				String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
				FileTask fileTask = new FileTask(url);
				fileTask.setFileType(FileTask.FileType.VIDEO);
				String path = fileTask.getFullPath(mBaseActivity);
				FileTask doing = FileDownloadManager.getDoingTask();
				if (FileUtil.isEmptyFile(path) || (doing != null && doing.getTag().equals(fileTask.getTag())))
				{
					NormalUtil.showToast(mBaseActivity, R.string.send_message_video_download);
				}
				else
				{
					Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
					intent.putExtra("extra_urls", path);
					mBaseActivity.startActivity(intent);
				}
			}
		});
		return view;
	}

	private View getVideoSendView(int position, View convertView, ViewGroup parent)
	{
		final MessageEntity message = mMessages.get(position);
		View view = initConvertView(convertView, R.layout.item_msg_video_send, 5);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		setMessageStatus(holder, message);
		mBaseActivity.addBroadcastView(holder.divImage);
		holder.divImage.setImageType(ImageTask.ImageType.VIDEO);
		holder.divImage.setFileType(FileTask.FileType.VIDEO);

		// The same rule as sent images: the local recording is shown when smsContent is empty or
		// the file at getFilePath has content, and the remote video otherwise.
		if (StringUtil.isEmpty(message.getSmsContent())||!FileUtil.isEmptyFile(message.getFilePath()))
		{
			holder.divImage.requestImage(message.getFilePath(), "");
		}
		else
		{
			String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());

			holder.divImage.requestImage(url);
		}
		holder.divImage.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(false, false, message);
				return true;
			}
		});
		holder.divImage.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Follows the display rule above. A local recording plays directly; otherwise the
				// same cached-file and active-download check as for received videos applies.
				if (StringUtil.isEmpty(message.getSmsContent())||!FileUtil.isEmptyFile(message.getFilePath()))
				{
					Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
					intent.putExtra("extra_urls", message.getFilePath());
					mBaseActivity.startActivity(intent);
				}
				else
				{
					String url = XxtUtil.getVideoUrl(mBaseActivity, message.getSmsContent());
					FileTask fileTask = new FileTask(url);
					fileTask.setFileType(FileTask.FileType.VIDEO);
					String path = fileTask.getFullPath(mBaseActivity);
					FileTask doing = FileDownloadManager.getDoingTask();
					if (FileUtil.isEmptyFile(path) || (doing != null && doing.getTag().equals(fileTask.getTag())))
					{
						NormalUtil.showToast(mBaseActivity, R.string.send_message_video_download);
					}
					else
					{
						Intent intent = new Intent(mBaseActivity, VideoViewActivity.class);
						intent.putExtra("extra_urls", path);
						mBaseActivity.startActivity(intent);
					}
				}
			}
		});
		return view;
	}

	/**
	 * Both call-notice kinds share one layout and differ only in the icon, and the kind is
	 * recomputed from position. Kinds 10 and 9 both check reuse through tvContent.
	 */
	private View getChatSendView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (getItemViewType(position) == VIEW_VIDEO_CHAT_SEND)
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_send, 10);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_video_chat);
		}
		else if (getItemViewType(position) == VIEW_VOICE_CHAT_SEND)
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_send, 9);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		else
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_send, 9);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		final MessageEntity message = mMessages.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		// No send status is applied to call notices, since setMessageStatus is not called here.
		setAvatar(holder, GlobalManager.getSN(mBaseActivity), message);
		holder.tvContent.setText(message.getSmsContent());
		holder.tvContent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Tapping the notice starts a new call of the same kind to getRecObject. The
				// request carries the token, the current time in milliseconds as a string, and the
				// user's real name, and HttpManager receives the matching response object.
				if (getItemViewType(position) == VIEW_VIDEO_CHAT_SEND)
				{
					StartVideoCallRequest request = new StartVideoCallRequest(ChatEntity.class,
							GlobalManager.getToken(mBaseActivity), message.getRecObject(),
							System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
					StartVideoCallResponse response = new StartVideoCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
				else if (getItemViewType(position) == VIEW_VOICE_CHAT_SEND)
				{
					StartVoiceCallRequest request = new StartVoiceCallRequest(ChatEntity.class,
							GlobalManager.getToken(mBaseActivity), message.getRecObject(),
							System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
					StartVoiceCallResponse response = new StartVoiceCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		});
		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				// isText is true, so the dialog offers copy for the notice text.
				showOpertionDialog(true, false, message);
				return true;
			}
		});
		return view;
	}

	/**
	 * The same as getChatSendView, but with the receive layout and the sender's avatar. Tapping
	 * starts a call of the same kind to getRecObject.
	 */
	private View getChatReceiveView(final int position, View convertView, ViewGroup parent)
	{
		View view = null;
		if (getItemViewType(position) == VIEW_VIDEO_CHAT_RECEIVE)
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_receive, 10);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_video_chat);
		}
		else if (getItemViewType(position) == VIEW_VOICE_CHAT_RECEIVE)
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_receive, 9);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		else
		{
			view = initConvertView(convertView, R.layout.item_msg_chat_receive, 9);
			ImageView ivIcon = view.findViewById(R.id.iv_icon);
			ivIcon.setBackgroundResource(R.drawable.ic_msg_voice_chat);
		}
		final MessageEntity message = mMessages.get(position);
		final ViewHolder holder = (ViewHolder) view.getTag();
		setTime(holder, message, position);
		setAvatar(holder, message.getRecObject(), message);
		holder.tvContent.setText(message.getSmsContent());
		holder.tvContent.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (getItemViewType(position) == VIEW_VIDEO_CHAT_RECEIVE)
				{
					StartVideoCallRequest request = new StartVideoCallRequest(ChatEntity.class,
							GlobalManager.getToken(mBaseActivity), message.getRecObject(),
							System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
					StartVideoCallResponse response = new StartVideoCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
				else if (getItemViewType(position) == VIEW_VOICE_CHAT_RECEIVE)
				{
					StartVoiceCallRequest request = new StartVoiceCallRequest(ChatEntity.class,
							GlobalManager.getToken(mBaseActivity), message.getRecObject(),
							System.currentTimeMillis() + "", GlobalManager.getRealName(mBaseActivity));
					StartVoiceCallResponse response = new StartVoiceCallResponse();
					HttpManager.startRequest(mBaseActivity, request, response);
				}
			}
		});
		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				showOpertionDialog(true, false, message);
				return true;
			}
		});
		return view;
	}

	/**
	 * Walks the tree depth-first and unregisters every DynamicImageView from the activity's
	 * broadcast list. Each visited group, including nested ones, is then emptied after its loop,
	 * so no child is removed while the indexes are still being read.
	 */
	private void clearDynamicImageView(ViewGroup parent)
	{
		for (int i = 0; i < parent.getChildCount(); i++)
		{
			View view = parent.getChildAt(i);
			if (view instanceof DynamicImageView)
			{
				mBaseActivity.removeBroadcastView((DynamicImageView) view);
			}
			else if (view instanceof ViewGroup)
			{
				clearDynamicImageView((ViewGroup) view);
			}
		}
		parent.removeAllViews();
	}

	/**
	 * Clears every message's play flag and redraws, so all audio rows show the stopped state.
	 */
	public void mediaPlayComplete()
	{
		for (MessageEntity m : mMessages)
		{
			m.setAudioPlaying(false);
		}
		notifyDataSetChanged();
	}

	/**
	 * Maps duration to a row width in dp: 5 per unit plus a base of 100, capped at 200. Examples:
	 * 0 gives 100, 10 gives 150, and 30 gives 250, which is capped to 200. The cap is first
	 * reached at 20.
	 */
	private int getAudioLayoutWidth(int seconds)
	{
		int width = seconds;
		width = width * 5 + 100;
		width = width > 200 ? 200 : width;
		return width;
	}

	/**
	 * Holds the views any row layout may contain. initConvertView fills the common ones and
	 * getSpReceiveView fills the article ones, so each row leaves the fields its builder does not
	 * look up as null.
	 */
	public static class ViewHolder
	{
		public TextView tvTime;
		public ProgressBar pb;
		public ImageView ivStatus;
		public TextView tvContent;
		public DynamicImageView divImage;
		public DynamicImageView divPhoto;
		public TextView tvAudioTime;
		public RelativeLayout rlContent;
		public AudioPlayButton apbAudioPlay;
		public ImageView ivAudioUnread;
		public ImageView ivVideoPlay;
		public LinearLayout llMsg;
		public DynamicImageView divSpMsg;
		public TextView tvTitle;
		public TextView tvIntroduction;
		public View vSplit;
		public RelativeLayout rlReadAll;
		public LinearLayout llMsgMul;
		public ImageView ivAudioPlay;
	}

	/**
	 * The owner implements this to act on dialog choices. type is one of the TYPE_OPERTION_
	 * constants, and message is the row that was long-pressed.
	 */
	public interface OnMessageOpertionListener
	{
		public void onMessageOpertion(int type, MessageEntity message);
	}

}
