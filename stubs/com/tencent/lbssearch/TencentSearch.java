// Small replacement of an outside service (Tencent map search, com.tencent.lbssearch.TencentSearch): this
// API is not served here, and its reverse-geocoding web service cannot be had. geo2address answers from
// places.json beside this class: the places within NEAR metres of the asked position, nearest first (none
// when none is near), delivered later on the main thread as a reply would arrive.
package com.tencent.lbssearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.Location;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject.ReverseAddressResult.Poi;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;

public class TencentSearch
{
	/** How far a place may lie from the position, in metres. */
	private static final double	NEAR		= 1000;

	private Context				mContext;
	private Handler				mHandler	= new Handler(Looper.getMainLooper());

	public TencentSearch (Context context)
	{
		mContext = context;
	}

	public void geo2address (Geo2AddressParam param, final HttpResponseListener listener)
	{
		final Location at = param.getLocation();
		final Geo2AddressResultObject answer = new Geo2AddressResultObject();
		answer.result = new Geo2AddressResultObject.ReverseAddressResult();
		answer.result.pois = new ArrayList<Poi>();
		Exception error = null;
		try (InputStream in = TencentSearch.class.getResourceAsStream("places.json"))
		{
			JSONArray places = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			for (int i = 0; param.isGetPoi() && i < places.length(); i++)
			{
				JSONObject place = places.getJSONObject(i);
				Poi poi = new Poi();
				poi.title = place.getString("title");
				poi.address = place.getString("address");
				poi.location = new Location().lat((float) place.getDouble("lat")).lng((float) place.getDouble("lng"));
				if (distance(at, poi.location) <= NEAR)
				{
					answer.result.pois.add(poi);
				}
			}
			answer.result.pois.sort(Comparator.comparingDouble(poi -> distance(at, poi.location)));
		}
		catch (Exception e)
		{
			error = e;
		}
		final Exception failure = error;
		mHandler.post(new Runnable()
		{
			@Override
			public void run ()
			{
				if (failure == null)
				{
					listener.onSuccess(0, answer);
				}
				else
				{
					listener.onFailure(-1, failure.toString(), failure);
				}
			}
		});
	}

	/** Metres between two positions (haversine). */
	private static double distance (Location a, Location b)
	{
		double dLat = Math.toRadians(a.lat - b.lat);
		double dLng = Math.toRadians(a.lng - b.lng);
		double s = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a.lat)) * Math.cos(Math.toRadians(b.lat)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * Math.asin(Math.sqrt(s)) * 6378137;
	}
}
