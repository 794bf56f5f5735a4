// Stand-in for the outside SDK (Tencent map search, com.tencent.lbssearch.object.result.Geo2AddressResultObject):
// this API is not served here; TencentSearch answers from a small data file. A reverse-geocoding reply with its
// nearby places.
package com.tencent.lbssearch.object.result;

import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.object.Location;

import java.util.List;

public class Geo2AddressResultObject extends BaseObject
{
	public ReverseAddressResult	result;

	public static class ReverseAddressResult
	{
		public List<Poi>	pois;

		public static class Poi
		{
			public String	title;
			public String	address;
			public Location	location;
		}
	}
}
