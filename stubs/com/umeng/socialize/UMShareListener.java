// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.UMShareListener): the SDK is not served
// here, and the sharing service is not rebuilt.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

public interface UMShareListener
{
	void onStart (SHARE_MEDIA share_media);

	void onResult (SHARE_MEDIA share_media);

	void onError (SHARE_MEDIA share_media, Throwable throwable);

	void onCancel (SHARE_MEDIA share_media);
}
