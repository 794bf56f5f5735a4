package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * In-memory data of the stand-in school server: schools (with their home cards and banners),
 * accounts with their tokens, classes, courses, messages, service accounts, web-login QR codes,
 * QR sign-ins, the newest app version and the files served as they are. Everything starts from
 * seed.json beside this file and lives only as long as the server.
 */
public class Store
{
	/** One login account from the seed. */
	public static class Account
	{
		public String		userName;
		public String		password;
		public String		orgCode;
		public String		sn;
		/** The latest token issued to this account, "" before the first login. */
		public String		token	= "";
		/** The whole seed entry (UserName, Password, Person, and links such as StudentSN). */
		public JSONObject	seed;
		/** The Person data answered by Login and CheckToken, before the school defaults are added. */
		public JSONObject	person;
	}

	/** A file served as it is (APK, banner image, page), by its path under the server root. */
	public static class StoredFile
	{
		public String	contentType;
		public byte[]	bytes;
	}

	private final Map<String, JSONObject>	mSchools		= new HashMap<String, JSONObject>();
	private final List<Account>				mAccounts		= new ArrayList<Account>();
	// Every token ever issued stays valid, so a renewed token does not break requests already sent.
	private final Map<String, Account>		mTokens			= new HashMap<String, Account>();
	private final List<JSONObject>			mMessages		= new ArrayList<JSONObject>();
	private final JSONArray					mClasses;
	private final JSONArray					mCourses;
	private final JSONArray					mServiceAccounts;
	private final Map<String, JSONObject>	mQrLogins		= new HashMap<String, JSONObject>();
	private final List<JSONObject>			mSignIns		= new ArrayList<JSONObject>();
	private final JSONObject				mVersion;
	// Path without the leading "/", case-insensitive as the routes are.
	private final Map<String, StoredFile>	mFiles			= new HashMap<String, StoredFile>();
	private long							mNextMessageID	= 1;
	private final Set<Long>					mBatchNumbers	= new HashSet<Long>();
	/** Uploaded media (photos, voice, video, avatars) by id, or by SN for an avatar. */
	private final Map<String, StoredFile>	mMedia			= new HashMap<String, StoredFile>();
	private long							mNextMediaID	= 1001;
	/** The whole seed, for the areas' own sections (getSeed). */
	private final JSONObject				mSeed;
	/** Gets a new-message notice for the receiver of each message added; null = no TCP. */
	private TcpServer						mTcpServer;

