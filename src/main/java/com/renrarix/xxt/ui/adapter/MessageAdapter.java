package com.renrarix.xxt.ui.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrarix.xxt.R;
import com.renrarix.xxt.asynctask.DeleteMessagesTask;
import com.renrarix.xxt.data.database.message.LastMessageSet;
import com.renrarix.xxt.data.entity.MessageEntity;
import com.renrarix.xxt.data.entity.SendEntity;
import com.renrarix.xxt.data.entity.sp.SpEntity;
import com.renrarix.xxt.manager.XxtUtil;
import com.renrarix.xxt.ui.activity.application.sp.SPInfoActivity;
import com.renrarix.xxt.ui.activity.message.SendMessageActivity;
import com.renrarix.xxt.util.manager.BroadcastManager;
import com.renrarix.xxt.util.network.downloads.image.ImageTask.ImageType;
import com.renrarix.xxt.util.ui.activity.BaseActivity;
import com.renrarix.xxt.util.ui.widget.DynamicImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per recent conversation, with avatar, unread badge, preview and time. A tap opens the SP
 * profile or the compose screen, and a long press offers deletion.
 */
public class MessageAdapter extends BaseAdapter{
    
    /**
     * These values are compared with the index picked from the message_delete_type array, so
     * reordering that array changes which delete runs.
     */
    public static final int TYPE_DELETE_SINGLE = 0;//删除单个联系人
    public static final int TYPE_DELETE_ALL = 1;//删除所有联系人
    
    private BaseActivity mBaseActivity;
    private LayoutInflater mLayoutInflater;
    
    private OnMessageOpertionListener mOnMessageOpertionListener;
    private List<MessageEntity> mMessages = new ArrayList<MessageEntity>();
    
    public MessageAdapter(BaseActivity baseActivity){
        mBaseActivity = baseActivity;
        mLayoutInflater = (LayoutInflater) mBaseActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    public void setOnMessageOpertionListener(OnMessageOpertionListener onMessageOpertionListener) {
        mOnMessageOpertionListener = onMessageOpertionListener;
    }

    /**
     * Keeps the caller's list itself. Dialog deletes remove entries from that same list object.
     */
    public void setMessages(List<MessageEntity> messages) {
        mMessages = messages;
        
        notifyDataSetChanged();
    }
    
    @Override
    public int getCount() {
        return mMessages.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            ViewHolder vh = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.item_last_msg, null);
            vh.ivSend = convertView.findViewById(R.id.iv_send);
            vh.divPhoto = convertView.findViewById(R.id.div_photo);
            vh.tvUnread = convertView.findViewById(R.id.tv_unread);
            vh.tvName = convertView.findViewById(R.id.tv_name);
            vh.tvContent = convertView.findViewById(R.id.tv_content);
            vh.tvTime = convertView.findViewById(R.id.tv_time);
            
            convertView.setTag(vh);
        }
        
        final MessageEntity item = mMessages.get(position);
        
        ViewHolder vh = (ViewHolder) convertView.getTag();
        
