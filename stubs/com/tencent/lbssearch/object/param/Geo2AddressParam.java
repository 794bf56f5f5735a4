// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.object.param.Geo2AddressParam):
// this API is not served here; TencentSearch answers from a small data file. A reverse-geocoding request: the
// place and whether nearby POIs are wanted.
package com.tencent.lbssearch.object.param;

import com.tencent.lbssearch.object.Location;

public class Geo2AddressParam
{
	private Location	mLocation;
	private boolean		mGetPoi;

	public Geo2AddressParam location (Location location)
	{
		mLocation = location;
		return this;
	}

	public Geo2AddressParam get_poi (boolean getPoi)
	{
		mGetPoi = getPoi;
		return this;
	}

	public Location getLocation ()
	{
		return mLocation;
	}

	public boolean isGetPoi ()
	{
		return mGetPoi;
	}
}
