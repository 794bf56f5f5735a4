// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.media.UMWeb): the SDK is not served
// here, and the sharing service is not rebuilt. A link to share with its title, description and
// thumbnail.
package com.umeng.socialize.media;

public class UMWeb
{
	private String	mUrl;
	private String	mTitle;
	private String	mDescription;
	private UMImage	mThumb;

	public UMWeb (String url)
	{
		mUrl = url;
	}

	public void setTitle (String title)
	{
		mTitle = title;
	}

	public void setDescription (String description)
	{
		mDescription = description;
	}

	public void setThumb (UMImage thumb)
	{
		mThumb = thumb;
	}
}
