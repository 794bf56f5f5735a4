package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The account area's routes: SMS check codes, login finished with a check code, activation of a
 * student (GetUserByMobile, GetMobilePassword, ActivateUser), the school search (QuerySchool), the
 * profile changes (UpdateUserInfo), About, feedback, the online-SMS switch, and ExistMobile,
 * BindingMobile and FindPassword. Its data starts from the seed's "account" section: CheckCodeLogin
 * (SNs whose login answers no token until a check code comes with it), Unactivated (students not yet
 * registered, each with the phone it is found by), About, and OnlineSms (SN -> 0/1, default 0).
 *
 * No SMS leaves the server: GetCheckCodeSendSMS makes a new code for the phone and keeps it until a
 * request uses it. Each text it would send is printed on the console with the phone number, and the
 * last text sent to each phone is kept (getSms) for whoever holds the phone.
 */
public class AccountRoutes
{
	private static final Map<StubServer, AccountRoutes>	sRoutes			= Collections.synchronizedMap(new WeakHashMap<StubServer, AccountRoutes>());

	private final StubServer							mServer;
	private final Store									mStore;
	private final SecureRandom							mRandom			= new SecureRandom();
	/** Phone -> the code last sent to it and not used yet. */
	private final Map<String, String>					mCodes			= new HashMap<String, String>();
	/** Phone -> the last text sent to it. */
	private final Map<String, String>					mSms			= new HashMap<String, String>();
	private final Set<String>							mCheckCodeLogin	= new HashSet<String>();
	private final List<JSONObject>						mUnactivated	= new ArrayList<JSONObject>();
	private final Map<String, Integer>					mOnlineSms		= new HashMap<String, Integer>();
	private final List<JSONObject>						mFeedbacks		= new ArrayList<JSONObject>();
	private JSONArray									mAbout			= new JSONArray();

	public AccountRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		try
		{
			load((JSONObject) mStore.getSeed("account"));
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
		sRoutes.put(server, this);
	}

	private void load(JSONObject seed) throws JSONException
	{
		JSONArray sns = seed.optJSONArray("CheckCodeLogin");
		for (int i = 0; sns != null && i < sns.length(); i++)
		{
			mCheckCodeLogin.add(sns.getString(i));
		}
		JSONArray unactivated = seed.optJSONArray("Unactivated");
		for (int i = 0; unactivated != null && i < unactivated.length(); i++)
		{
			mUnactivated.add(unactivated.getJSONObject(i));
		}
		JSONObject onlineSms = seed.optJSONObject("OnlineSms");
		for (int i = 0; onlineSms != null && i < onlineSms.names().length(); i++)
		{
			String sn = onlineSms.names().getString(i);
			mOnlineSms.put(sn, onlineSms.getInt(sn));
		}
		if (seed.has("About"))
		{
			mAbout = seed.getJSONArray("About");
		}
	}

	/** The account routes registered on this server. */
	public static AccountRoutes of(StubServer server)
	{
		return sRoutes.get(server);
	}

	public void register()
	{
		mServer.addRoute("GetCheckCodeSendSMS", this::sendCheckCode);
		mServer.addRoute("CheckCode", this::checkCode);
		// Calls StubServer.login once the check code is settled.
		mServer.addRoute("Login", this::login);
		mServer.addRoute("GetUserByMobile", this::getUserByMobile);
		mServer.addRoute("GetMobilePassword", this::getMobilePassword);
		mServer.addRoute("ActivateUser", this::activateUser);
		mServer.addRoute("QuerySchool", this::querySchool);
		mServer.addRoute("UpdateUserInfo", this::updateUserInfo);
		mServer.addRoute("GetClientAbout", request -> StubServer.ok(mAbout));
		mServer.addRoute("SetFeedback", this::setFeedback);
		mServer.addRoute("GetOnlineSms", this::getOnlineSms);
		mServer.addRoute("SetOnlineSms", this::setOnlineSms);
		mServer.addRoute("ExistMobile", this::existMobile);
		mServer.addRoute("BindingMobile", this::bindingMobile);
		mServer.addRoute("FindPassword", this::findPassword);
	}

