/*
 * Keeps the app's settings and per-user state as typed key/value pairs in the preferences store
 * that ShareUtil.getSharedPreferences(context) returns. Each setter opens an editor, puts its
 * values and calls commit(), which writes to disk synchronously on the calling thread. Many keys
 * are built at call time from a fixed prefix plus a suffix. The suffix may be an sn string, a type
 * or ID, the app version name, or the value of GlobalManager.getSN(context). A getter and its
 * setter must therefore build the same suffix to meet. Getters fall back to a fixed value or a
 * caller-supplied default when a key was never written. getHttpHostAddress joins the stored host
 * with a path chosen by request type.
 */
package com.renrarix.xxt.manager;

import android.content.Context;
import android.content.SharedPreferences.Editor;

import com.renrarix.xxt.constants.Constants;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.manager.ShareUtil;
import com.renrarix.xxt.util.network.http.HttpRequest;

public class ShareManager extends ShareUtil
{
	private static final String USER_SCHOOL_CODE="user_school_code";
	private static final String ACCOUNT="account";
	private static final String USER_ID="user_Id";
	private static final String USER_PASSWORD="user_password";
	private static final String LOGIN_TIMESTAMP="login_timestamp";
	private static final String LOGIN_FUNLIST="login_funlist";
	/**
	 * Used only as a prefix: the stored key is this text followed directly by the sn argument.
	 */
	private static final String UNDONEPAPERCOUNT="unDonePaperCount";
	private static final String SEARCH_TYPE="search_type";
	private static final String TEXT_SIZE="text_size";
	private static final String LOADING_IMAGE_TIMESTAMP="loading_image_timestamp";
	private static final String NEW_VERSION_TIMESTAMP="new_version_timestamp";
	private static final String MAINPAGE_BACKGROUND_TIMESTAMP="mainpage_background_timestamp";
	private static final String LAST_MESSAGE="last_message";
	private static final String PRIVACY_START="privacy_start";
	private static final String UNPAY_COUNT="unpay_count";
	private static final String FORCE_BIND="force_bind";
	private static final String FORCE_UNBIND="force_unbind";
	private static final String RETRY_TCP_CONNECT="retry_tcp_connect";
	private static final String TCP_CONNECTION_INFO="tcp_connection_info";
	/**
	 * Prefix only; the version name is appended, so each app version keeps its own host entry.
	 */
	private static final String HTTP_HOST_ADDRESS = "http_host_address";
	private static final String TCP_HOST_ADDRESS = "tcp_host_address";
	private static final String TCP_PORT = "tcp_port";
	private static final String INDIVIDUATION_SWITCH="individuation_switch";
	private static final String SERVICE_SWITCH="service_switch";
	private static final String SMS_SWITCH="sms_switch";
	private static final String SP_ITEM_TYPE = "sp_item_type";
	private static final String SP_ITEM_COLUMN = "sp_item_column";
	private static final String CLIENT_SMS="client_sms";
	private static final String PERSONAL_ADD = "personal_add";
	private static final String WRONG_BOOK_COURSE_ID="wrong_book_course_id";
	private static final String DOWNLOAD_APP_URL = "download_app_url";
	private static final String REFRESH_HOME_AVATAR = "refresh_home_avatar";
	private static final String ALLOW_SEND_VIDEO_SMS = "allow_send_video_sms";
	private static final String ALLOW_SEND_VIDEO_CHAT = "allow_send_video_chat";
	private static final String ALLOW_SEND_AUDIO_CHAT = "allow_send_audio_chat";
	private static final String BLUETOOTH_PRINT = "bluetooth_print";
	private static final String BLUETOOTH_PRINT_FIRST = "bluetooth_print_first";
	private static final String PATROL_POINT_POWER = "patrol_point_power";
	/**
	 * Together with the next two, a prefix to which GlobalManager.getSN(context) is appended at
	 * every read and write.
	 */
	private static final String BINDING_MOBILE = "binding_mobile";
	private static final String NEED_CHECK_CODE = "need_check_code";
	private static final String PASSWORD_STRENGTH = "password_strength";
	private static final String TEST_NOTIFICATION = "test_notification";
	
	public static String getAccount(Context context)
	{
		// Returns "" when no account was ever saved; setUserInfo does not write this key, so the
		// account is kept apart from the user ID.
		return getSharedPreferences(context).getString(ACCOUNT, "");
	}
	
