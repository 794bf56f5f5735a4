/*
 * Holds one user's account, school, class, contact and permission data read from a server JSON
 * object, plus a few flags that are set only locally. parseEntity copies each recognised key into
 * its field only when the key is present and not JSON null, so a missing key leaves the field at
 * its empty-string, 0 or false default, or at whatever an earlier parse or setter put there.
 * Elements of a nested PersonList array become RelationEntity objects appended to mRelations.
 * jsonToString goes the other way for a small subset of fields and nests them under a Data key.
 * The class is Serializable, and RelationEntity is Serializable as well, so the relation list can
 * be written out with the rest of the object.
 */
package com.renrarix.xxt.data.entity;

import com.renrarix.xxt.util.network.http.BaseEntity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The only JSON-specific behaviour is the parseEntity override. All other members are plain
 * accessors, apart from getUserLogoUpdateDate, which encodes its value, and jsonToString.
 */
public class PersonEntity extends BaseEntity implements Serializable
{
	/**
	 * Explicit serialization version. Java compares it against stored streams to decide whether
	 * they match this class, so it should change when the fields change in an incompatible way.
	 */
	private static final long		serialVersionUID	= 1L;

	/** 帐号 **/
	private String					mSN					= "";
	/** 令牌 **/
	private String					mToken				= "";
	/** 用户类型 **/
	private int						mUserType;
	/** 版本 **/
	private String					mVersion			= "";
	/** 用户名 **/
	private String					mUserName			= "";
	/** 真实姓名 **/
	private String					mRealName			= "";
	/** 所属的教育机构代码 **/
	private String					mOrgCode			= "";
	/** 所属的教育机构名称 **/
	private String					mSchoolName			= "";
	/** 幼儿园标识 **/
	private int						mKindergarten;

	/** 教育机构功能模块 **/
	private String					mSchoolFunction		= "";
	
	
	/** 所属班级 **/
	private String					mClassName			= "";
	/** 班级编号 **/
	private String					mClassSN			= "";
	/** 编号 **/
	private String					mID					= "";
	/** 用户编号 **/
	private String					mUserID				= "";
	/** 密码 **/
	private String					mPassword			= "";
	/** 是否选中 **/
	private boolean					mChecked;
	/** 手机号码 **/
	private String					mMobile				= "";
	/** 性别 **/
	private String					mSex				= "";
	/** 短信提示 **/
	private String					mSmsSign			= "";
	/** 网络显示 **/
	private String					mWebSign			= "";
	/** 固定电话 **/
	private String					mTel				= "";
	/** QQ **/
	private String					mQQ					= "";
	/** MSN **/
	private String					mMSN				= "";
	/** 邮箱 **/
	private String					mEmail				= "";
	/** 个人主页 **/
	private String					mHomepage			= "";
	/** 家庭地址 **/
	private String					mAddress			= "";
	/** 备注 **/
	private String					mMemo				= "";
	/** 创建时间 **/
	private String					mCreateData			= "";
	/** 科目名称 **/
	private String					mCourseName			= "";
	/** 对应人头像标识 **/
	private String					mLogo				= "";
	/** 拼音全拼 **/
	private String					mPinyinName			= "";
	/** 用户头像更新时间 **/
	private String					mUserLogoUpdateDate	= "";
	/** 用户权限 **/
	private String					mFunList			= "";
	/** 界面功能配置 **/
	private String					mMainPageFunction	= "";
	/** 主目录中显示头像和名称 **/
	private String					mMainPageUserInfo	= "";
	/** 与该用户绑定的家长列表 **/
	private List<RelationEntity>	mRelations			= new ArrayList<RelationEntity>();

	/** 是否客户端显示主动发送短信 **/
	private boolean					mClientShowSetSMS;
	/** 是否显示个人短信 **/
	private boolean					mShowPersonalAdd;