	/** The last text sent to this phone, or null. */
	public synchronized String getSms(String phone)
	{
		return mSms.get(phone);
	}

	/** The feedback stored so far ({SN, Title, Message, Time}). */
	public synchronized List<JSONObject> getFeedbacks()
	{
		return new ArrayList<JSONObject>(mFeedbacks);
	}

	private synchronized void sendSms(String phone, String text)
	{
		System.out.println("SMS to " + phone + ": " + text);
		mSms.put(phone, text);
	}

	/** True when code is the one sent to phone; the code is then used up. */
	private synchronized boolean useCode(String phone, String code)
	{
		if (code.isEmpty() || !code.equals(mCodes.get(phone)))
		{
			return false;
		}
		mCodes.remove(phone);
		return true;
	}

	/** A new six-digit code for the phone, sent to it by SMS. */
	private JSONObject sendCheckCode(StubServer.Request request) throws JSONException
	{
		String phone = request.get("Mobile");
		if (!phone.matches("1[3-9]\\d{9}"))
		{
			return StubServer.fail(1, "手机号码不正确", null);
		}
		String code = String.format("%06d", mRandom.nextInt(1000000));
		synchronized (this)
		{
			mCodes.put(phone, code);
		}
		sendSms(phone, "您的验证码是" + code);
		return StubServer.ok(null);
	}

	private JSONObject checkCode(StubServer.Request request) throws JSONException
	{
		return useCode(request.get("Mobile"), request.get("checkcode")) ? StubServer.ok(null) : StubServer.fail(1, "验证码错误", null);
	}

	/**
	 * An account in CheckCodeLogin gets its Person data without a token (Mobile prefilled) until
	 * the login brings a check code sent to Mobile; a wrong code fails.
	 */
	private JSONObject login(StubServer.Request request) throws JSONException
	{
		Store.Account account = mStore.findAccount(request.get("Orgcode"), request.get("Username"));
		if (account != null && account.password.equals(request.get("Password")) && mCheckCodeLogin.contains(account.sn))
		{
			if (request.get("CheckCode").isEmpty())
			{
				JSONObject data = mStore.getPersonData(account);
				data.put("Token", "");
				return StubServer.ok(data);
			}
			if (!useCode(request.get("Mobile"), request.get("CheckCode")))
			{
				return StubServer.fail(1, "验证码错误", null);
			}
		}
		return mServer.login(request);
	}

	/** The account's phone(s): Mobile holds one number, or two joined by one character. */
	private static boolean hasPhone(JSONObject person, String phone)
	{
		return !phone.isEmpty() && Arrays.asList(person.optString("Mobile").split("\\D")).contains(phone);
	}

	/**
	 * The students found by a phone: registered students with that Mobile or whose parent has it,
	 * and the students not yet registered under it (no UserName). UserID is the SN.
	 */
	private JSONObject getUserByMobile(StubServer.Request request) throws JSONException
	{
		String phone = request.get("Mobile");
		Set<String> sns = new HashSet<String>();
		for (Store.Account account : mStore.getAccounts())
		{
			if (hasPhone(account.person, phone) && account.seed.has("StudentSN"))
			{
				sns.add(account.seed.getString("StudentSN"));
			}
		}
		JSONArray students = new JSONArray();
		for (Store.Account account : mStore.getAccounts())
		{
			if (account.person.optInt("UserType") == 3 && (hasPhone(account.person, phone) || sns.contains(account.sn)))
			{
				JSONObject student = mStore.getPersonData(account);
				student.remove("Token");
				students.put(student.put("UserID", account.sn));
			}
		}
		synchronized (this)
		{
			for (JSONObject person : mUnactivated)
			{
				if (hasPhone(person, phone))
				{
					JSONObject student = new JSONObject(person.toString());
					student.put("SchoolName", mStore.getSchool(person.getString("OrgCode")).getString("SchoolName"));
					students.put(student.put("UserID", person.getString("SN")));
				}
			}
		}
		return StubServer.ok(students);
	}

