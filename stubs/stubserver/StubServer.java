package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's school servers (the directory server behind Constants.HOST_ADDRESS and
 * the school server it points to), which cannot be had here. One HTTP server on 127.0.0.1 answers
 * both: the app is pointed at it with -Dxxt.host.address=getHostAddress(), and GetSchoolServerInfo
 * then sends the app back to this same server.
 *
 * Requests are routed on the last path segment that names a route (case-insensitive), GET and POST
 * alike. Parameters from the query string, a form body or a JSON body are merged into one map
 * looked up case-insensitively. Every answer is 200 with a JSON envelope
 * {"Code":0,"Header":{"ErrReason":""},"Data":...}; errors carry a non-zero Code and an ErrReason.
 * Paths of the seed's files (the APK, banner images, pages) answer those bytes instead. Seed
 * strings that hold "{host}" (banner and card links, the download url) get getHostAddress() there.
 *
 * Start: java -cp target/classes:android-all.jar stubserver.StubServer (port from -Dxxt.stub.port,
 * default 8090, 0 = a free port).
 */
public class StubServer
{
	public static final String	HOST	= "127.0.0.1";

	/** One route: gets the request, returns the whole envelope (see ok and fail). */
	public interface Route
	{
		JSONObject handle(Request request) throws Exception;
	}

	/** What a route gets: the path, the merged parameters and the raw body. */
	public static class Request
	{
		public String				method;
		public String				path;
		public Map<String, String>	params	= new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		public byte[]				body;
		/** Set by a route that answers bytes (an image, audio, video) instead of an envelope. */
		public Store.StoredFile		reply;

		/** The parameter's value, "" when absent. */
		public String get(String name)
		{
			String value = params.get(name);
			return value == null ? "" : value;
		}

		/** The parameter as a number, 0 when absent or not a number. */
		public long getLong(String name)
		{
			try
			{
				return Long.parseLong(get(name).trim());
			}
			catch (NumberFormatException e)
			{
				return 0;
			}
		}
	}

	/** ErrReason of a request whose Token names no account. */
	static final String					NO_TOKEN	= "登录已失效，请重新登录";

	private final Store					mStore;
	private final Map<String, Route>	mRoutes	= new TreeMap<String, Route>(String.CASE_INSENSITIVE_ORDER);
	private HttpServer					mHttpServer;

	// TCP listener (TcpServer, the message link of the app's TCPManager) on the port from -Dxxt.stub.tcp.port
	// (default 0 = a free port). GetSchoolServerInfo answers it as AllortUrl / AllortPort.
	private TcpServer					mTcpServer;
	private String						mTcpHost	= HOST;
	private int							mTcpPort	= -1;

	public StubServer(Store store)
	{
		mStore = store;
		addRoutes();
	}

	/** Route table: last path segment -> handler. Later routes go here. */
	private void addRoutes()
	{
		addRoute("GetSchoolServerInfo", this::getSchoolServerInfo);
		addRoute("CheckToken", this::checkToken);
		addRoute("NeedLoadImage", this::needLoadImage);
		addRoute("GetLoadImage", this::getLoadImage);
		addRoute("GetMessage", this::getMessage);
		addRoute("GetUserInfo", this::getUserInfo);
		addRoute("GetVersion", this::getVersion);
		addRoute("GetMyCardFunction", this::getMyCardFunction);
		addRoute("GetMyCardFunction2", this::getMyCardFunction2);
		addRoute("GetSchoolBanner", this::getSchoolBanner);
		addRoute("QrCode", this::qrCode);
		addRoute("ScanUserQRCodeSignIn", this::scanUserQRCodeSignIn);
		addRoute("GetMySchool", this::getMySchool);
		new MediaRoutes(this).register();
		new PaperRoutes(this).register();
		new BookRoutes(this).register();
		new PayRoutes(this).register();
		new FamilyPicRoutes(this).register();
		new BrushCardRoutes(this).register();
		new AddressBookRoutes(this).register();
		new ClockRoutes(this).register();
		new TimingRoutes(this).register();
		new HomeworkRoutes(this).register();
		new WrongBookRoutes(this).register();
		new AccountRoutes(this).register();
		ReserveRoutes reserve = new ReserveRoutes(this);
		reserve.register();
		new GuardRoutes(this, reserve).register();
		new PatrolRoutes(this).register();
		new ServiceAccountRoutes(this).register();
		new GradeZoneRoutes(this).register();
		new MessageRoutes(this).register();
		new CallRoutes(this).register();
	}

	public void addRoute(String name, Route route)
	{
		mRoutes.put(name, route);
	}

	public Store getStore()
	{
		return mStore;
	}

	/** Starts a server with the seed data on 127.0.0.1:port (0 = a free port). */
	public static StubServer start(int port) throws IOException, JSONException
	{
		StubServer server = new StubServer(Store.load());
		server.listen(port);
		return server;
	}