	public static void setAccount(Context context, String account)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(ACCOUNT, account);
		editor.commit();
	}
	
	
	public static long getLoadingImageTimestamp(Context context, long defaultValue)
	{
		// Stored as a long; the caller's defaultValue comes back when nothing was saved.
		return getSharedPreferences(context).getLong(LOADING_IMAGE_TIMESTAMP, 			defaultValue);
	}
	
	public static void setLoadingImageTimestamp(Context context, long loadingImageTimestamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(LOADING_IMAGE_TIMESTAMP, loadingImageTimestamp);
		editor.commit();
	}
	
	public static boolean getServiceSwitch(Context context,boolean defaul){
		// defaul is returned only when the key is absent; once set, the stored value wins.
		return getSharedPreferences(context).getBoolean(SERVICE_SWITCH,defaul);
	}
	public static void setServiceSwitch(Context context,boolean b){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SERVICE_SWITCH, b);
		editor.commit();
	}
	public static boolean getIndividuationSwitch(Context context,boolean defaul){
		return getSharedPreferences(context).getBoolean(INDIVIDUATION_SWITCH,defaul);
	}
	public static void setIndividuationSwitch(Context context,boolean b){
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(INDIVIDUATION_SWITCH, b);
		editor.commit();
	}
	public static boolean getSmsSwitch(Context context, String key,boolean defaultValue)
	{
		// Each key gets its own flag, e.g. key "A" reads "sms_switchA"; a null key concatenates to
		// "sms_switchnull".
		return getSharedPreferences(context).getBoolean(SMS_SWITCH+key,defaultValue);
	}
	
	public static void setSmsSwitch(Context context, String key,boolean value)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(SMS_SWITCH+key,value);
		editor.commit();
	}
	
	public static long getNewVersionTimestamp(Context context, long defaultValue)
	{
		// Same long-with-caller-default pattern as the loading image timestamp.
		return getSharedPreferences(context).getLong(NEW_VERSION_TIMESTAMP, defaultValue);
	}
	
	public static void setNewVersionTimestamp(Context context, long newVersionTimestamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(NEW_VERSION_TIMESTAMP, newVersionTimestamp);
		editor.commit();
	}
	
	public static String getLastMessage(String sn, Context context)
	{
		// result is sn unchanged; the lookup key is "last_message" + sn, with "" when nothing was
		// stored for that sn.
		String result = sn;
		return getSharedPreferences(context).getString(LAST_MESSAGE + result, "");
	}
	
	public static void setLastMessage(String sn, Context context, String timestamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		// The timestamp is kept as a String, not a long, so callers compare or parse it
		// themselves.
		editor.putString(LAST_MESSAGE + sn, timestamp);
		editor.commit();
	}
	
	public static boolean isFirstStart(Context context)
	{
		// The key is the bare version name with no prefix; a version never written reads 0, so
		// each new version name reports a first start until setFirstStart(context, false) stores
		// 1.
		int isFirst = getSharedPreferences(context).getInt(AppInfoUtil.getVersionName(context), 0);
		return isFirst <= 0;
	}
	
	public static void setFirstStart(Context context, boolean isFirstStart)
	{
		Editor editor = getSharedPreferences(context).edit();
		// true stores 0, which isFirstStart treats as first start again; false stores 1.
		editor.putInt(AppInfoUtil.getVersionName(context), isFirstStart ? 0 : 1);
		editor.commit();
	}
	
	public static boolean isPrivacyStart(Context context)
	{
		// Defaults to true when unset, so a fresh install reports true until false is saved.
		return getSharedPreferences(context).getBoolean(PRIVACY_START, true);
	}
	
	public static void setPrivacyStart(Context context, boolean isPrivacyStart)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PRIVACY_START, isPrivacyStart);
		editor.commit();
	}
	
	public static int getSearchType(Context context)
	{
		// 0 when never set; the meaning of each number is left to callers.
		return getSharedPreferences(context).getInt(SEARCH_TYPE, 0);
	}
	
	public static void setSearchType(Context context, int searchType)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(SEARCH_TYPE, searchType);
		editor.commit();
	}
	
	/**
	 * The getter takes (sn, context) while the setter takes (context, count, sn); mind the order
	 * when calling both. The getter returns 0 when nothing was stored for that sn.
	 */
	public static int getUnDonePaperCount(String sn, Context context)
	{
		String result =sn;
		return getSharedPreferences(context).getInt(UNDONEPAPERCOUNT+result, 0);
	}
	
	public static void setUnDonePaperCount(Context context, int count, String sn)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(UNDONEPAPERCOUNT+sn, count);
		editor.commit();
	}
	
	public static int getTextSize(Context context)
	{
		// 0 when never set, which callers must treat as their own default size.
		return getSharedPreferences(context).getInt(TEXT_SIZE, 0);
	}
	
	public static void setTextSize(Context context, int size)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(TEXT_SIZE, size);
		editor.commit();
	}
	
	public static String getUserSchoolCode(Context context)
	{
		// Like getUserId and getPassWord below, returns "" until setUserInfo or the matching
		// setter writes it.
		return getSharedPreferences(context).getString(USER_SCHOOL_CODE, "");
	}
	
	public static String getUserId(Context context)
	{
		return getSharedPreferences(context).getString(USER_ID, "");
	}
	
	public static String getPassWord(Context context)
	{
		return getSharedPreferences(context).getString(USER_PASSWORD, "");
	}
	
	public static void setUserId(Context context, String userId)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(USER_ID, userId);
		editor.commit();
	}
	
	public static void setPassWord(Context context, String passWord)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(USER_PASSWORD, passWord);
		editor.commit();
	}
	
	/**
	 * All three values go through one editor, so one commit stores them together, unlike separate
	 * calls to setUserId and setPassWord.
	 */
	public static void setUserInfo(Context context, String schoolCode, String userId, String passWord)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(USER_SCHOOL_CODE, schoolCode);
		editor.putString(USER_ID, userId);
		editor.putString(USER_PASSWORD, passWord);
		editor.commit();
	}
	
	public static long getLoginTimestamp(Context context, long defaultValue)
	{
		// Long value; defaultValue is returned when no login was ever recorded.
		return getSharedPreferences(context).getLong(LOGIN_TIMESTAMP, defaultValue);
	}
	
	public static void setLoginTimestamp(Context context, long loginTimestamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(LOGIN_TIMESTAMP, loginTimestamp);
		editor.commit();
	}
	
	public static boolean isForceBind(Context context, boolean defaultValue)
	{
		// The caller's defaultValue applies only while the key is absent.
		return getSharedPreferences(context).getBoolean(FORCE_BIND, defaultValue);
	}
	
	public static void setForceBind(Context context, boolean b)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(FORCE_BIND, b);
		editor.commit();
	}
	
	public static boolean isForceUnbind(Context context, boolean defaultValue)
	{
		// Kept under a separate key from FORCE_BIND, so both flags can be true at once.
		return getSharedPreferences(context).getBoolean(FORCE_UNBIND, defaultValue);
	}
	
	public static void setForceUnbind(Context context, boolean b)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(FORCE_UNBIND, b);
		editor.commit();
	}
	
	public static boolean isRetryTcpConnect(Context context, boolean defaultValue)
	{
		// Caller-supplied default when unset.
		return getSharedPreferences(context).getBoolean(RETRY_TCP_CONNECT, defaultValue);
	}
	
	public static void setRetryTcpConnect(Context context, boolean b)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(RETRY_TCP_CONNECT, b);
		editor.commit();
	}
	
	public static String getTcpConnectionInfo(Context context)
	{
		// Held as one opaque string whose format is decided by callers; "" when unset.
		return getSharedPreferences(context).getString(TCP_CONNECTION_INFO, "");
	}
	
	public static void setTcpConnectionInfo(Context context, String tcpInfo)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(TCP_CONNECTION_INFO, tcpInfo);
		editor.commit();
	}
	
	public static String getLoginFunList(Context context)
	{
		// Opaque string as well; "" when nothing was saved.
		return getSharedPreferences(context).getString(LOGIN_FUNLIST, "");
	}
	
	public static void setLoginFunList(Context context, String loginFunList)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(LOGIN_FUNLIST, loginFunList);
		editor.commit();
	}
	
	public static int getUnpayCount(Context context, String type, int defaultValue)
	{
		// Keyed per type, e.g. type "1" reads "unpay_count1"; defaultValue is returned for a type
		// never written.
		return getSharedPreferences(context).getInt(UNPAY_COUNT + type, defaultValue);
	}
	
	public static void setUnpayCount(Context context, String type, int count)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(UNPAY_COUNT + type, count);
		editor.commit();
	}
	
	// Builds a service URL from the host stored for this app version plus the path for the given type
	public static String getHttpHostAddress(Context context, int type)
	{
		String httpAddress;
		// Default and QR code types return at once; all other types fall through to the stored
		// host lookup below.
		switch (type) 
		{
		case HttpRequest.URL_TYPE_DEFAULT:
			// Uses the Constants.HOST_ADDRESS value directly, without the stored host or the
			// version name.
			return Constants.HOST_ADDRESS;
		//http
		case HttpRequest.URL_TYPE_SSL:
			httpAddress = "/SSL.svc/";
			break;
		case HttpRequest.URL_TYPE_DCS:
			httpAddress = "/DCS.svc/";
			break;
		case HttpRequest.URL_TYPE_UPLOADSERVICE:
			httpAddress = "/UploadService/";
			break;
		case HttpRequest.URL_TYPE_MS:
			httpAddress = "/MS.svc/";
			break;
		case HttpRequest.URL_TYPE_ES:
			httpAddress = "/ES.svc/";
			break;
		case HttpRequest.URL_TYPE_CS:
			httpAddress = "/CS.svc/";
			break;
		case HttpRequest.URL_TYPE_PAY:
			httpAddress = "/Pay.svc/";
			break;
		case HttpRequest.URL_TYPE_PUSHSVR:
			httpAddress = "/PushSvr.svc/";
			break;
		case HttpRequest.URL_TYPE_HW:
			httpAddress = "/HW.svc/";
			break;
		case HttpRequest.URL_TYPE_CARD:
			httpAddress = "/Card.svc/";
			break;
		case HttpRequest.URL_TYPE_ACCESSCONTROL:
			httpAddress = "/FK.svc/";
			break;
		case HttpRequest.URL_TYPE_APP_INFO:
			httpAddress = "/APP.svc/";
			break;
		case HttpRequest.URL_TYPE_MAINPAGEBACKGROUND:
			// The path ends in "MsgSN=", so a value the caller appends becomes that query
			// parameter; the two picture paths below end the same way.
			httpAddress = "/SSL.svc/GetMainPageBackground?size=L&MsgSN=";
			break;
		case HttpRequest.URL_TYPE_GETLOADIMAGE:
			httpAddress = "/SSL.svc/GetLoadImage?Type=2";
			break;
		case HttpRequest.URL_TYPE_MAINPAGEFUNCTIONPIC:
			httpAddress = "/SSL.svc/GetMainPageFunctionPicture?size=L&PictureID=";
			break;
		case HttpRequest.URL_TYPE_FUNCTION_PICTURE:
			httpAddress = "/SSL.svc/GetFunctionPicture?size=L&OS=2&PictureID=";
			break;
		case HttpRequest.URL_TYPE_QR_CODE:
			// The QR code type yields "" and skips the host lookup altogether.
			return "";
		default:
			// Unknown types get an empty path, so the result is just the stored host.
			httpAddress = "";
			break;
		}
		
		
		// The host is read under the current version name. After an update that changes the name,
		// this reads "" until setHttpHostAddress runs again, and the result is only the path, e.g.
		// "/SSL.svc/". A stored host H with the CS type gives H + "/CS.svc/".
		String versionCode = AppInfoUtil.getVersionName(context);
		String url = getSharedPreferences(context).getString(HTTP_HOST_ADDRESS+versionCode, "");
		return url + httpAddress;
	}
	
	public static void setHttpHostAddress(Context context, String httpHostAddress)
	{
		Editor editor = getSharedPreferences(context).edit();
		// Must match the key built in getHttpHostAddress; the host is saved only for the version
		// running now.
		String versionCode = AppInfoUtil.getVersionName(context);
		
		editor.putString(HTTP_HOST_ADDRESS+versionCode, httpHostAddress);
		editor.commit();
	}
	
	public static String getTcpHostAddress(Context context)
	{
		// Unlike the HTTP host, the TCP host is not keyed by version, so it survives app updates.
		return getSharedPreferences(context).getString(TCP_HOST_ADDRESS, "");
	}
	
	public static void setTcpHostAddress(Context context, String tcpHostAddress)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(TCP_HOST_ADDRESS, tcpHostAddress);
		editor.commit();
	}
	
	public static int getTcpPort(Context context)
	{
		// Returns -1 when no port was saved, which lets callers tell "unset" from a real port.
		return getSharedPreferences(context).getInt(TCP_PORT, -1);
	}
	
	public static void setTcpPort(Context context, int tcpPort)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(TCP_PORT, tcpPort);
		editor.commit();
	}
	
	public static String getSpItemType(Context context, int typeID)
	{
		// Keyed by the int ID, e.g. typeID 5 reads "sp_item_type5"; "" when unset.
		return getSharedPreferences(context).getString(SP_ITEM_TYPE + typeID, "");
	}
	
	public static void setSpItemType(Context context, int typeID, String columnID)
	{
		Editor editor = getSharedPreferences(context).edit();
		// The columnID parameter is the stored value here, not part of the key.
		editor.putString(SP_ITEM_TYPE + typeID, columnID);
		editor.commit();
	}
	
	public static String getSpItemColumn(Context context, int columnID)
	{
		// Keyed by column ID, e.g. 3 reads "sp_item_column3"; "" when unset.
		return getSharedPreferences(context).getString(SP_ITEM_COLUMN + columnID, "");
	}
	
	public static void setSpItemColumn(Context context, int columnID, String columnName)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(SP_ITEM_COLUMN + columnID, columnName);
		editor.commit();
	}
	
	public static boolean isClientShowSetSMS(Context context, boolean isShow)
	{
		// isShow is only the fallback used while the key is absent.
		return getSharedPreferences(context).getBoolean(CLIENT_SMS, isShow);
	}
	
	public static void setClientShowSetSMS(Context context, boolean isShow)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(CLIENT_SMS, isShow);
		editor.commit();
	}
	
	public static boolean isShowPersonalAdd(Context context, boolean isShow)
	{
		// Same rule: isShow is returned only when nothing was saved.
		return getSharedPreferences(context).getBoolean(PERSONAL_ADD, isShow);
	}
	
	public static void setShowPersonalAdd(Context context, boolean isShow)
	{
		Editor editor  = getSharedPreferences(context).edit();
		editor.putBoolean(PERSONAL_ADD, isShow);
		editor.commit();
	}
	
	public static String getMainpageBackgroundTimestamp(Context context, String pictureID)
	{
		// One entry per picture ID, with "" when that picture was never stamped.
		return getSharedPreferences(context).getString(MAINPAGE_BACKGROUND_TIMESTAMP + pictureID, "");
	}
	
	public static void setMainpageBackgroundTimestamp(Context context, String pictureID, String timestamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(MAINPAGE_BACKGROUND_TIMESTAMP + pictureID, timestamp);
		editor.commit();
	}
	
	public static int getWrongBookCourseId(Context context)
	{
		// 0 when no course was saved.
		return getSharedPreferences(context).getInt(WRONG_BOOK_COURSE_ID,0);
	}
	
	public static void setWrongBookCourseId(Context context,int courseId)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(WRONG_BOOK_COURSE_ID, courseId);
		editor.commit();
	}
	
	public static String getDownloadAppUrl(Context context)
	{
		// Falls back to Constants.APP_DOWNLOAD_URL, not "", when no URL was stored.
		return getSharedPreferences(context).getString(DOWNLOAD_APP_URL, Constants.APP_DOWNLOAD_URL);
	}
	
	public static void setDownloadAppUrl(Context context, String url)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(DOWNLOAD_APP_URL, url);
		editor.commit();
	}
	
	public static boolean refreshHomeAvatar(Context context, boolean IsWantRefresh)
	{
		// Reads the flag only; IsWantRefresh is the fallback, and setRefreshHomeAvatar does the
		// writing.
		return getSharedPreferences(context).getBoolean(REFRESH_HOME_AVATAR, IsWantRefresh);
	}
	
	public static void setRefreshHomeAvatar(Context context, boolean IsRefreshHomeAvatar)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(REFRESH_HOME_AVATAR, IsRefreshHomeAvatar);
		editor.commit();
	}
	
	public static boolean allowSendVideoSms(Context context, boolean allowSendVideoSms)
	{
		// The argument is only the default for an unset key.
		return getSharedPreferences(context).getBoolean(ALLOW_SEND_VIDEO_SMS, allowSendVideoSms);
	}
	
	public static void setAllowSendVideoSms(Context context, boolean allowSendVideoSms)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(ALLOW_SEND_VIDEO_SMS, allowSendVideoSms);
		editor.commit();
	}
	
	public static boolean allowSendVideoChat(Context context, boolean allowSendVideoSms)
	{
		// The parameter name is shared with the video SMS method, but this reads the video chat
		// key with it as fallback.
		return getSharedPreferences(context).getBoolean(ALLOW_SEND_VIDEO_CHAT, allowSendVideoSms);
	}
	
	public static void setAllowSendVideoChat(Context context, boolean allowSendVideoSms)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(ALLOW_SEND_VIDEO_CHAT, allowSendVideoSms);
		editor.commit();
	}
	
	public static boolean allowSendAudioChat(Context context, boolean allowSendVideoSms)
	{
		// Reads the audio chat key; the argument is again only the fallback.
		return getSharedPreferences(context).getBoolean(ALLOW_SEND_AUDIO_CHAT, allowSendVideoSms);
	}
	
	public static void setAllowSendAudioChat(Context context, boolean allowSendVideoSms)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(ALLOW_SEND_AUDIO_CHAT, allowSendVideoSms);
		editor.commit();
	}
	
	public static String getBlueToothPrint(Context context, String mac)
	{
		// mac is the value returned when nothing is stored; it is not part of the lookup key.
		return getSharedPreferences(context).getString(BLUETOOTH_PRINT, mac);
	}
	
	public static void setBlueToothPrint(Context context, String mac)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(BLUETOOTH_PRINT, mac);
		editor.commit();
	}
	
	public static boolean isBlueToothFirst(Context context)
	{
		// true until setBlueToothFirst stores false.
		return getSharedPreferences(context).getBoolean(BLUETOOTH_PRINT_FIRST, true);
	}
	
	public static void setBlueToothFirst(Context context, boolean isFirst)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(BLUETOOTH_PRINT_FIRST, isFirst);
		editor.commit();
	}
	
	public static boolean havePatrolPointPower(Context context, String sn)
	{
		// Per-sn flag, false for an sn never written.
		return getSharedPreferences(context).getBoolean(PATROL_POINT_POWER + sn, false);
	}
	
	public static void setPatrolPointPower(Context context, String sn, boolean hasPower)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putBoolean(PATROL_POINT_POWER + sn, hasPower);
		editor.commit();
	}
	
	public static String getBindingMobile(Context context)
	{
		// The key suffix comes from GlobalManager.getSN(context) at call time, so the value
		// follows whatever that returns; "" when unset.
		return getSharedPreferences(context).getString(BINDING_MOBILE + GlobalManager.getSN(context), "");
	}
	
	public static void setBindingMobile(Context context, String mobile)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(BINDING_MOBILE + GlobalManager.getSN(context), mobile);
		editor.commit();
	}
	
	public static boolean needCheckCode(Context context)
	{
		// Keyed the same way as the binding mobile; false when unset.
		return getSharedPreferences(context).getBoolean(NEED_CHECK_CODE + GlobalManager.getSN(context), false);
	}
	
	public static void setNeedCheckCode(Context context, int needCheckCode)
	{
		Editor editor = getSharedPreferences(context).edit();
		// Only 1 stores true; 0, 2, -1 or any other int store false.
		editor.putBoolean(NEED_CHECK_CODE + GlobalManager.getSN(context), needCheckCode == 1);
		editor.commit();
	}
	
	public static boolean needRevisePsw(Context context)
	{
		// The key uses the PASSWORD_STRENGTH prefix, but the value is the boolean saved by
		// setRevisePsw.
		return getSharedPreferences(context).getBoolean(PASSWORD_STRENGTH + GlobalManager.getSN(context), false);
	}
	
	public static void setRevisePsw(Context context, int needRevisePsw)
	{
		Editor editor = getSharedPreferences(context).edit();
		// Same int-to-boolean rule as setNeedCheckCode: only 1 becomes true.
		editor.putBoolean(PASSWORD_STRENGTH + GlobalManager.getSN(context), needRevisePsw == 1);
		editor.commit();
	}
	
	public static long getTestNotificationTime(Context context)
	{
		// 0 when no time was saved.
		return getSharedPreferences(context).getLong(TEST_NOTIFICATION, 0);
	}
	
	public static void setTestNotificationTime(Context context, long timeStamp)
	{
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(TEST_NOTIFICATION, timeStamp);
		editor.commit();
	}
}
