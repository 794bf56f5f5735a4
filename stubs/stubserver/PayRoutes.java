package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Online payment (在线缴费, Pay.svc): the bills of the seed's "pay" section (PayState 0 unpaid,
 * 1 paid, 3 refunded; the app lists 0 and 4 as due), per payer SN (a parent pays the child's
 * bills, StudentSN). GetAlipayConfig hands out the seed's Alipay settings with the private key of
 * a key pair made at start, which the app signs its order with. No Alipay runs here to tell the
 * school of a payment (notify_urlM), so nothing here marks a bill paid: GetPayState answers the
 * state as stored.
 */
public class PayRoutes
{

	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mBills;
	private final JSONArray		mConfig;
	private final PrivateKey	mPrivateKey;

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
			mPrivateKey = generator.generateKeyPair().getPrivate();
		}
		catch (GeneralSecurityException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetPayList", this::getPayList);
		mServer.addRoute("GetAlipayConfig", this::getAlipayConfig);
		mServer.addRoute("GetPayState", this::getPayState);
	}

	/** Whose bills an account pays: a parent's child, else the account itself. */
	private static String payer(Store.Account account)
	{
		return account.seed.optString("StudentSN", account.sn);
	}

	/** The payer's bill of this OrderId, or null. */
	private synchronized JSONObject bill(String payer, String orderId) throws JSONException
	{
		for (int i = 0; i < mBills.length(); i++)
		{
			JSONObject bill = mBills.getJSONObject(i);
			if (bill.getString("OrderId").equals(orderId) && bill.getString("SN").equals(payer))
			{
				return bill;
			}
		}
		return null;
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
			return StubServer.noToken();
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
			return StubServer.noToken();
		}
		JSONArray config = (JSONArray) mServer.withHost(mConfig);
		JSONObject key = new JSONObject();
		key.put("KeyText", "PrivateKeyM");
		key.put("KeyValue", Base64.getEncoder().encodeToString(mPrivateKey.getEncoded()));
		config.put(key);
		return StubServer.ok(config);
	}

	/** The stored PayState of the payer's bill whose OrderId is Code. */
	private synchronized JSONObject getPayState(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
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
