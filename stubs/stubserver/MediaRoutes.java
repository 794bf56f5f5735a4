package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads and downloads of media, shared by every area: the photo uploads (UpdateClassSpacePhoto,
 * UploadAttach), the avatar upload (UpdateUserLogo) and MS.svc/GetImage, SSL.svc/GetAudio and
 * SSL.svc/GetVideo serving the bytes back with a Content-Length. An upload's
 * body is the raw file; its answer gives the new id as TagID and AttachId. The token is the path
 * segment after the route's name.
 */
public class MediaRoutes
{
	private final StubServer	mServer;
	private final Store			mStore;

	public MediaRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
	}

	public void register()
	{
		mServer.addRoute("UpdateClassSpacePhoto", this::upload);
		mServer.addRoute("UploadAttach", this::upload);
		mServer.addRoute("UpdateUserLogo", this::updateUserLogo);
		mServer.addRoute("GetImage", this::download);
		mServer.addRoute("GetAudio", this::download);
		mServer.addRoute("GetVideo", this::download);
	}

	/** The path segment after the route's name: UploadAttach/{token}/... */
	private static String pathToken(StubServer.Request request, String route)
	{
		String[] segments = request.path.split("/");
		for (int i = 0; i < segments.length - 1; i++)
		{
			if (segments[i].equalsIgnoreCase(route))
			{
				return segments[i + 1];
			}
		}
		return "";
	}

	private JSONObject upload(StubServer.Request request) throws JSONException
	{
		String route = request.path.toLowerCase().contains("uploadattach") ? "UploadAttach" : "UpdateClassSpacePhoto";
		if (mStore.getAccountByToken(pathToken(request, route)) == null)
		{
			return StubServer.noToken();
		}
		if (request.body == null || request.body.length == 0)
		{
			return StubServer.fail(1, "文件为空", null);
		}
		String id = mStore.addMedia(request.body, "image/png");
		JSONObject data = new JSONObject();
		data.put("TagID", id);
		data.put("AttachId", Long.parseLong(id));
		return StubServer.ok(data);
	}

	/** UpdateUserLogo/{token}/{x}/{SN}/jpg: the token's own avatar, served as GetImage Type 2 of its SN. */
	private JSONObject updateUserLogo(StubServer.Request request) throws JSONException
	{
		Store.Account account = mStore.getAccountByToken(pathToken(request, "UpdateUserLogo"));
		if (account == null)
		{
			return StubServer.noToken();
		}
		if (request.body == null || request.body.length == 0)
		{
			return StubServer.fail(1, "文件为空", null);
		}
		mStore.putMedia(account.sn, request.body, "image/jpeg");
		return StubServer.ok(null);
	}

	/**
	 * The bytes stored under TagID (or AttachID); an unknown id answers no bytes (Content-Length 0),
	 * which the app's downloads take as a failure.
	 */
	private JSONObject download(StubServer.Request request)
	{
		String id = request.get("TagID").isEmpty() ? request.get("AttachID") : request.get("TagID");
		Store.StoredFile file = mStore.getMedia(id);
		if (file == null)
		{
			file = new Store.StoredFile();
			file.contentType = "application/octet-stream";
			file.bytes = new byte[0];
		}
		request.reply = file;
		return null;
	}
}
