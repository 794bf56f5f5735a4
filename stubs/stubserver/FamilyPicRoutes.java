package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;

/**
 * Family pictures (成员风采, APP.svc): each account's photos {OrderId, TagId, Name, Memo} from the
 * seed's "familypic" section ("photos" by SN; a photo's Base64 "Image" is served by MS.svc/GetImage
 * under its TagId). New pictures come up through UploadAttach (MediaRoutes) and SubmitFamilyPhotos
 * then stores the whole list as sent.
 */
public class FamilyPicRoutes
{

	private final StubServer	mServer;
	private final Store			mStore;
	private final JSONObject	mPhotos;

	public FamilyPicRoutes(StubServer server)
	{
		mServer = server;
		mStore = server.getStore();
		JSONObject seed = (JSONObject) mStore.getSeed("familypic");
		mPhotos = seed.optJSONObject("photos") == null ? new JSONObject() : seed.optJSONObject("photos");
		try
		{
			Iterator<String> sns = mPhotos.keys();
			while (sns.hasNext())
			{
				JSONArray photos = mPhotos.getJSONArray(sns.next());
				for (int i = 0; i < photos.length(); i++)
				{
					JSONObject photo = photos.getJSONObject(i);
					mStore.putMedia(photo.getString("TagId"), Base64.getDecoder().decode((String) photo.remove("Image")), "image/png");
				}
			}
		}
		catch (JSONException e)
		{
			throw new IllegalStateException(e);
		}
	}

	public void register()
	{
		mServer.addRoute("GetFamilyPhotos", this::getFamilyPhotos);
		mServer.addRoute("SubmitFamilyPhotos", this::submitFamilyPhotos);
	}

	/** The token's photos in their order; [] when none. */
	private synchronized JSONObject getFamilyPhotos(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray photos = mPhotos.optJSONArray(account.sn) == null ? new JSONArray() : mPhotos.getJSONArray(account.sn);
		return StubServer.ok(photos);
	}

	/**
	 * familyPhotos (a JSON array) becomes the token's photos, sorted by OrderId: each needs a
	 * Name and a TagId that was uploaded.
	 */
	private synchronized JSONObject submitFamilyPhotos(StubServer.Request request) throws JSONException
	{
		Store.Account account = mServer.tokenAccount(request);
		if (account == null)
		{
			return StubServer.noToken();
		}
		JSONArray sent = new JSONArray(request.get("familyPhotos"));
		JSONObject[] photos = new JSONObject[sent.length()];
		for (int i = 0; i < sent.length(); i++)
		{
			photos[i] = sent.getJSONObject(i);
			if (photos[i].optString("Name").trim().isEmpty())
			{
				return StubServer.fail(1, "请输入照片名称", null);
			}
			if (mStore.getMedia(photos[i].optString("TagId")) == null)
			{
				return StubServer.fail(1, "照片不存在", null);
			}
		}
		Arrays.sort(photos, (a, b) -> Integer.compare(a.optInt("OrderId"), b.optInt("OrderId")));
		mPhotos.put(account.sn, new JSONArray(Arrays.asList(photos)));
		return StubServer.ok(null);
	}
}