        // The default drawable picks the branch. Department and class defaults stay as they are,
        // the SP logo default loads the logo under "<id>_0", and anything else loads the contact
        // avatar.
        int defRes = XxtUtil.getDefaultAvatarResid(mBaseActivity, item.getRecObject());
        vh.divPhoto.setBackgroundResource(defRes);
        // Kindergarten mode uses its own drawables, so each set of checks must match what
        // getDefaultAvatarResid returns in that mode.
        if (XxtUtil.isKindergarten(mBaseActivity)) {
            if (defRes != R.drawable.bg_dept_avatar_kid && defRes != R.drawable.bg_class_avatar_kid) {
                if (defRes != R.drawable.ic_sp_logo_kid) {
                    String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getRecObject(), true);
                    mBaseActivity.addBroadcastView(vh.divPhoto);
                    vh.divPhoto.setImageType(ImageType.CIRCLE);
                    vh.divPhoto.requestImage(url);
                } else {
                    String url = XxtUtil.getSpLogoUrl(mBaseActivity, item.getRecObject() + "_0", true);
                    mBaseActivity.addBroadcastView(vh.divPhoto);
                    vh.divPhoto.setImageType(ImageType.CIRCLE);
                    vh.divPhoto.requestImage(url);
                }
            } else {
                // Clears any bitmap a recycled row still holds from an earlier contact.
                vh.divPhoto.setImageBitmapNull();
            }
        } else {
            if (defRes != R.drawable.bg_dept_avatar && defRes != R.drawable.bg_class_avatar) {
                if (defRes != R.drawable.ic_sp_logo) {
                    String url = XxtUtil.getAvatarUrl(mBaseActivity, item.getRecObject(), true);
                    mBaseActivity.addBroadcastView(vh.divPhoto);
                    vh.divPhoto.setImageType(ImageType.CIRCLE);
                    vh.divPhoto.requestImage(url);
                } else {
                    String url = XxtUtil.getSpLogoUrl(mBaseActivity, item.getRecObject() + "_0", true);
                    mBaseActivity.addBroadcastView(vh.divPhoto);
                    vh.divPhoto.setImageType(ImageType.CIRCLE);
                    vh.divPhoto.requestImage(url);
                }
            } else {
                vh.divPhoto.setImageBitmapNull();
            }
        }
        int count = item.getMsgCount();
        // Zero or a negative count hides the badge. INVISIBLE keeps its space in the layout.
        if (count > 0) {
            vh.tvUnread.setVisibility(View.VISIBLE);
            vh.tvUnread.setText("" + count);
        } else {
            vh.tvUnread.setVisibility(View.INVISIBLE);
        }
        int nameColor = XxtUtil.isSPAccount(mBaseActivity, item.getRecObject()) ? mBaseActivity.getResources().getColor(R.color.sp_message) : mBaseActivity.getResources().getColor(R.color.black);
        vh.tvName.setTextColor(nameColor);
        vh.tvName.setText(item.getRecObjectName());
        String time = XxtUtil.getMessageTime(item.getBatchNumber());
        vh.tvTime.setText(time);
        
        // Status 4 shows an empty preview and hides the direction icon. Any other status shows a
        // preview chosen by message type.
        if (item.getMsgStatus() == MessageEntity.MSG_STATUS_SEND_EMPTY) {
            vh.tvContent.setText("");
            vh.ivSend.setVisibility(View.INVISIBLE);
        } else {
            // Types 1, 3 and 6 show the message text, listed media and call types show a fixed
            // label, and any other type shows the error label.
            switch (item.getMsgType()) {
                case MessageEntity.MSG_TYPE_TEXT:
                case MessageEntity.MSG_TYPE_URL:
                case MessageEntity.MSG_TYPE_SP:
                    vh.tvContent.setText(item.getSmsContent());
                    break;
                case MessageEntity.MSG_TYPE_IMAGE:
                    vh.tvContent.setText(R.string.message_image_content);
                    break;
                case MessageEntity.MSG_TYPE_AUDIO:
                    vh.tvContent.setText(R.string.message_audio_content);
                    break;
                case MessageEntity.MSG_TYPE_VIDEO:
                    vh.tvContent.setText(R.string.message_video_content);
                    break;
                case MessageEntity.MSG_TYPE_VOICE_CHAT:
                    vh.tvContent.setText(R.string.message_voice_chat);
                    break;
                case MessageEntity.MSG_TYPE_VIDEO_CHAT:
                    vh.tvContent.setText(R.string.message_video_chat);
                    break;
                default:
                    vh.tvContent.setText(R.string.message_type_error);
                    break;
            }
            vh.ivSend.setVisibility(View.VISIBLE);
            // Status 3 takes the failure icon in place of the sent or received icon.
            if (item.getMsgStatus() == MessageEntity.MSG_STATUS_SEND_FAIL) {
                vh.ivSend.setBackgroundResource(R.drawable.ic_msg_fail);
            } else {
                vh.ivSend.setBackgroundResource(item.isSend() ? R.drawable.ic_msg_send : R.drawable.ic_msg_receive);
            }
        }
        
        // Listeners are set again on every bind, because a recycled row would otherwise keep a
        // closure over an earlier item.
        convertView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (XxtUtil.isSPAccount(mBaseActivity, item.getRecObject())) {
                    SpEntity sp = new SpEntity();
                    sp.setSpCode(item.getRecObject());
                    // The number is everything after the first seven characters, e.g. "XXXXXXX42"
                    // gives 42. Codes shorter than seven characters throw
                    // StringIndexOutOfBoundsException, and a non-numeric tail throws
                    // NumberFormatException.
                    sp.setSvrNumberId(Integer.parseInt(item.getRecObject().substring(7, item.getRecObject().length())));
                    sp.setName(item.getRecObjectName());
                    sp.setImageId(item.getRecObject() + "_0");
                    Intent it = new Intent(mBaseActivity, SPInfoActivity.class);
                    it.putExtra("extra_sp", sp);
                    mBaseActivity.startActivity(it);
                } else {
                    SendEntity send = new SendEntity();
                    send.setSNs(item.getRecObject());
                    send.setNames(item.getRecObjectName());
                    Intent it = new Intent(mBaseActivity, SendMessageActivity.class);
                    it.putExtra("extra_sends", send);
                    mBaseActivity.startActivity(it);
                }
            }
        });
        
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View v) {
                showItemDialog(item);
                return true;
            }
        });
        return convertView;
    }
    
    /**
     * Both delete options act only when a listener is set. Without one, picking an option does
     * nothing.
     */
    private void showItemDialog(final MessageEntity item) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case TYPE_DELETE_SINGLE:
                        if (mOnMessageOpertionListener != null) {
                            // The row and its stored last message are removed before the listener
                            // is told. The broadcast goes out only when the deleted conversation
                            // had unread messages.
                            mMessages.remove(item);
                            LastMessageSet.deleteMessage(mBaseActivity, item.getRecObject());
                            notifyDataSetChanged();
                            mOnMessageOpertionListener.onMessageDeleteSingle(item);
                            if(item.getMsgCount()>0){
                                Intent intent = new Intent(BroadcastManager.getFullAction(mBaseActivity, BroadcastManager.ACTION_LAST_MESSAGE_CHANGED));
                                mBaseActivity.sendBroadcast(intent);
                            }
                        }
                        break;
                    case TYPE_DELETE_ALL:
                        if (mOnMessageOpertionListener != null) {
                            // The listener and the task get the same list object, which clear()
                            // empties right after this.
                            mOnMessageOpertionListener.onMessageDeleteAll(mMessages);
                            new DeleteMessagesTask(mBaseActivity, mMessages).start();
                            mMessages.clear();
                            notifyDataSetChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
        
        AlertDialog.Builder builder = new AlertDialog.Builder(mBaseActivity);
        builder.setTitle(item.getRecObjectName());
        builder.setItems(mBaseActivity.getResources().getStringArray(R.array.message_delete_type), listener);
        builder.create().show();
    }
    
    public interface OnMessageOpertionListener {
        void onMessageDeleteSingle(MessageEntity lastMessage);

        void onMessageDeleteAll(List<MessageEntity> mMessages);
    }
    
    public static class ViewHolder {
        public DynamicImageView divPhoto;
        public TextView tvUnread;
        public TextView tvName;
        public TextView tvContent;
        public TextView tvTime;
        public ImageView ivSend;
    }

}
