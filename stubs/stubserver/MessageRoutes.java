package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

/**
 * Personal messages: SubmitSMS (text, and the call signals "channel#n" of the call screens),
 * SubmitMediaSMS2 (photo, voice, video: the file as Base64 in the form's file field) and
 * DeleteUserMessage. A message is stored once for each receiver in recObject ("sn1,sn2", where a
 * class's or department's SN stands for its members), with the sender's batch number as
 * ClientBatchNumber; the receiver's GetMessage hands it over. The "conversations" seed section
 * holds messages stored at start (a parent's message to the teacher).
 */
public class MessageRoutes
{
	private final StubServer	mServer;
	private final Store			mStore;

	public MessageRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONArray messages = ((JSONObject) mStore.getSeed("conversations")).optJSONArray("messages");
		try
		{
			for (int i = 0; messages != null && i < messages.length(); i++)
			{
				mStore.addMessage(new JSONObject(messages.getJSONObject(i).toString()));
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("SubmitSMS", this::submitSms);
		mServer.addRoute("SubmitMediaSMS2", this::submitMediaSms);
		mServer.addRoute("DeleteUserMessage", this::deleteUserMessage);
	}

	/**
	 * The accounts of recObject; a group's SN (a class or a department of the address book) stands
	 * for its members but the sender. Null when an SN is none of these (reason[0] says which).
	 */
	private List<Store.Account> receivers(Store.Account sender, String recObject, String[] reason) throws JSONException
	{
		List<Store.Account> receivers = new ArrayList<Store.Account>();
		for (String sn : recObject.split(","))
		{
			Store.Account receiver = mStore.getAccountBySN(sn.trim());
			List<Store.Account> members = receiver != null ? Arrays.asList(receiver) : groupMembers(sn.trim());
			if (members.isEmpty())
			{
				reason[0] = "接收人不存在: " + sn;
				return null;
			}
			for (Store.Account member : members)
			{
				if ((member == receiver || member != sender) && !receivers.contains(member))
				{
					receivers.add(member);
				}
			}
		}
		if (receivers.isEmpty())
		{
			reason[0] = "没有接收人";
			return null;
		}
		return receivers;
	}

	/** A class's students and their parents, or a department's teachers; none for another SN. */
	private List<Store.Account> groupMembers(String sn) throws JSONException
	{
		List<String> sns = new ArrayList<String>();
		JSONArray classes = mStore.getClasses();
		for (int i = 0; i < classes.length(); i++)
		{
			if (sn.equals(classes.getJSONObject(i).optString("ClassSN")))
			{
				JSONArray students = classes.getJSONObject(i).getJSONArray("Students");
				for (int j = 0; j < students.length(); j++)
				{
					sns.add(students.getString(j));
					for (Store.Account account : mStore.getAccounts())
					{
						if (students.getString(j).equals(account.seed.optString("StudentSN")))
						{
							sns.add(account.sn);
						}
					}
				}
			}
		}
		JSONObject addressBook = (JSONObject) mStore.getSeed("addressbook");
		JSONArray departments = addressBook == null ? null : addressBook.optJSONArray("departments");
		for (int i = 0; departments != null && i < departments.length(); i++)
		{
			if (sn.equals(departments.getJSONObject(i).optString("SN")))
			{
				JSONArray teachers = departments.getJSONObject(i).getJSONArray("Teachers");
				for (int j = 0; j < teachers.length(); j++)
				{
					sns.add(teachers.getString(j));
				}
			}
		}
		List<Store.Account> members = new ArrayList<Store.Account>();
		for (String memberSN : sns)
		{
			if (mStore.getAccountBySN(memberSN) != null)
			{
				members.add(mStore.getAccountBySN(memberSN));
			}
		}
		return members;
	}

	/**
	 * Stores the message for each receiver and answers its BatchNumber, TCount (receivers) and
	 * FCount 0. Call signals (MsgType 9 and 10) also go to the receiver as a push (CallRoutes).
	 */
	private JSONObject send(Store.Account sender, List<Store.Account> receivers, int msgType, String content, String tagID, long attachId,
			long clientBatchNumber) throws JSONException
	{
		long batchNumber = 0;
		for (Store.Account receiver : receivers)
		{
			JSONObject message = new JSONObject();
			message.put("SendTime", StubServer.now());
			message.put("MsgType", msgType);
			message.put("SmsContent", content);
			message.put("SenderSN", sender.sn);
			message.put("SenderName", sender.person.optString("RealName"));
			message.put("ReceiverSN", receiver.sn);
			message.put("ReceiverName", receiver.person.optString("RealName"));
			message.put("ReceiverState", 0);
			message.put("ClientBatchNumber", clientBatchNumber);
			batchNumber = mStore.addMessage(message).getLong("BatchNumber");
			if (msgType == 9 || msgType == 10)
			{
				CallRoutes.push(mStore, receiver.sn, msgType, content);
			}
		}
		JSONObject data = new JSONObject();
		data.put("TagID", tagID);
		data.put("AttachId", attachId);
		data.put("BatchNumber", batchNumber);
		data.put("TCount", String.valueOf(receivers.size()));
		data.put("FCount", "0");
		return StubServer.ok(data);
	}

	/** Form fields token, recObject, content, msgType, batchNumber (the sender's own). */
	private JSONObject submitSms(StubServer.Request request) throws JSONException
	{
		Store.Account sender = mStore.getAccountByToken(request.get("token"));
		if (sender == null)
		{
			return StubServer.noToken();
		}
		String[] reason = new String[1];
		List<Store.Account> receivers = receivers(sender, request.get("recObject"), reason);
		if (receivers == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		String content = request.get("content");
		if (content.trim().isEmpty())
		{
			return StubServer.fail(1, "内容不能为空", null);
		}
		return send(sender, receivers, (int) request.getLong("msgType"), content, "", 0, request.getLong("batchNumber"));
	}

	/**
	 * Form fields as SubmitSMS, with type (file suffix), tagID (a voice message's seconds) and
	 * file (Base64). The file is stored as media; the message's content (and the answer's TagID)
	 * is its id, for voice "seconds,id".
	 */
	private JSONObject submitMediaSms(StubServer.Request request) throws JSONException
	{
		Store.Account sender = mStore.getAccountByToken(request.get("token"));
		if (sender == null)
		{
			return StubServer.noToken();
		}
		String[] reason = new String[1];
		List<Store.Account> receivers = receivers(sender, request.get("recObject"), reason);
		if (receivers == null)
		{
			return StubServer.fail(1, reason[0], null);
		}
		byte[] file = Base64.getDecoder().decode(request.get("file"));
		if (file.length == 0)
		{
			return StubServer.fail(1, "文件为空", null);
		}
		int msgType = (int) request.getLong("msgType");
		String contentType = msgType == 4 ? "audio/mpeg" : msgType == 5 ? "video/mp4" : "image/jpeg";
		String id = mStore.addMedia(file, contentType);
		String content = msgType == 4 ? request.getLong("tagID") + "," + id : id;
		return send(sender, receivers, msgType, content, content, Long.parseLong(id), request.getLong("batchNumber"));
	}

	/**
	 * Deletes, for the token's user, the message between it and SN with this BatchNumber (the
	 * server's or the sender's own), or all of them when BatchNumber is 0; the other side keeps them.
	 */
	private JSONObject deleteUserMessage(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		long batchNumber = request.getLong("BatchNumber");
		if (mStore.deleteMessages(account.sn, request.get("SN"), batchNumber) == 0 && batchNumber != 0)
		{
			return StubServer.fail(1, "消息不存在", null);
		}
		return StubServer.ok(null);
	}
}