	/** A registered student found by this phone gets its user name and password sent to the phone. */
	private JSONObject getMobilePassword(StubServer.Request request) throws JSONException
	{
		Store.Account account = mStore.getAccountBySN(request.get("userID"));
		String phone = request.get("Mobile");
		if (account == null || !account.orgCode.equals(request.get("OrgCode")))
		{
			return StubServer.fail(1, "用户不存在", null);
		}
		JSONArray students = getUserByMobile(request).getJSONArray("Data");
		for (int i = 0; i < students.length(); i++)
		{
			if (account.sn.equals(students.getJSONObject(i).getString("SN")))
			{
				sendSms(phone, "用户名" + account.userName + "，密码" + account.password);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, "手机号码与用户不符", null);
	}

	/** Registers a student of Unactivated found by Mobile as an account with the chosen name and password. */
	private synchronized JSONObject activateUser(StubServer.Request request) throws JSONException
	{
		String userName = request.get("Username");
		for (JSONObject person : mUnactivated)
		{
			if (person.getString("SN").equals(request.get("SN")) && person.getString("OrgCode").equals(request.get("Orgcode"))
					&& hasPhone(person, request.get("Mobile")))
			{
				if (userName.isEmpty() || request.get("Password").isEmpty())
				{
					return StubServer.fail(1, "用户名和密码不能为空", null);
				}
				if (mStore.findAccount(request.get("Orgcode"), userName) != null)
				{
					return StubServer.fail(1, "用户名已存在", null);
				}
				JSONObject account = new JSONObject();
				account.put("UserName", userName);
				account.put("Password", request.get("Password"));
				account.put("Person", new JSONObject(person.toString()).put("UserName", userName));
				mStore.addAccount(account);
				mUnactivated.remove(person);
				return StubServer.ok(null);
			}
		}
		return StubServer.fail(1, "没有可激活的用户", null);
	}

	/** Schools whose name holds Name, as [{Name, OrgCode}], paged with PageIndex, PageSize and Total in the Header. */
	private JSONObject querySchool(StubServer.Request request) throws JSONException
	{
		JSONArray schools = (JSONArray) mStore.getSeed("schools");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < schools.length(); i++)
		{
			JSONObject school = schools.getJSONObject(i);
			if (!request.get("Name").isEmpty() && school.getString("SchoolName").contains(request.get("Name")))
			{
				found.add(new JSONObject().put("Name", school.getString("SchoolName")).put("OrgCode", school.getString("OrgCode")));
			}
		}
		int pageSize = (int) Math.max(1, request.getLong("PageSize"));
		int pageIndex = (int) Math.max(1, request.getLong("PageIndex"));
		JSONArray page = new JSONArray();
		for (int i = (pageIndex - 1) * pageSize; i < Math.min(found.size(), pageIndex * pageSize); i++)
		{
			page.put(found.get(i));
		}
		JSONObject answer = StubServer.ok(page);
		answer.getJSONObject("Header").put("PageIndex", pageIndex).put("PageSize", pageSize).put("Total", found.size());
		return answer;
	}

