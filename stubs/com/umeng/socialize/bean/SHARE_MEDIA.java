// Stand-in for the outside SDK (Umeng share, com.umeng.socialize.bean.SHARE_MEDIA): the SDK is not
// served here, and the sharing service is not rebuilt. The platforms the app offers.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA
{
	WEIXIN, WEIXIN_CIRCLE, QQ, QZONE
}
