// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.object.Location): this API is
// not served here; TencentSearch answers from a small data file. A latitude/longitude pair.
package com.tencent.lbssearch.object;

public class Location
{
	public float	lat;
	public float	lng;

	public Location lat (float lat)
	{
		this.lat = lat;
		return this;
	}

	public Location lng (float lng)
	{
		this.lng = lng;
		return this;
	}
}