	/** 是否可以发送视频短信 **/
	private boolean					mClientSendVideoSms;
	/** 是否可以发起视频会话 **/
	private boolean					mClientSendVideoChat;
	/** 是否可以发起语音会话 **/
	private boolean					mClientSendAudioChat;
	/** 主页背景图 **/
	private String					mBackgroudUrl		= "";

	/** 手机绑定状态 **/
	private int					mBindingMobile;
	/** 短信验证码 **/
	private int						mSmsCheckCode;
	/** 密码类型 **/
	private int					mPasswordType;
	
	public PersonEntity()
	{
		super();
	}

	/**
	 * @return the sn
	 */
	public String getSN()
	{
		// The SN is the key PersonListEntity compares when it merges duplicate users. It defaults
		// to an empty string, so every user parsed without an SN key shares the same key and will
		// be merged together.
		return mSN;
	}

	/**
	 * @param sn the sn to set
	 */
	public void setSN(String sn)
	{
		this.mSN = sn;
	}

	/**
	 * @return the token
	 */
	public String getToken()
	{
		return mToken;
	}

	/**
	 * @param token the token to set
	 */
	public void setToken(String token)
	{
		this.mToken = token;
	}

	/**
	 * @return the usertype
	 */
	public int getUserType()
	{
		// Read with getInt from the UserType key and written back by jsonToString. It stays 0 when
		// the key is absent or null.
		return mUserType;
	}

	/**
	 * @param usertype the usertype to set
	 */
	public void setUserType(int usertype)
	{
		this.mUserType = usertype;
	}

	/**
	 * @return the version
	 */
	public String getVersion()
	{
		return mVersion;
	}

	/**
	 * @param version the version to set
	 */
	public void setVersion(String version)
	{
		this.mVersion = version;
	}

	/**
	 * @return the UserName
	 */
	public String getUserName()
	{
		return mUserName;
	}

	/**
	 * @param UserName the UserName to set
	 */
	public void setUserName(String UserName)
	{
		this.mUserName = UserName;
	}

	/**
	 * @return the RealName
	 */
	public String getRealName()
	{
		return mRealName;
	}

	/**
	 * @param RealName the RealName to set
	 */
	public void setRealName(String RealName)
	{
		this.mRealName = RealName;
	}

	/**
	 * @return the OrgCode
	 */
	public String getOrgCode()
	{
		return mOrgCode;
	}

	/**
	 * @param OrgCode the OrgCode to set
	 */
	public void setOrgCode(String OrgCode)
	{
		this.mOrgCode = OrgCode;
	}

	/**
	 * @return the SchoolName
	 */
	public String getSchoolName()
	{
		// parseEntity fills this first from the Name key and then from the SchoolName key, so
		// SchoolName wins when both are present. jsonToString writes it back under Name.
		return mSchoolName;
	}

	/**
	 * @param SchoolName the SchoolName to set
	 */
	public void setSchoolName(String SchoolName)
	{
		this.mSchoolName = SchoolName;
	}

	/**
	 * @return the ClassName
	 */
	public String getClassName()
	{
		return mClassName;
	}

	/**
	 * @param ClassName the ClassName to set
	 */
	public void setClassName(String ClassName)
	{
		this.mClassName = ClassName;
	}

	/**
	 * @return the ClassSN
	 */
	public String getClassSN()
	{
		return mClassSN;
	}

	/**
	 * @param ClassSN the ClassSN to set
	 */
	public void setClassSN(String ClassSN)
	{
		this.mClassSN = ClassSN;
	}

	/**
	 * @return the ID
	 */
	public String getID()
	{
		return mID;
	}

	/**
	 * @param ID the ID to set
	 */
	public void setID(String ID)
	{
		this.mID = ID;
	}

	/**
	 * @return the UserID
	 */
	public String getUserID()
	{
		return mUserID;
	}

	/**
	 * @param UserID the UserID to set
	 */
	public void setUserID(String UserID)
	{
		this.mUserID = UserID;
	}

	/**
	 * @return the Password
	 */
	public String getPassword()
	{
		// Holds whatever the Password key carried. jsonToString never writes it out.
		return mPassword;
	}

