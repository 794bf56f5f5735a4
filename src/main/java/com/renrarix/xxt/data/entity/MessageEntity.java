/*
 * Holds one chat message as a mutable bean. parseEntity fills it from a server JSON object,
 * doSPMessage then unpacks course-push content, and jsonToString writes it back to JSON.
 * parseEntity and jsonToString use the same eleven keys. Every other field (status, file path,
 * audio flags, retry and display state, SP fields) lives only on the client and changes through
 * setters. parseEntity overwrites a field only when its key is present and non-null, so the
 * defaults in the field initializers survive for missing keys. doSPMessage must run after
 * parseEntity, because it reads mMsgType and mSmsContent as parsed.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.data.entity.sp.SpMsgEntity;
import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.PinyinUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 短信对象Entity
 */
public class MessageEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private long mID;// 短信ID
	private String mSendTime = "";// 发送时间
	private String mSmsContent = "";// 短信内容
	private String mSenderSN = "";// 发送人SN
	private String mSenderName = "";// 发送人姓名
	private String mReceiverSN = "";// 接收人SN
	private String mReceiverName = "";// 接收人姓名
	private int mReceiverState = 0;// 接收人状态 0:未读
	private int mMsgType = MSG_TYPE_TEXT;// 短信内容类型 1:文本 2:图片 3:链接
	/**
	 * Defaults to the creation time in milliseconds, so a new outgoing message already has a batch
	 * value; parseEntity replaces it when BatchNumber is present.
	 */
	private long mBatchNumber = System.currentTimeMillis();// 以发送到短信平台唯一标识
	private long mClientBatchNumber = 0;// 客户端
	private boolean mSend = true;// 是否是对方发送给我，还是我主动发送
	public static final int MSG_STATUS_SENDING = 1;// 短信状态，发送中
	public static final int MSG_STATUS_SEND_SUCCESS = 2;// 短信状态，发送成功
	public static final int MSG_STATUS_SEND_FAIL = 3;// 短信状态，发送失败
	public static final int MSG_STATUS_SEND_EMPTY = 4;// 短信状态，发送空
	/**
	 * Takes the MSG_STATUS_* values; it starts as sending, and parseEntity and jsonToString never
	 * touch it, so it is purely local state.
	 */
	private int mMsgStatus = MSG_STATUS_SENDING;// 短信状态
	private long mMsLength = 0;// 语音时长多少ms
	private String mFilePath = "";// 语音文件路径
	private int mDuring = 0;// 语音消息时间长度
	private boolean mDelete;// 是否删除
	private String mFileType = "jpg";// 文件后缀
	public static final int MSG_TYPE_TEXT = 1;// 短信内容类型 文本
	public static final int MSG_TYPE_IMAGE = 2;// 短信内容类型 图片
	public static final int MSG_TYPE_URL = 3;// 短信内容类型 链接
	public static final int MSG_TYPE_AUDIO = 4;// 短信内容类型 语音
	public static final int MSG_TYPE_VIDEO = 5;// 短信内容类型 视频
	/**
	 * There is no constant for 7; parseEntity maps an incoming 7 onto this value.
	 */
	public static final int MSG_TYPE_SP = 6;// 短信内容类型 课程
	public static final int MSG_TYPE_HOMEWORK = 8;// 短信内容类型 家庭作业
	public static final int MSG_TYPE_VOICE_CHAT = 9;// 短信内容类型 语音聊天
	public static final int MSG_TYPE_VIDEO_CHAT = 10;// 短信内容类型 视频聊天
	public static final int CHAT_MSG_TYPE_CANCEL = 0;// 取消聊天
	public static final int CHAT_MSG_TYPE_REFUSE = 1;// 拒绝聊天
	public static final int CHAT_MSG_TYPE_BUSY = 2;// 对方忙
	private String mAccountSn = "";// 账号SN
	private String mRecObject = "";// 收到的人的对象
	private String mRecObjectName = "";// 收到的人的对象名称
	/**
	 * Kept in step with mRecObjectName by setRecObjectName; setting it directly afterwards
	 * overrides the derived pinyin.
	 */
	private String mRecObjectPName = "";// 收到的人的对象名称拼音
	private int mTryCount = 0;// 尝试发送次数
	private int mMsgCount = 0;// 消息数量
	
	private long mPertime;
	private boolean mDisplayTime = false; //是否显示消息时间
	private boolean mAudioPlaying; //语音消息是否正在播放
	/**
	 * Only parseEntity sets this to true, when ReceiverState is 0; clearing it is left to
	 * setAudioUnread.
	 */
	private boolean mAudioUnread = false; // 语音消息是否未读
	private long mColumnId;// 中心课程ID
	private long mSpMsgId;
	private String mSpMsgContent = "";
	public long getID() {
		return mID;
	}
	public void setID(long id) {
		this.mID = id;
	}
	
	public String getSendTime() {
		return mSendTime;
	}
	public void setSendTime(String mSendTime) {
		this.mSendTime = mSendTime;
	}
	public String getSmsContent() {
		return mSmsContent;
	}
	public void setSmsContent(String mSmsContent) {
		this.mSmsContent = mSmsContent;
	}
	public String getSenderSN() {
		return mSenderSN;
	}
	public void setSenderSN(String mSenderSN) {
		this.mSenderSN = mSenderSN;
	}
	public String getSenderName() {
		return mSenderName;
	}
	public void setSenderName(String mSenderName) {
		this.mSenderName = mSenderName;
	}
	public String getReceiverSN() {
		return mReceiverSN;
	}
	public void setReceiverSN(String mReceiverSN) {
		this.mReceiverSN = mReceiverSN;
	}
	public String getReceiverName() {
		return mReceiverName;
	}
	public void setReceiverName(String mReceiverName) {
		this.mReceiverName = mReceiverName;
	}
	public int getReceiverState() {
		return mReceiverState;
	}
	public void setReceiverState(int mReceiverState) {
		this.mReceiverState = mReceiverState;
	}
	public int getMsgType() {
		return mMsgType;
	}
	public void setMsgType(int mMsgType) {
		this.mMsgType = mMsgType;
	}
	
	public long getBatchNumber() {
		return mBatchNumber;
	}
	public void setBatchNumber(long mBatchNumber) {
		this.mBatchNumber = mBatchNumber;
	}
	public long getClientBatchNumber() {
		return mClientBatchNumber;
	}
	public void setClientBatchNumber(long mClientBatchNumber) {
		this.mClientBatchNumber = mClientBatchNumber;
	}
	
	public String getAccountSn() {
		return mAccountSn;
	}
	public void setAccountSn(String mAccountSn) {
		this.mAccountSn = mAccountSn;
	}
	public String getRecObject() {
		return mRecObject;
	}
	public void setRecObject(String mRecObject) {
		this.mRecObject = mRecObject;
	}
	public String getRecObjectName() {
		return mRecObjectName;
	}
	public void setRecObjectName(String mRecObjectName) {
		this.mRecObjectName = mRecObjectName;
		// Setting the name also recomputes its pinyin form, so callers never need to set both.
		setRecObjectPName(PinyinUtil.getPinYin(mRecObjectName));
	}
	public String getRecObjectPName() {
		return mRecObjectPName;
	}
	public void setRecObjectPName(String mRecObjectPName) {
		this.mRecObjectPName = mRecObjectPName;
	}
	public boolean isSend() {
		
		return mSend;
	}
	public void setSend(boolean mSend) {
		this.mSend = mSend;
	}
	public int getMsgStatus() {
		return mMsgStatus;
	}
	public void setMsgStatus(int status) {
		mMsgStatus = status;
	}
	public long getMsLength() {
		return mMsLength;
	}
	public void setMsLength(long msLength) {
		mMsLength = msLength;
	}
	public String getFilePath() {
		return mFilePath;
	}
	public void setFilePath(String filePath) {
		mFilePath = filePath;
	}
	public int getDuring() {
		return mDuring;
	}
	public void setDuring(int during) {
		mDuring = during;
	}
	public boolean isDelete() {
		return mDelete;
	}
	public void setDelete(boolean mDelete) {
		this.mDelete = mDelete;
	}
	public String getFileType() {
		return mFileType;
	}
	public void setFileType(String fileType) {
		mFileType = fileType;
	}
	public int getTryCount() {
		return mTryCount;
	}
	public void setTryCount(int tryCount) {
		mTryCount = tryCount;
	}
	public int getMsgCount() {
		return mMsgCount;
	}
	public void setMsgCount(int msgCount) {
		mMsgCount = msgCount;
	}
	public boolean isAudioPlaying() {
		return mAudioPlaying;
	}
	public void setAudioPlaying(boolean audioPlaying) {
		mAudioPlaying = audioPlaying;
	}
	public long getPertime() {
		return mPertime;
	}
	public void setPertime(long pertime) {
		mPertime = pertime;
	}
	public boolean isDisplayTime() {
		return mDisplayTime;
	}
	public void setDisplayTime(boolean displayTime) {
		mDisplayTime = displayTime;
	}
	public boolean isAudioUnread() {
		return mAudioUnread;
	}
	public void setAudioUnread(boolean audioUnread) {
		mAudioUnread = audioUnread;
	}
	public long getColumnId() {
		return mColumnId;
	}
	public void setColumnId(long columnId) {
		mColumnId = columnId;
	}
	
	public long getSpMsgId() {
		return mSpMsgId;
	}
	public void setSpMsgId(long spMsgId) {
		mSpMsgId = spMsgId;
	}
	
	public String getSpMsgContent() {
		return mSpMsgContent;
	}
	public void setSpMsgContent(String spMsgContent) {
		mSpMsgContent = spMsgContent;
	}
	
	@Override
	public void parseEntity(String entityJsonString) throws JSONException {
		JSONObject jsonObj = new JSONObject(entityJsonString);
		if (!jsonObj.isNull("ID")) {
			this.mID = jsonObj.getLong("ID");
		}
		// Each block follows the same rule: a missing or null key leaves the current value, so
		// reusing an instance for a second parse can mix values from both JSON strings. A present
		// key with a value of the wrong type throws JSONException, leaving earlier fields already
		// assigned.
		if (!jsonObj.isNull("SendTime")) {
			this.mSendTime = jsonObj.getString("SendTime");
		}
		if (!jsonObj.isNull("MsgType")) {
			this.mMsgType = jsonObj.getInt("MsgType");
			// Server types 6 and 7 both become MSG_TYPE_SP, so doSPMessage and any type checks
			// need to test only one value, and jsonToString never writes 7.
			if(mMsgType==7){
				mMsgType = MSG_TYPE_SP;
			}
			
		}
		if (!jsonObj.isNull("SmsContent")) {
			this.mSmsContent = jsonObj.getString("SmsContent");
		}
		if (!jsonObj.isNull("SenderSN")) {
			this.mSenderSN = jsonObj.getString("SenderSN");
		}
		if (!jsonObj.isNull("SenderName")) {
			this.mSenderName = jsonObj.getString("SenderName");
		}
		if (!jsonObj.isNull("ReceiverSN")) {
			this.mReceiverSN = jsonObj.getString("ReceiverSN");
		}
		if (!jsonObj.isNull("ReceiverName")) {
			this.mReceiverName = jsonObj.getString("ReceiverName");
		}
		if (!jsonObj.isNull("ReceiverState")) {
			this.mReceiverState = jsonObj.getInt("ReceiverState");
			// An unread receiver state (0) marks the message's audio as unread; a non-zero state
			// leaves mAudioUnread as it was (false by default).
			if(mReceiverState == 0){
				mAudioUnread = true;
			}
		}
		if (!jsonObj.isNull("BatchNumber")) {
			this.mBatchNumber = jsonObj.getLong("BatchNumber");
		}
		if (!jsonObj.isNull("ClientBatchNumber")) {
			this.mClientBatchNumber = jsonObj.getLong("ClientBatchNumber");
		}
	}
	
	/**
	 * 处理中心推送课件
	 * mSmsContent 去掉首尾字符后为课程的详细信息 Json
	 */
	public void doSPMessage() {
		// Acts only on course-push messages and should be called once per parse, since a second
		// call would strip characters from the title. Content must be at least two characters
		// long, or substring throws; for example, a 12-character string keeps characters 1 through
		// 10.
		if (this.mMsgType == MSG_TYPE_SP) { // 中心推送课件
			this.mSmsContent = this.mSmsContent.substring(1, this.mSmsContent.length() - 1);
			SpMsgEntity spmsg = new SpMsgEntity();
			
			// A parse failure is only printed, and the method carries on, so the title and ID
			// below come from whatever SpMsgEntity holds unparsed.
			try {
				spmsg.parseEntity(mSmsContent);
			} catch (JSONException e) {
				
				e.printStackTrace();
			}
			// After this, mSmsContent holds the course title and the stripped detail JSON moves to
			// mSpMsgContent.
			this.mSpMsgContent = mSmsContent;
			this.mSmsContent = spmsg.getTitle();
			this.mSpMsgId = spmsg.getSvrMessageId();
		}
	}
	
	/**
	 * Writes the same keys parseEntity reads, so the output can be parsed back into an equal core
	 * message. Client-only fields such as status, file path and the SP fields are not included and
	 * are lost on a round trip.
	 */
	public String jsonToString() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("ID", mID);
		jsonObj.put("SendTime", mSendTime);
		jsonObj.put("SmsContent", mSmsContent);
		jsonObj.put("SenderSN", mSenderSN);
		jsonObj.put("SenderName", mSenderName);
		jsonObj.put("ReceiverSN", mReceiverSN);
		jsonObj.put("ReceiverName", mReceiverName);
		jsonObj.put("ReceiverState", mReceiverState);
		jsonObj.put("MsgType", mMsgType);
		jsonObj.put("BatchNumber", mBatchNumber);
		jsonObj.put("ClientBatchNumber", mClientBatchNumber);
		return jsonObj.toString();
	}
}