	/**
	 * Changes the token's userName, webSign, password or mobile and answers the Person data with
	 * Password. An account with SmsCheckCode 1 needs a CheckCode sent to its phone for a new password
	 * or phone.
	 */
	private JSONObject updateUserInfo(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		String password = request.get("password");
		String mobile = request.get("mobile");
		String userName = request.get("userName");
		if (request.params.containsKey("password") && password.isEmpty())
		{
			return StubServer.fail(1, "新密码不能为空", null);
		}
		if (account.person.optInt("SmsCheckCode") == 1 && !(password + mobile).isEmpty()
				&& !useCode(account.person.optString("Mobile"), request.get("CheckCode")))
		{
			return StubServer.fail(1, "验证码错误", null);
		}
		if (!mobile.isEmpty() && !mobile.matches("1[3-9]\\d{9}"))
		{
			return StubServer.fail(1, "手机号码不正确", null);
		}
		Store.Account other = mStore.findAccount(account.orgCode, userName);
		if (other != null && other != account)
		{
			return StubServer.fail(1, "用户名已存在", null);
		}
		if (!userName.isEmpty())
		{
			account.userName = userName;
			account.person.put("UserName", userName);
		}
		if (!password.isEmpty())
		{
			account.password = password;
			// The new password is no longer the weak one the home page asks to change.
			account.person.put("PasswordType", 0);
		}
		if (!mobile.isEmpty())
		{
			account.person.put("Mobile", mobile);
		}
		if (request.params.containsKey("webSign"))
		{
			account.person.put("WebSign", request.get("webSign"));
		}
		return StubServer.ok(mStore.getPersonData(account).put("Password", account.password));
	}

	private JSONObject setFeedback(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (request.get("message").isEmpty())
		{
			return StubServer.fail(1, "反馈内容不能为空", null);
		}
		JSONObject feedback = new JSONObject();
		feedback.put("SN", account.sn);
		feedback.put("Title", request.get("Title"));
		feedback.put("Message", request.get("message"));
		feedback.put("Time", StubServer.now());
		synchronized (this)
		{
			mFeedbacks.add(feedback);
		}
		return StubServer.ok(null);
	}

	/** The online-SMS switch kept for this SN: 1 on, 0 off. */
	public synchronized int getOnlineSms(String sn)
	{
		Integer onlineSms = mOnlineSms.get(sn);
		return onlineSms == null ? 0 : onlineSms;
	}

	private JSONObject getOnlineSms(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		return StubServer.ok(new JSONObject().put("OnlineSms", getOnlineSms(account.sn)));
	}

	private synchronized JSONObject setOnlineSms(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (!request.get("OnlineSms").matches("[01]"))
		{
			return StubServer.fail(1, "参数错误", null);
		}
		mOnlineSms.put(account.sn, (int) request.getLong("OnlineSms"));
		return StubServer.ok(null);
	}

	/** Code 0 when an account or a student not yet registered has this phone. */
	private JSONObject existMobile(StubServer.Request request) throws JSONException
	{
		for (Store.Account account : mStore.getAccounts())
		{
			if (hasPhone(account.person, request.get("Mobile")))
			{
				return StubServer.ok(null);
			}
		}
		return getUserByMobile(request).getJSONArray("Data").length() > 0 ? StubServer.ok(null) : StubServer.fail(1, "手机号码未登记", null);
	}

	/** Binds Mobile to the account of OrgCode, UserName and Password, with a check code sent to Mobile. */
	private JSONObject bindingMobile(StubServer.Request request) throws JSONException
	{
		Store.Account account = mStore.findAccount(request.get("OrgCode"), request.get("UserName"));
		if (account == null || !account.password.equals(request.get("Password")))
		{
			return StubServer.fail(1, "用户名或密码错误", null);
		}
		if (!useCode(request.get("Mobile"), request.get("CheckCode")))
		{
			return StubServer.fail(1, "验证码错误", null);
		}
		account.person.put("Mobile", request.get("Mobile"));
		return StubServer.ok(null);
	}

	/** Sends the user names and passwords of the school's accounts with this phone to the phone. */
	private JSONObject findPassword(StubServer.Request request) throws JSONException
	{
		StringBuilder text = new StringBuilder();
		for (Store.Account account : mStore.getAccounts())
		{
			if (account.orgCode.equals(request.get("OrgCode")) && hasPhone(account.person, request.get("Mobile")))
			{
				text.append(text.length() == 0 ? "" : "；").append("用户名" + account.userName + "，密码" + account.password);
			}
		}
		if (text.length() == 0)
		{
			return StubServer.fail(1, "该手机号码没有绑定本校用户", null);
		}
		sendSms(request.get("Mobile"), text.toString());
		return StubServer.ok(null);
	}
}
