package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Online payment (在线缴费, Pay.svc): the bills of the seed's "pay" section (PayState 0 unpaid,
 * 1 paid, 3 refunded; the app lists 0 and 4 as due), per payer SN (a parent pays the child's
 * bills, StudentSN). GetAlipayConfig hands out the seed's Alipay settings with the private key of
 * a key pair made at start, which the app signs its order with. AlipayNotify is where Alipay tells
 * the school a bill is paid (the config's notify_urlM): it takes the signed order as the body,
 * checks the signature with the pair's public key and the amount, and marks the bill paid.
 * GetPayState answers the bill's stored state.
 */
public class PayRoutes
{
	private static final String	TOKEN_ERROR	= "登录已失效，请重新登录";

	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mBills;
	private final JSONArray		mConfig;
	private final KeyPair		mKeyPair;

	public PayRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("pay");
		mBills = seed.optJSONArray("bills") == null ? new JSONArray() : seed.optJSONArray("bills");
		mConfig = seed.optJSONArray("alipay") == null ? new JSONArray() : seed.optJSONArray("alipay");
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			mKeyPair = generator.generateKeyPair();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetUnpayCount", this::getUnpayCount);
		mServer.addRoute("GetPayList", this::getPayList);
		mServer.addRoute("GetAlipayConfig", this::getAlipayConfig);
		mServer.addRoute("AlipayNotify", this::alipayNotify);
		mServer.addRoute("GetPayState", this::getPayState);
	}

	/** Whose bills an account pays: a parent's child, else the account itself. */
	private static String payer(Store.Account account)
	{
		return account.seed.optString("StudentSN", account.sn);
	}

	private static boolean isDue(JSONObject bill)
	{
		return bill.optInt("PayState") == 0 || bill.optInt("PayState") == 4;
	}

	/** The payer's bill of this OrderId, or null. */
	private synchronized JSONObject bill(String payer, String orderId) throws JSONException
	{
		for (int i = 0; i < mBills.length(); i++)
		{
			JSONObject bill = mBills.getJSONObject(i);
			if (bill.getString("OrderId").equals(orderId) && (payer == null || bill.getString("SN").equals(payer)))
			{
				return bill;
			}
		}
		return null;
	}

	/** How many of the payer's bills are due. */
	private synchronized JSONObject getUnpayCount(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.fail(1, TOKEN_ERROR, null);
		}
		int count = 0;
		for (int i = 0; i < mBills.length(); i++)
		{
			JSONObject bill = mBills.getJSONObject(i);
			count += bill.getString("SN").equals(payer(account)) && isDue(bill) ? 1 : 0;
		}
		JSONObject data = new JSONObject();
		data.put("UnpayCount", count);
		return StubServer.ok(data);
	}

	/**
	 * The payer's bills whose PayState is one of Type ("0,4" due, "1,2,3" done), newest first:
	 * PageSize of them with an ID below MaxId (-1 = from the newest).
	 */
	private synchronized JSONObject getPayList(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.fail(1, TOKEN_ERROR, null);
		}
		String types = "," + request.get("Type").replace(" ", "") + ",";
		long maxId = request.getLong("MaxId");
		List<JSONObject> bills = new ArrayList<JSONObject>();
		for (int i = 0; i < mBills.length(); i++)
		{
			JSONObject bill = mBills.getJSONObject(i);
			if (bill.getString("SN").equals(payer(account)) && types.contains("," + bill.getInt("PayState") + ",")
					&& (maxId <= 0 || bill.getLong("ID") < maxId))
			{
				bills.add(bill);
			}
		}
		bills.sort((a, b) -> Long.compare(b.optLong("ID"), a.optLong("ID")));
		JSONArray page = new JSONArray();
		for (int i = 0; i < bills.size() && i < request.getLong("PageSize"); i++)
		{
			page.put(bills.get(i));
		}
		return StubServer.ok(page);
	}

	/** The Alipay settings as KeyText/KeyValue pairs, with the private key to sign orders. */
	private JSONObject getAlipayConfig(StubServer.Request request) throws JSONException
	{
		if (mServer.tokenAccount(request) == null)
		{
			return StubServer.fail(1, TOKEN_ERROR, null);
		}
		JSONArray config = (JSONArray) mServer.withHost(mConfig);
		JSONObject key = new JSONObject();
		key.put("KeyText", "PrivateKeyM");
		key.put("KeyValue", Base64.getEncoder().encodeToString(mKeyPair.getPrivate().getEncoded()));
		config.put(key);
		return StubServer.ok(config);
	}

	/** The value of key="value" in an order, "" when absent. */
	private static String orderValue(String order, String key)
	{
		String start = key + "=\"";
		int at = ("&" + order).indexOf("&" + start);
		if (at < 0)
		{
			return "";
		}
		at += start.length();
		return order.substring(at, order.indexOf('"', at));
	}

	/**
	 * Alipay's notice that the signed order in the body was paid: the signature over the text
	 * before "&sign=" must be the key pair's, and total_fee the bill's amount. A bill is paid once.
	 */
	private synchronized JSONObject alipayNotify(StubServer.Request request) throws JSONException, GeneralSecurityException
	{
		String order = new String(request.body, StandardCharsets.UTF_8);
		int signAt = order.indexOf("&sign=\"");
		if (signAt < 0)
		{
			return StubServer.fail(1, "订单未签名", null);
		}
		Signature signature = Signature.getInstance("SHA1WithRSA");
		signature.initVerify(mKeyPair.getPublic());
		signature.update(order.substring(0, signAt).getBytes(StandardCharsets.UTF_8));
		if (!signature.verify(Base64.getDecoder().decode(URLDecoder.decode(orderValue(order, "sign"), StandardCharsets.UTF_8))))
		{
			return StubServer.fail(1, "订单签名错误", null);
		}
		JSONObject bill = bill(null, orderValue(order, "out_trade_no"));
		if (bill == null)
		{
			return StubServer.fail(1, "订单不存在", null);
		}
		if (!bill.getString("PayAmount").equals(orderValue(order, "total_fee")))
		{
			return StubServer.fail(1, "支付金额不符", null);
		}
		if (!isDue(bill))
		{
			return StubServer.fail(1, "该账单已支付", null);
		}
		bill.put("PayState", 1);
		return StubServer.ok(null);
	}

	/** The stored PayState of the payer's bill whose OrderId is Code. */
	private synchronized JSONObject getPayState(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.fail(1, TOKEN_ERROR, null);
		}
		JSONObject bill = bill(payer(account), request.get("Code"));
		if (bill == null)
		{
			return StubServer.fail(1, "订单不存在", null);
		}
		JSONObject data = new JSONObject();
		data.put("PayState", bill.getInt("PayState"));
		return StubServer.ok(data);
	}
}