	/**
	 * @param Password the Password to set
	 */
	public void setPassword(String Password)
	{
		this.mPassword = Password;
	}

	/**
	 * This flag is neither read from nor written to JSON. It changes only through setChecked and
	 * is false on every freshly parsed instance.
	 */
	public boolean isChecked()
	{
		return mChecked;
	}

	public void setChecked(boolean checked)
	{
		this.mChecked = checked;
	}

	public String getMobile()
	{
		return mMobile;
	}

	public void setMobile(String mobile)
	{
		this.mMobile = mobile;
	}

	public String getSex()
	{
		return mSex;
	}

	public void setSex(String sex)
	{
		this.mSex = sex;
	}

	public String getSmsSign()
	{
		return mSmsSign;
	}

	public void setSmsSign(String smsSign)
	{
		this.mSmsSign = smsSign;
	}

	public String getWebSign()
	{
		return mWebSign;
	}

	public void setWebSign(String webSign)
	{
		this.mWebSign = webSign;
	}

	public String getTel()
	{
		return mTel;
	}

	public void setTel(String tel)
	{
		this.mTel = tel;
	}

	public String getQQ()
	{
		return mQQ;
	}

	public void setQQ(String qQ)
	{
		this.mQQ = qQ;
	}

	public String getMSN()
	{
		return mMSN;
	}

	public void setMSN(String mSN)
	{
		this.mMSN = mSN;
	}

	public String getEmail()
	{
		return mEmail;
	}

	public void setEmail(String email)
	{
		this.mEmail = email;
	}

	public String getHomepage()
	{
		return mHomepage;
	}

	public void setHomepage(String homepage)
	{
		this.mHomepage = homepage;
	}

	public String getAddress()
	{
		return mAddress;
	}

	public void setAddress(String address)
	{
		this.mAddress = address;
	}

	public String getMemo()
	{
		return mMemo;
	}

	public void setMemo(String memo)
	{
		this.mMemo = memo;
	}

	public String getCreateData()
	{
		return mCreateData;
	}

	public void setCreateData(String createData)
	{
		this.mCreateData = createData;
	}

	/**
	 * After PersonListEntity merges users that share an SN, this can hold several course names
	 * joined with the 、 character, for example Math、English.
	 */
	public String getCourseName()
	{
		return mCourseName;
	}

	public void setCourseName(String courseName)
	{
		this.mCourseName = courseName;
	}

	public String getLogo()
	{
		return mLogo;
	}

	public void setLogo(String logo)
	{
		this.mLogo = logo;
	}

	public String getPinyinName()
	{
		// The value is already lower-cased during parsing with the default locale, so text set
		// through the setter is the only way mixed case can appear here.
		return mPinyinName;
	}

	public void setPinyinName(String pinyinName)
	{
		this.mPinyinName = pinyinName;
	}

	/**
	 * Returns the list field itself rather than a copy. Changes the caller makes show up in this
	 * entity, and parseEntity appends to this same list.
	 */
	public List<RelationEntity> getRelations()
	{
		return mRelations;
	}

	/**
	 * parseEntity adds its parsed relations to whatever list is set here. The list must therefore
	 * be non-null and modifiable whenever a PersonList key is parsed.
	 */
	public void setRelations(List<RelationEntity> relations)
	{
		this.mRelations = relations;
	}