	public void listen(int port) throws IOException
	{
		mHttpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
		mHttpServer.createContext("/", this::serve);
		mHttpServer.start();
		mTcpServer = new TcpServer(mStore);
		mTcpServer.listen(Integer.getInteger("xxt.stub.tcp.port", 0));
		mTcpPort = mTcpServer.getPort();
		mStore.setTcpServer(mTcpServer);
	}

	public TcpServer getTcpServer()
	{
		return mTcpServer;
	}

	public int getPort()
	{
		return mHttpServer.getAddress().getPort();
	}

	/** The value for Constants.HOST_ADDRESS (system property xxt.host.address). */
	public String getHostAddress()
	{
		return "http://" + HOST + ":" + getPort() + "/";
	}

	public void stop()
	{
		mHttpServer.stop(0);
		mStore.setTcpServer(null);
		mTcpServer.stop();
	}

	/**
	 * What the web page shows as its login QR code for a seeded Qrid: QR_CODE_URL's page with
	 * QrType 5 and, as QrValue, the QrCode route (the app sends Token and Qrid there).
	 */
	public String getQrLoginContent(String qrid)
	{
		return getHostAddress() + "QrCode.html?QrType=5&QrValue=" + getHostAddress() + "APP.svc/QrCode&qrId=" + qrid;
	}

