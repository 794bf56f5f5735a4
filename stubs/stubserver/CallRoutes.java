package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * Voice and video calls: StartVoiceCall and StartVideoCall open a channel (the caller's SN and the
 * call's BatchNumber) for the caller and the receiver, and send the receiver the call invite as a
 * push ("channel,BatchNumber,token,caller's name", MsgType 9 voice or 10 video); SubmitCallTalkTime
 * stores each side's talk time with its call. The push service itself is not rebuilt: the pushes
 * the server sends wait in the "calls" seed section's Pushes ({SN, Payload}), from where the Getui
 * stand-in hands them to the app (tests do so); Calls holds the calls with their TalkTimes.
 */
public class CallRoutes
{
	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONArray		mCalls;

	public CallRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		mCalls = section(mStore).optJSONArray("Calls");
	}

	public void register()
	{
		mServer.addRoute("StartVoiceCall", request -> startCall(request, 9));
		mServer.addRoute("StartVideoCall", request -> startCall(request, 10));
		mServer.addRoute("SubmitCallTalkTime", this::submitCallTalkTime);
	}

	/** The "calls" seed section, which holds the Calls and Pushes arrays. */
	private static JSONObject section(Store store)
	{
		return (JSONObject) store.getSeed("calls");
	}

	/**
	 * Queues a push to sn as the push service gets it: {"Type":1,"Data":{"SN","MsgType","Content"}}.
	 * Call invites and the call screens' signals ("channel#n", sent with SubmitSMS) go this way.
	 */
	public static void push(Store store, String sn, int msgType, String content) throws JSONException
	{
		JSONObject data = new JSONObject();
		data.put("SN", sn);
		data.put("MsgType", msgType);
		data.put("Content", content);
		JSONObject payload = new JSONObject();
		payload.put("Type", 1);
		payload.put("Data", data);
		JSONObject push = new JSONObject();
		push.put("SN", sn);
		push.put("Payload", payload.toString());
		synchronized (store)
		{
			section(store).getJSONArray("Pushes").put(push);
		}
	}

	/** RecObject must be an account; the answer gives the channel's BatchNumber and the caller's NeteaseToken. */
	private JSONObject startCall(StubServer.Request request, int msgType) throws JSONException
	{
		Store.Account caller = mServer.tokenAccount(request);
		if (caller == null)
		{
			return StubServer.noToken();
		}
		Store.Account receiver = mStore.getAccountBySN(request.get("RecObject"));
		if (receiver == null || receiver == caller)
		{
			return StubServer.fail(1, "对方不存在", null);
		}
		String batchNumber = request.get("BatchNumber");
		JSONObject call = new JSONObject();
		call.put("Channel", caller.sn + batchNumber);
		call.put("MsgType", msgType);
		call.put("CallerSN", caller.sn);
		call.put("ReceiverSN", receiver.sn);
		call.put("StartTime", StubServer.now());
		call.put("TalkTimes", new JSONArray());
		synchronized (mStore)
		{
			mCalls.put(call);
		}
		String receiverToken = UUID.randomUUID().toString().replace("-", "");
		push(mStore, receiver.sn, msgType, caller.sn + batchNumber + "," + batchNumber + "," + receiverToken + "," + request.get("SenderName"));

		JSONObject data = new JSONObject();
		data.put("BatchNumber", batchNumber);
		data.put("NeteaseToken", UUID.randomUUID().toString().replace("-", ""));
		return StubServer.ok(data);
	}

	/** RoomNum is the channel; the token's user must be one of its two sides. */
	private JSONObject submitCallTalkTime(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		synchronized (mStore)
		{
			for (int i = 0; i < mCalls.length(); i++)
			{
				JSONObject call = mCalls.getJSONObject(i);
				if (call.getString("Channel").equals(request.get("RoomNum"))
						&& (account.sn.equals(call.getString("CallerSN")) || account.sn.equals(call.getString("ReceiverSN"))))
				{
					JSONObject talkTime = new JSONObject();
					talkTime.put("SN", account.sn);
					talkTime.put("MsgType", request.getLong("MsgType"));
					talkTime.put("TalkTime", request.getLong("TalkTime"));
					call.getJSONArray("TalkTimes").put(talkTime);
					return StubServer.ok(null);
				}
			}
		}
		return StubServer.fail(1, "通话不存在", null);
	}
}