	public String getUserLogoUpdateDate()
	{
		// Unlike the other getters, this returns the stored text URL-encoded as UTF-8, while the
		// setter stores raw text. For example, a b:c comes back as a+b%3Ac.
		String result = "";
		try
		{
			result = URLEncoder.encode(mUserLogoUpdateDate, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// If the charset is reported unsupported, the stack trace is printed and the empty
			// initial result is returned instead of the raw value.
			e.printStackTrace();
		}
		return result;
	}

	public void setUserLogoUpdateDate(String userLogoUpdateDate)
	{
		this.mUserLogoUpdateDate = userLogoUpdateDate;
	}

	/**
	 * Filled from the ClientFunctionList key, not from a key named FunList.
	 */
	public String getFunList()
	{
		return mFunList;
	}

	public void setFunList(String funList)
	{
		this.mFunList = funList;
	}

	/**
	 * Read from and written to the key mainPageFunction, which starts with a lower-case letter
	 * unlike most keys here. The key must keep that exact spelling.
	 */
	public String getMainPageFunction()
	{
		return mMainPageFunction;
	}

	public void setMainPageFunction(String mainPageFunction)
	{
		this.mMainPageFunction = mainPageFunction;
	}

	public String getMainPageUserInfo()
	{
		return mMainPageUserInfo;
	}

	public void setMainPageUserInfo(String mainPageUserInfo)
	{
		this.mMainPageUserInfo = mainPageUserInfo;
	}

	public boolean isClientShowSetSMS()
	{
		return mClientShowSetSMS;
	}

	public void setClientShowSetSMS(boolean clientShowSetSMS)
	{
		this.mClientShowSetSMS = clientShowSetSMS;
	}

	/**
	 * Set from the ClientShowSmsSelf key, not from a key named after this method.
	 */
	public boolean isShowPersonalAdd()
	{
		return mShowPersonalAdd;
	}

	public void setShowPersonalAdd(boolean showPersonalAdd)
	{
		this.mShowPersonalAdd = showPersonalAdd;
	}

	public boolean isClientSendVideoSms()
	{
		return mClientSendVideoSms;
	}

	public void setClientSendVideoSms(boolean clientSendVideoSms)
	{
		this.mClientSendVideoSms = clientSendVideoSms;
	}

	/**
	 * Set from the ClientVideoCalll key, spelled with three l's. parseEntity only picks it up if
	 * the server uses that exact spelling.
	 */
	public boolean isClientSendVideoChat()
	{
		return mClientSendVideoChat;
	}

	public void setClientSendVideoChat(boolean clientSendVideoChat)
	{
		this.mClientSendVideoChat = clientSendVideoChat;
	}

	/**
	 * Set from the ClientVoiceCalll key, which is also spelled with three l's.
	 */
	public boolean isClientSendAudioChat()
	{
		return mClientSendAudioChat;
	}

	public void setClientSendAudioChat(boolean clientSendAudioChat)
	{
		this.mClientSendAudioChat = clientSendAudioChat;
	}

	public String getBackgroudUrl()
	{
		return mBackgroudUrl;
	}

	public void setBackgroudUrl(String backgroudUrl)
	{
		this.mBackgroudUrl = backgroudUrl;
	}

	

	/**
	 * Read with getInt and 0 when the Kindergarten key is absent or null. jsonToString writes it
	 * back.
	 */
	public int getKindergarten() {
		return mKindergarten;
	}

	public void setKindergarten(int mKindergarten) {
		this.mKindergarten = mKindergarten;
	}

	public void setSchoolFunction(String mSchoolFunction) {
		this.mSchoolFunction = mSchoolFunction;
	}
	
	public String getSchoolFunction(){
		return mSchoolFunction;
	}
	
	
	public  void  setBindingMobile(int mBindingMobile){
		this.mBindingMobile = mBindingMobile;
	}
	
	public  int  getBindingMobile(){
		return mBindingMobile;
	}

	public void setSmsCheckCode(int mSmsCheckCode) {
		this.mSmsCheckCode = mSmsCheckCode;
	}
	/**
	 * Held as an int, so any leading zeros in the code's digits are not kept. It stays 0 when the
	 * SmsCheckCode key is absent.
	 */
	public int  getSmsCheckCode() 
	{
		return mSmsCheckCode;
	}

	public void setPasswordType(int mPasswordType) {
		this.mPasswordType = mPasswordType;
	}

	public int getPasswordType() {
		return mPasswordType;
	}

	/**
	 * Reads one JSON object and updates only the fields whose keys are present and non-null, so a
	 * partial object leaves all other fields as they were. Malformed text, or a value getInt or
	 * getBoolean cannot convert, throws JSONException, and fields copied before that point keep
	 * their new values.
	 */
	@Override
	public void parseEntity(String json) throws JSONException
	{
		JSONObject dataObject = new JSONObject(json);
		if(!dataObject.isNull("SN"))
		{
			this.mSN = dataObject.getString("SN");
		}
		if(!dataObject.isNull("Token"))
		{
			this.mToken = dataObject.getString("Token");
		}
		if(!dataObject.isNull("UserType"))
		{
			this.mUserType = dataObject.getInt("UserType");
		}
		if(!dataObject.isNull("Ver"))
		{
			this.mVersion = dataObject.getString("Ver");
		}
		// Name is stored as the school name. The SchoolName check further down overwrites it when
		// both keys appear, so keeping these checks in this order is what gives SchoolName
		// priority.
		if(!dataObject.isNull("Name"))
		{
			this.mSchoolName = dataObject.getString("Name");
		}
		if(!dataObject.isNull("UserName"))
		{
			this.mUserName = dataObject.getString("UserName");
		}
		if(!dataObject.isNull("OrgCode"))
		{
			this.mOrgCode = dataObject.getString("OrgCode");
		}
		if(!dataObject.isNull("SchoolName"))
		{
			this.mSchoolName = dataObject.getString("SchoolName");
		}
		if(!dataObject.isNull("ClassName"))
		{
			this.mClassName = dataObject.getString("ClassName");
		}
		if(!dataObject.isNull("ClassSN"))
		{
			this.mClassSN = dataObject.getString("ClassSN");
		}
		if(!dataObject.isNull("RealName"))
		{
			this.mRealName = dataObject.getString("RealName");
		}
		if(!dataObject.isNull("ID"))
		{
			this.mID = dataObject.getString("ID");
		}
		if(!dataObject.isNull("Password"))
		{
			this.mPassword = dataObject.getString("Password");
		}
		if(!dataObject.isNull("UserID"))
		{
			this.mUserID = dataObject.getString("UserID");
		}
		if(!dataObject.isNull("Mobile"))
		{
			this.mMobile = dataObject.getString("Mobile");
		}
		if(!dataObject.isNull("Sex"))
		{
			this.mSex = dataObject.getString("Sex");
		}
		if(!dataObject.isNull("SmsSign"))
		{
			this.mSmsSign = dataObject.getString("SmsSign");
		}
		if(!dataObject.isNull("WebSign"))
		{
			this.mWebSign = dataObject.getString("WebSign");
		}
		if(!dataObject.isNull("Tel"))
		{
			this.mTel = dataObject.getString("Tel");
		}
		if(!dataObject.isNull("QQ"))
		{
			this.mQQ = dataObject.getString("QQ");
		}
		if(!dataObject.isNull("MSN"))
		{
			this.mMSN = dataObject.getString("MSN");
		}
		if(!dataObject.isNull("Email"))
		{
			this.mEmail = dataObject.getString("Email");
		}
		if(!dataObject.isNull("Homepage"))
		{
			this.mHomepage = dataObject.getString("Homepage");
		}
		if(!dataObject.isNull("Address"))
		{
			this.mAddress = dataObject.getString("Address");
		}
		if(!dataObject.isNull("Memo"))
		{
			this.mMemo = dataObject.getString("Memo");
		}
		if(!dataObject.isNull("CreateData"))
		{
			this.mCreateData = dataObject.getString("CreateData");
		}
		if(!dataObject.isNull("CourseName"))
		{
			this.mCourseName = dataObject.getString("CourseName");
		}
		if(!dataObject.isNull("Logo"))
		{
			this.mLogo = dataObject.getString("Logo");
		}
		if(!dataObject.isNull("PinYin"))
		{
			// Pinyin is lower-cased with the default locale before storing, so ABC is stored as
			// abc.
			this.mPinyinName = dataObject.getString("PinYin").toLowerCase(Locale.getDefault());
		}
		if(!dataObject.isNull("UserLogoUpdateDate"))
		{
			this.mUserLogoUpdateDate = dataObject.getString("UserLogoUpdateDate");
		}
		if(!dataObject.isNull("ClientFunctionList"))
		{
			this.mFunList = dataObject.getString("ClientFunctionList");
		}
		if(!dataObject.isNull("ClientShowSetSMS"))
		{
			this.mClientShowSetSMS = dataObject.getBoolean("ClientShowSetSMS");
		}
		if(!dataObject.isNull("ClientShowSmsSelf"))
		{
			this.mShowPersonalAdd = dataObject.getBoolean("ClientShowSmsSelf");
		}
		if(!dataObject.isNull("mainPageFunction"))
		{
			this.mMainPageFunction = dataObject.getString("mainPageFunction");
		}
		if(!dataObject.isNull("mainPageUserInfo"))
		{
			this.mMainPageUserInfo = dataObject.getString("mainPageUserInfo");
		}
		if(!dataObject.isNull("ClientSendVideoSms"))
		{
			this.mClientSendVideoSms = dataObject.getBoolean("ClientSendVideoSms");
		}
		if(!dataObject.isNull("ClientVoiceCalll"))
		{
			this.mClientSendAudioChat = dataObject.getBoolean("ClientVoiceCalll");
		}
		if(!dataObject.isNull("ClientVideoCalll"))
		{
			this.mClientSendVideoChat = dataObject.getBoolean("ClientVideoCalll");
		}
		if(!dataObject.isNull("BackgroudUrl"))
		{
			this.mBackgroudUrl = dataObject.getString("BackgroudUrl");
		}
		if(!dataObject.isNull("Kindergarten"))
		{
			this.mKindergarten = dataObject.getInt("Kindergarten");
		}
		
		if(!dataObject.isNull("SchoolFunction"))
		{
			mSchoolFunction = dataObject.getString("SchoolFunction");
		}
		// Each PersonList element is taken as text, parsed by a fresh RelationEntity and appended.
		// The list is not cleared first, so parsing twice into one instance keeps the earlier
		// relations too.
		if(!dataObject.isNull("PersonList"))
		{
			JSONArray jsonArray = dataObject.getJSONArray("PersonList");
			RelationEntity relationEntity = null;
			for(int i=0;i<jsonArray.length();i++)
			{
				relationEntity = new RelationEntity();
				relationEntity.parseEntity(jsonArray.getString(i));
				mRelations.add(relationEntity);
			}
		}
		if(!dataObject.isNull("BindingMobile"))
		{
			this.mBindingMobile = dataObject.getInt("BindingMobile");
		}
		if(!dataObject.isNull("PasswordType"))
		{
			this.mPasswordType = dataObject.getInt("PasswordType");
		}
		if(!dataObject.isNull("SmsCheckCode"))
		{
			this.mSmsCheckCode = dataObject.getInt("SmsCheckCode");
		}
		
	}
	
	/**
	 * Writes twelve fields, using the same key names parseEntity reads, into an inner object, then
	 * returns an outer object whose single Data member holds it. Password, contact details, flags
	 * such as mChecked, and the relation list are left out.
	 */
	public String jsonToString() throws JSONException
	{
		JSONObject dataObject = new JSONObject();
		dataObject.put("SN", mSN);
		dataObject.put("Token", mToken);
		dataObject.put("UserType", mUserType);
		dataObject.put("Ver", mVersion);
		// mSchoolName goes out under Name, the key that parseEntity maps back to mSchoolName.
		dataObject.put("Name", mSchoolName);
		dataObject.put("mainPageFunction", mMainPageFunction);
		dataObject.put("mainPageUserInfo", mMainPageUserInfo);
		dataObject.put("RealName", mRealName);
		dataObject.put("BackgroudUrl", mBackgroudUrl);
		dataObject.put("OrgCode", mOrgCode);
		dataObject.put("Kindergarten",mKindergarten);
		dataObject.put("SchoolFunction",mSchoolFunction);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("Data", dataObject);
		return jsonObject.toString();
	}
}