	/**
	 * Reads seed.json from the class path (stubserver/seed.json), else from the file named by the
	 * system property xxt.stub.seed, default stubs/stubserver/seed.json under the working directory.
	 */
	public static Store load() throws IOException, JSONException
	{
		InputStream in = Store.class.getResourceAsStream("seed.json");
		if (in == null)
		{
			in = new FileInputStream(System.getProperty("xxt.stub.seed", "stubs/stubserver/seed.json"));
		}
		try
		{
			return new Store(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
		}
		finally
		{
			in.close();
		}
	}

	public Store(JSONObject seed) throws JSONException
	{
		mSeed = seed;
		JSONArray schools = seed.getJSONArray("schools");
		for (int i = 0; i < schools.length(); i++)
		{
			JSONObject school = schools.getJSONObject(i);
			mSchools.put(school.getString("OrgCode"), school);
		}

		JSONArray accounts = seed.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
		{
			addAccount(accounts.getJSONObject(i));
		}

		mClasses = seed.optJSONArray("classes") == null ? new JSONArray() : seed.getJSONArray("classes");
		mCourses = seed.optJSONArray("courses") == null ? new JSONArray() : seed.getJSONArray("courses");

		JSONArray messages = seed.optJSONArray("messages");
		for (int i = 0; messages != null && i < messages.length(); i++)
		{
			addMessage(messages.getJSONObject(i));
		}

		mServiceAccounts = seed.optJSONArray("serviceAccounts") == null ? new JSONArray() : seed.getJSONArray("serviceAccounts");

		JSONArray qrLogins = seed.optJSONArray("qrLogins");
		for (int i = 0; qrLogins != null && i < qrLogins.length(); i++)
		{
			JSONObject qrLogin = qrLogins.getJSONObject(i);
			mQrLogins.put(qrLogin.getString("Qrid"), qrLogin);
		}

		mVersion = seed.optJSONObject("version") == null ? new JSONObject() : seed.getJSONObject("version");

		// A file has its bytes as Base64 or, for pages, as Text.
		JSONArray files = seed.optJSONArray("files");
		for (int i = 0; files != null && i < files.length(); i++)
		{
			JSONObject seedFile = files.getJSONObject(i);
			StoredFile file = new StoredFile();
			file.contentType = seedFile.getString("ContentType");
			file.bytes = seedFile.has("Base64") ? Base64.getDecoder().decode(seedFile.getString("Base64"))
					: seedFile.getString("Text").getBytes(StandardCharsets.UTF_8);
			mFiles.put(seedFile.getString("Path").toLowerCase(), file);
		}
	}

	/** An area's own section of the seed (its top-level key), or null when there is none. */
	public Object getSeed(String key)
	{
		return mSeed.opt(key);
	}

	/** Adds a login account from an entry shaped as the seed's (UserName, Password, Person). */
	public synchronized Account addAccount(JSONObject entry) throws JSONException
	{
		Account account = new Account();
		account.seed = entry;
		account.userName = entry.getString("UserName");
		account.password = entry.getString("Password");
		account.person = entry.getJSONObject("Person");
		account.orgCode = account.person.getString("OrgCode");
		account.sn = account.person.getString("SN");
		mAccounts.add(account);
		return account;
	}

	public synchronized List<Account> getAccounts()
	{
		return new ArrayList<Account>(mAccounts);
	}

	/** Stores uploaded bytes under a new id and returns it. */
	public synchronized String addMedia(byte[] bytes, String contentType)
	{
		String id = String.valueOf(mNextMediaID++);
		putMedia(id, bytes, contentType);
		return id;
	}

	/** Stores bytes under a given id (an avatar under its SN). */
	public synchronized void putMedia(String id, byte[] bytes, String contentType)
	{
		StoredFile file = new StoredFile();
		file.contentType = contentType;
		file.bytes = bytes;
		mMedia.put(id, file);
	}

	/** The media stored under this id, or null. */
	public synchronized StoredFile getMedia(String id)
	{
		return mMedia.get(id);
	}

	/** The school with this OrgCode, or null. */
	public synchronized JSONObject getSchool(String orgCode)
	{
		return mSchools.get(orgCode);
	}

	/** The account with this user name in this school, or null. */
	public synchronized Account findAccount(String orgCode, String userName)
	{
		for (Account account : mAccounts)
		{
			if (account.orgCode.equals(orgCode) && account.userName.equals(userName))
			{
				return account;
			}
		}
		return null;
	}

	/** The account with this SN, or null. */
	public synchronized Account getAccountBySN(String sn)
	{
		for (Account account : mAccounts)
		{
			if (account.sn.equals(sn))
			{
				return account;
			}
		}
		return null;
	}

	/** The account a token was issued to, or null. */
	public synchronized Account getAccountByToken(String token)
	{
		return mTokens.get(token);
	}

	/** Issues a new token, stores it with the account and returns it. */
	public synchronized String newToken(Account account)
	{
		account.token = UUID.randomUUID().toString().replace("-", "");
		mTokens.put(account.token, account);
		return account.token;
	}

	/**
	 * The Person data of an account as Login and CheckToken answer it: the seed Person plus the
	 * current token, the school name and the school's app lists where the Person has none.
	 */
	public synchronized JSONObject getPersonData(Account account) throws JSONException
	{
		JSONObject data = new JSONObject(account.person.toString());
		JSONObject school = mSchools.get(account.orgCode);
		if (school != null)
		{
			putDefault(data, "Name", school.getString("SchoolName"));
			putDefault(data, "SchoolName", school.getString("SchoolName"));
			putDefault(data, "SchoolFunction", school.opt("SchoolFunction"));
			putDefault(data, "ClientFunctionList", school.opt("ClientFunctionList"));
		}
		data.put("Token", account.token);
		return data;
	}

	private static void putDefault(JSONObject data, String key, Object value) throws JSONException
	{
		if (!data.has(key))
		{
			data.put(key, value);
		}
	}

	public JSONArray getClasses()
	{
		return mClasses;
	}

	public JSONArray getCourses()
	{
		return mCourses;
	}

	/** The class with this ClassID, or null. */
	public JSONObject getClassByID(long classId) throws JSONException
	{
		for (int i = 0; i < mClasses.length(); i++)
		{
			if (mClasses.getJSONObject(i).getLong("ClassID") == classId)
			{
				return mClasses.getJSONObject(i);
			}
		}
		return null;
	}

	/** The name of the course with this ID, or "". */
	public String getCourseName(long courseId) throws JSONException
	{
		for (int i = 0; i < mCourses.length(); i++)
		{
			if (mCourses.getJSONObject(i).getLong("ID") == courseId)
			{
				return mCourses.getJSONObject(i).getString("Name");
			}
		}
		return "";
	}

	public synchronized void setTcpServer(TcpServer tcpServer)
	{
		mTcpServer = tcpServer;
	}

	/**
	 * Stores a message, giving it the next ID, and has the TCP server notify its ReceiverSN. One
	 * without a BatchNumber gets its send time in epoch milliseconds, as the app reads it (a message
	 * without a SendTime is sent now), a millisecond later when another message has it: the app
	 * keys its messages by BatchNumber.
	 */
	public synchronized JSONObject addMessage(JSONObject message) throws JSONException
	{
		long id = mNextMessageID++;
		message.put("ID", id);
		if (!message.has("BatchNumber"))
		{
			long time = message.has("SendTime") ? StubServer.toMillis(message.getString("SendTime")) : System.currentTimeMillis();
			while (mBatchNumbers.contains(time))
			{
				time++;
			}
			message.put("BatchNumber", time);
		}
		mBatchNumbers.add(message.getLong("BatchNumber"));
		if (!message.has("SendTime"))
		{
			message.put("SendTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(message.getLong("BatchNumber"))));
		}
		mMessages.add(message);
		if (mTcpServer != null && message.has("ReceiverSN"))
		{
			mTcpServer.notifyNewMessage(message.getString("ReceiverSN"), id);
		}
		return message;
	}

	/** Messages sent or received by this SN with an ID above afterID, oldest first; not those it deleted. */
	public synchronized JSONArray getMessages(String sn, long afterID) throws JSONException
	{
		JSONArray result = new JSONArray();
		for (JSONObject message : mMessages)
		{
			if (message.getLong("ID") > afterID && (sn.equals(message.optString("ReceiverSN")) || sn.equals(message.optString("SenderSN")))
					&& !isDeletedBy(message, sn))
			{
				result.put(message);
			}
		}
		return result;
	}

	/**
	 * Deletes for sn the messages between sn and peerSN whose BatchNumber or ClientBatchNumber is
	 * batchNumber, or all of them when it is 0: they go into the message's DeletedBy and getMessages
	 * no longer lists them for sn. Returns how many.
	 */
	public synchronized int deleteMessages(String sn, String peerSN, long batchNumber) throws JSONException
	{
		int count = 0;
		for (JSONObject message : mMessages)
		{
			String sender = message.optString("SenderSN");
			String receiver = message.optString("ReceiverSN");
			boolean between = (sn.equals(sender) && peerSN.equals(receiver)) || (sn.equals(receiver) && peerSN.equals(sender));
			if (between && !isDeletedBy(message, sn)
					&& (batchNumber == 0 || message.optLong("BatchNumber") == batchNumber || message.optLong("ClientBatchNumber") == batchNumber))
			{
				if (!message.has("DeletedBy"))
				{
					message.put("DeletedBy", new JSONArray());
				}
				message.getJSONArray("DeletedBy").put(sn);
				count++;
			}
		}
		return count;
	}

	private static boolean isDeletedBy(JSONObject message, String sn) throws JSONException
	{
		JSONArray deletedBy = message.optJSONArray("DeletedBy");
		for (int i = 0; deletedBy != null && i < deletedBy.length(); i++)
		{
			if (sn.equals(deletedBy.getString(i)))
			{
				return true;
			}
		}
		return false;
	}

	/** The home card functions of a school in seed order, without the seed's GroupName; [] for an unknown school. */
	public synchronized JSONArray getCardFunctions(String orgCode) throws JSONException
	{
		JSONArray result = new JSONArray();
		JSONObject school = mSchools.get(orgCode);
		JSONArray functions = school == null ? null : school.optJSONArray("CardFunctions");
		for (int i = 0; functions != null && i < functions.length(); i++)
		{
			JSONObject function = new JSONObject(functions.getJSONObject(i).toString());
			function.remove("GroupName");
			result.put(function);
		}
		return result;
	}

	/** The same functions as [{GroupName, FunctionList}], groups in the order they first appear. */
	public synchronized JSONArray getCardFunctionGroups(String orgCode) throws JSONException
	{
		Map<String, JSONArray> groups = new LinkedHashMap<String, JSONArray>();
		JSONObject school = mSchools.get(orgCode);
		JSONArray functions = school == null ? null : school.optJSONArray("CardFunctions");
		for (int i = 0; functions != null && i < functions.length(); i++)
		{
			JSONObject function = new JSONObject(functions.getJSONObject(i).toString());
			String groupName = (String) function.remove("GroupName");
			groupName = groupName == null ? "" : groupName;
			if (!groups.containsKey(groupName))
			{
				groups.put(groupName, new JSONArray());
			}
			groups.get(groupName).put(function);
		}
		JSONArray result = new JSONArray();
		for (Map.Entry<String, JSONArray> entry : groups.entrySet())
		{
			JSONObject group = new JSONObject();
			group.put("GroupName", entry.getKey());
			group.put("FunctionList", entry.getValue());
			result.put(group);
		}
		return result;
	}

	/** The banners of a school; [] when it has none. */
	public synchronized JSONArray getBanners(String orgCode)
	{
		JSONObject school = mSchools.get(orgCode);
		JSONArray banners = school == null ? null : school.optJSONArray("Banners");
		return banners == null ? new JSONArray() : banners;
	}

	/**
	 * The school's own service account as this account sees it (IsFollow from the seed's
	 * Followers), or null when the school has none.
	 */
	public synchronized JSONObject getMySchool(Account account) throws JSONException
	{
		for (int i = 0; i < mServiceAccounts.length(); i++)
		{
			JSONObject serviceAccount = mServiceAccounts.getJSONObject(i);
			if (account.orgCode.equals(serviceAccount.optString("OrgCode")))
			{
				JSONObject data = new JSONObject(serviceAccount.toString());
				JSONArray followers = (JSONArray) data.remove("Followers");
				int follow = 0;
				for (int j = 0; followers != null && j < followers.length(); j++)
				{
					if (account.sn.equals(followers.getString(j)))
					{
						follow = 1;
					}
				}
				data.put("IsFollow", follow);
				return data;
			}
		}
		return null;
	}

	/** The web-login QR code with this id ({Qrid, and SN and Time once confirmed}), or null. */
	public synchronized JSONObject getQrLogin(String qrid)
	{
		return mQrLogins.get(qrid);
	}

	/** Marks a web-login QR code as confirmed by this account. */
	public synchronized void confirmQrLogin(JSONObject qrLogin, Account account, String time) throws JSONException
	{
		qrLogin.put("SN", account.sn);
		qrLogin.put("Time", time);
	}

	/** Stores one QR sign-in ({SN, RealName, ScannerSN, ScanDevID, Time}). */
	public synchronized void addSignIn(JSONObject signIn)
	{
		mSignIns.add(signIn);
	}

	/** The newest app version ({ID, Name, Code, Type, Value, Memo, UpdateType}). */
	public JSONObject getVersion()
	{
		return mVersion;
	}

	/** The file at this path ("/DownloadApp/app-release.apk" or without the "/"), or null. */
	public StoredFile getFile(String path)
	{
		return mFiles.get((path.startsWith("/") ? path.substring(1) : path).toLowerCase());
	}
}