	public static void main(String[] args) throws Exception
	{
		StubServer server = start(Integer.getInteger("xxt.stub.port", 8090));
		System.out.println("stub server on " + server.getHostAddress() + "  (use -Dxxt.host.address=" + server.getHostAddress() + ")");
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP plumbing

	private void serve(HttpExchange exchange) throws IOException
	{
		Store.StoredFile file = mStore.getFile(exchange.getRequestURI().getPath());
		if (file != null)
		{
			send(exchange, file.contentType, file.bytes);
			return;
		}

		JSONObject answer;
		Request request = null;
		try
		{
			request = readRequest(exchange);
			Route route = null;
			String[] segments = request.path.split("/");
			// The last segment that names a route wins, so paths with data after the name
			// (UpdateUserLogo/{token}/...) still reach their route.
			for (int i = segments.length - 1; i >= 0 && route == null; i--)
			{
				route = mRoutes.get(segments[i]);
			}
			if (route == null)
			{
				System.err.println("stub server: no route for " + request.method + " " + exchange.getRequestURI());
				answer = fail(1, "未知接口: " + request.path, null);
			}
			else
			{
				answer = route.handle(request);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			answer = fail(1, "服务器错误: " + e, null);
		}
		if (request != null && request.reply != null)
		{
			send(exchange, request.reply.contentType, request.reply.bytes);
			return;
		}

		send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** Answers 200 with a Content-Length (the app's downloads need one). */
	private static void send(HttpExchange exchange, String contentType, byte[] bytes) throws IOException
	{
		exchange.getResponseHeaders().set("Content-Type", contentType);
		// 0 would mean a chunked answer to HttpServer; -1 is an empty one with Content-Length 0.
		exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private static Request readRequest(HttpExchange exchange) throws IOException, JSONException
	{
		Request request = new Request();
		request.method = exchange.getRequestMethod();
		request.path = exchange.getRequestURI().getPath();
		request.body = exchange.getRequestBody().readAllBytes();
		parseForm(exchange.getRequestURI().getRawQuery(), request.params);

		String text = new String(request.body, StandardCharsets.UTF_8).trim();
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		if (text.startsWith("{"))
		{
			JSONObject json = new JSONObject(text);
			Iterator<String> keys = json.keys();
			while (keys.hasNext())
			{
				String key = keys.next();
				request.params.put(key, json.getString(key));
			}
		}
		// Uploads say multipart or octet-stream and send raw file bytes: those stay in body only.
		else if (!text.isEmpty() && (type == null || !type.toLowerCase().matches("(multipart|application/octet-stream).*")))
		{
			parseForm(text, request.params);
		}
		return request;
	}

	/** Decodes a=1&b=2 into params; empty pairs ("&&") are skipped. */
	private static void parseForm(String form, Map<String, String> params)
	{
		if (form == null)
		{
			return;
		}
		for (String pair : form.split("&"))
		{
			if (pair.isEmpty())
			{
				continue;
			}
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/** Envelope with Code 0; data may be null (no Data key). */
	public static JSONObject ok(Object data) throws JSONException
	{
		return envelope(0, "", data);
	}

	/** Envelope with a non-zero code and the reason the app shows in a toast. */
	public static JSONObject fail(int code, String errReason, Object data)
	{
		try
		{
			return envelope(code, errReason, data);
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject envelope(int code, String errReason, Object data) throws JSONException
	{
		JSONObject header = new JSONObject();
		header.put("ErrReason", errReason);
		JSONObject envelope = new JSONObject();
		envelope.put("Code", code);
		envelope.put("Header", header);
		envelope.put("Data", data);
		return envelope;
	}

	/** The answer to a request whose Token names no account. */
	public static JSONObject noToken()
	{
		return fail(1, NO_TOKEN, null);
	}

	/** The account of the request's Token, or null. */
	public Store.Account tokenAccount(Request request)
	{
		return mStore.getAccountByToken(request.get("Token"));
	}

	/** A copy of seed data with "{host}" made this server's address. */
	public Object withHost(Object seedData) throws JSONException
	{
		String text = seedData.toString().replace("{host}", getHostAddress());
		return seedData instanceof JSONArray ? new JSONArray(text) : new JSONObject(text);
	}

	/** Failed QR answer: the app shows Data.Msg, not ErrReason, for these. */
	private static JSONObject qrFail(String reason) throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("Msg", reason);
		data.put("Url", "");
		return fail(1, reason, data);
	}

	public static String now()
	{
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A "yyyy-MM-dd HH:mm:ss" time (as now() gives) in epoch milliseconds. */
	public static long toMillis(String time) throws JSONException
	{
		try
		{
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		}
		catch (ParseException e)
		{
			throw new JSONException("not a time: " + time);
		}
	}

	// ---------------------------------------------------------------------------------------------
	// Routes

	/** Directory: points the app at this server (SvrUrl is host:port without scheme) and the TCP listener. */
	private JSONObject getSchoolServerInfo(Request request) throws JSONException
	{
		if (mStore.getSchool(request.get("OrgCode")) == null)
		{
			return fail(1, "学校代码不存在", null);
		}
		JSONObject data = new JSONObject();
		data.put("SvrUrl", HOST + ":" + getPort());
		data.put("AllortUrl", mTcpHost);
		data.put("AllortPort", mTcpPort);
		return ok(data);
	}

	/** The password check of Login (AccountRoutes' route, which settles a check code first). */
	JSONObject login(Request request) throws JSONException
	{
		Store.Account account = mStore.findAccount(request.get("Orgcode"), request.get("Username"));
		if (account == null || !account.password.equals(request.get("Password")))
		{
			return fail(1, "用户名或密码错误", null);
		}
		mStore.newToken(account);
		return ok(mStore.getPersonData(account));
	}

	/** Known token: renewed (a new token) and the same Person data as Login. */
	private JSONObject checkToken(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return noToken();
		}
		mStore.newToken(account);
		return ok(mStore.getPersonData(account));
	}

	/**
	 * The splash image (seed "loadImages": Type 1 for teachers, 2 for the others, with the Time it
	 * was put up) of the request's Type; Need 1 when it is newer than the app's Date (epoch ms).
	 */
	private JSONObject needLoadImage(Request request) throws JSONException
	{
		JSONObject image = loadImage(request.getLong("Type"));
		JSONObject answer = ok(null);
		answer.put("Need", image != null && image.getLong("TimeMillis") > request.getLong("Date") ? 1 : 0);
		return answer;
	}

	/** GetLoadImage: the splash image for the role of the token's account (UserType 1 is a teacher). */
	private JSONObject getLoadImage(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		JSONObject image = account == null ? null : loadImage(account.person.optInt("UserType") == 1 ? 1 : 2);
		if (image == null)
		{
			return fail(1, "没有启动图片", null);
		}
		request.reply = mStore.getFile(image.getString("Path"));
		return null;
	}

	private JSONObject loadImage(long type) throws JSONException
	{
		JSONArray images = (JSONArray) mStore.getSeed("loadImages");
		for (int i = 0; images != null && i < images.length(); i++)
		{
			JSONObject image = images.getJSONObject(i);
			if (image.getLong("Type") == type)
			{
				image.put("TimeMillis", toMillis(image.getString("Time")));
				return image;
			}
		}
		return null;
	}

	/** Messages of the token's user newer than MsgID, oldest first; [] when none. */
	private JSONObject getMessage(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return noToken();
		}
		// MsgID (the ID of the last message the app holds) decides what is new; BatchNumber is
		// not compared, as the app makes its own batch numbers for what it sends.
		return ok(mStore.getMessages(account.sn, request.getLong("MsgID")));
	}

	/** The token's own Person data (the profile page), the token unchanged. */
	private JSONObject getUserInfo(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return noToken();
		}
		// The profile screens check the old password against this one.
		return ok(mStore.getPersonData(account).put("Password", account.password));
	}

	/**
	 * The newest version with its download url. UpdateType stays as seeded while ClientVer is older
	 * than Code, and is 0 (no new version) otherwise.
	 */
	private JSONObject getVersion(Request request) throws JSONException
	{
		if (tokenAccount(request) == null)
		{
			return noToken();
		}
		JSONObject data = (JSONObject) withHost(mStore.getVersion());
		if (compareVersion(request.get("ClientVer"), data.optString("Code")) >= 0)
		{
			data.put("UpdateType", 0);
		}
		return ok(data);
	}

	/** Compares dotted versions number by number ("5.4.10" > "5.4.9"); a missing part counts as 0. */
	private static int compareVersion(String version, String other)
	{
		String[] parts = version.split("\\.");
		String[] otherParts = other.split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++)
		{
			long part = i < parts.length ? toLong(parts[i]) : 0;
			long otherPart = i < otherParts.length ? toLong(otherParts[i]) : 0;
			if (part != otherPart)
			{
				return part < otherPart ? -1 : 1;
			}
		}
		return 0;
	}

	/** The text as a number, 0 when it is none. */
	static long toLong(String text)
	{
		try
		{
			return Long.parseLong(text.trim());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	/**
	 * The token's account when OrgCode names its school, else null; reason[0] then says why. For
	 * the home requests that send Token and OrgCode.
	 */
	private Store.Account schoolAccount(Request request, String[] reason)
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			reason[0] = NO_TOKEN;
			return null;
		}
		if (!account.orgCode.equals(request.get("OrgCode")))
		{
			reason[0] = "学校代码不正确";
			return null;
		}
		return account;
	}

	/** The school's home card functions as one list. */
	private JSONObject getMyCardFunction(Request request) throws JSONException
	{
		String[] reason = new String[1];
		Store.Account account = schoolAccount(request, reason);
		if (account == null)
		{
			return fail(1, reason[0], null);
		}
		return ok(withHost(mStore.getCardFunctions(account.orgCode)));
	}

	/** The token's school's home card functions by group. */
	private JSONObject getMyCardFunction2(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return noToken();
		}
		return ok(withHost(mStore.getCardFunctionGroups(account.orgCode)));
	}

	/** The school's banners; [] when it has none. */
	private JSONObject getSchoolBanner(Request request) throws JSONException
	{
		String[] reason = new String[1];
		Store.Account account = schoolAccount(request, reason);
		if (account == null)
		{
			return fail(1, reason[0], null);
		}
		return ok(withHost(mStore.getBanners(account.orgCode)));
	}

	/**
	 * Web login by QR code (see getQrLoginContent): the token's user confirms the seeded Qrid,
	 * once. No Url in the answer, so the app shows Msg.
	 */
	private JSONObject qrCode(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return qrFail(NO_TOKEN);
		}
		JSONObject qrLogin = mStore.getQrLogin(request.get("Qrid"));
		if (qrLogin == null)
		{
			return qrFail("二维码无效");
		}
		if (qrLogin.has("SN"))
		{
			return qrFail("二维码已使用");
		}
		mStore.confirmQrLogin(qrLogin, account, now());
		JSONObject data = new JSONObject();
		data.put("Msg", "网页版登录成功");
		data.put("Url", "");
		return ok(data);
	}

	/**
	 * Sign-in by scanning a user's own QR code (QrType 6, QrValue = SN) with app 42: NewSN must be
	 * an account of the scanner's school. ScanDevID (the scanner's OrgCode + "111") is stored as sent.
	 */
	private JSONObject scanUserQRCodeSignIn(Request request) throws JSONException
	{
		Store.Account scanner = tokenAccount(request);
		if (scanner == null)
		{
			return qrFail(NO_TOKEN);
		}
		Store.Account account = mStore.getAccountBySN(request.get("NewSN"));
		if (account == null)
		{
			return qrFail("用户不存在");
		}
		if (!account.orgCode.equals(scanner.orgCode))
		{
			return qrFail("不是本校用户");
		}
		String realName = account.person.optString("RealName");
		JSONObject signIn = new JSONObject();
		signIn.put("SN", account.sn);
		signIn.put("RealName", realName);
		signIn.put("ScannerSN", scanner.sn);
		signIn.put("ScanDevID", request.get("ScanDevID"));
		signIn.put("Time", now());
		mStore.addSignIn(signIn);
		JSONObject data = new JSONObject();
		data.put("Msg", realName + " 签到成功");
		data.put("Url", "");
		return ok(data);
	}

	/** The token's school's service account (SpEntity), IsFollow for this user. */
	private JSONObject getMySchool(Request request) throws JSONException
	{
		Store.Account account = tokenAccount(request);
		if (account == null)
		{
			return noToken();
		}
		JSONObject mySchool = mStore.getMySchool(account);
		if (mySchool == null)
		{
			return fail(1, "本校尚未开通学校服务号", null);
		}
		return ok(withHost(mySchool));
	}
}
