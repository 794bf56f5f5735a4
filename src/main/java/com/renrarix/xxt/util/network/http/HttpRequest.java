/*
 * Describes one HTTP call: the method code, which host to use, a path, query parameters and the
 * BaseEntity subclass that should parse the reply. The host comes from ShareManager by the
 * host-type code. getFullUrl joins the host, the path and the parameters into the final URL. When
 * head info is on, getFullUrl first writes five client fields into the same parameter map, so they
 * are sent along with the caller's parameters. In clean-URL mode the value of the "url" parameter
 * follows the path and is left out of the query.
 */
package com.renrarix.xxt.util.network.http;

import android.content.Context;
import android.os.Build;

import com.renrarix.xxt.manager.ShareManager;
import com.renrarix.xxt.util.android.AppInfoUtil;
import com.renrarix.xxt.util.android.SystemInfoUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 描述：此类对应HTTP请求
 *
 */
public class HttpRequest
{
    /**
     * These are plain int codes rather than an enum, so setHttpMethod accepts any int; these four
     * are the named values.
     */
    public final static int HTTP_METHOD_GET = 1;
    public final static int HTTP_METHOD_POST = 2;
    public final static int HTTP_METHOD_POST_FORM = 3;
    public final static int HTTP_METHOD_POST_JSON = 4;

    /**
     * 普通请求
     */
    public final static int URL_TYPE_DEFAULT = 0;

    /**
     * SSL请求
     */
    public final static int URL_TYPE_SSL = 1;

    /**
     * DCS请求
     */
    public final static int URL_TYPE_DCS= 2;

    /**
     * 上传服务
     */
    public final static int URL_TYPE_UPLOADSERVICE = 3;

    /**
     * 文件服务器
     */
    public final static int URL_TYPE_MS = 4;

    /**
     * 考勤服务器
     */
    public final static int URL_TYPE_ES = 5;

    /**
     * 考勤静态地址服务器
     */
    public final static int URL_TYPE_CS = 6;

    /**
     * 支付服务器
     */
    public final static int URL_TYPE_PAY = 7;

    /**
     * 启动图
     */
    public final static int URL_TYPE_GETLOADIMAGE = 8;

    /**
     * 拼接地址用
     */
    public final static int URL_TYPE_NULL = 9;

    /**
     * 推送服务
     */
    public final static int URL_TYPE_PUSHSVR = 10;

    public final static int URL_TYPE_HW = 11;

    /**
     * 主界面背景
     */
    public final static int URL_TYPE_MAINPAGEBACKGROUND = 12;

    /**
     * 主界面大图标
     */
    public final static int URL_TYPE_MAINPAGEFUNCTIONPIC = 13;

    /**
     * 功能文件地址
     */
    public final static int URL_TYPE_FUNCTION_PICTURE = 14;

    /**
     * 道闸控制器
     */
    public final static int URL_TYPE_ACCESSCONTROL = 15;

    /**
     * 应用信息
     */
    public final static int URL_TYPE_APP_INFO = 16;

    /**
     * 二维码扫码
     */
    public final static int URL_TYPE_QR_CODE = 17;

    /**
     * 一卡通
     */
    public final static int URL_TYPE_CARD = 18;


	/**
	 * The defaults are GET against the URL_TYPE_DEFAULT host, an empty path, an empty mutable
	 * parameter map, head info on and clean-URL mode off. The fields are protected, so subclasses
	 * can preset them.
	 */
	protected int mHttpMethod = HTTP_METHOD_GET;
	protected int mHostAddressType = URL_TYPE_DEFAULT;
    protected String mUrl = "";
    protected Map<String, String> mParams = new HashMap<String, String>();
    protected Class<? extends BaseEntity> mBaseEntityClass;
    protected boolean mNeedHeadInfo = true;
    protected boolean mIsCleanUrl = false;


    /**
     * 获取HTTP提交方式
     * @return int
     */
	public int getHttpMethod()
    {
        return mHttpMethod;
    }

    /**
     * 设置HTTP提交方式
     * @param httpMethod HTTP提交方式
     */
    public void setHttpMethod(int httpMethod)
	{
		this.mHttpMethod = httpMethod;
	}

    /**
     * 获取主机地址类型
     * @return int
     */
	public int getHostAddressType()
    {
        return mHostAddressType;
    }

    /**
     * 设置主机地址类型
     * @param hostAddress  主机地址类型
     */
    public void setHostAddressType(int hostAddress)
    {
        this.mHostAddressType = hostAddress;
    }

    /**
     * 获取主机地址
     * @param context 上下文环境
     * @return String 主机地址
     */
	public String getHostAddress(Context context)
    {
        // The host is looked up anew on every call rather than cached in this object.
        return ShareManager.getHttpHostAddress(context, mHostAddressType);
    }

    /**
     * 获取地址
     * @return URL地址
     */
	public String getUrl()
    {
        return mUrl;
    }

    /**
     * 设置地址
     * @param url 地址
     */
    public void setUrl(String url)
	{
		this.mUrl = url;
	}

    /**
     * 获取参数
     * @return Map<String,String>对象
     */
	public Map<String, String> getParams()
    {
        // This returns the live map, not a copy, so entries a caller puts here end up in the URL.
        return mParams;
    }

    /**
     * 设置参数
     * @param params 参数
     */
    public void setParams(Map<String, String> params)
	{
		// The given map is kept by reference, and getFullUrl later adds head-info entries to it.
		this.mParams = params;
	}

    /**
     * 获取实体类对象
     * @return Class<? extends BaseEntity>对象
     */
	public Class<? extends BaseEntity> getBaseEntityClass()
    {
        return mBaseEntityClass;
    }

    /**
     * 设置实体
     * @param baseEntityClass 实体
     */
    public void setBaseEntityClass(Class<? extends BaseEntity> baseEntityClass)
	{
		this.mBaseEntityClass = baseEntityClass;
	}

    /**
     * 是否需要上传客户端头部信息
     * @return boolean
     */
	public boolean isNeedHeadInfo()
    {
        return mNeedHeadInfo;
    }

    /**
     * 是否需要客户端头部信息
     * @param needHeadInfo 参数
     */
    public void setNeedHeadInfo(boolean needHeadInfo)
	{
		this.mNeedHeadInfo = needHeadInfo;
	}

    /**
     * 地址是否由参数"url"拼接
     */
	public boolean isCleanUrl()
    {
        return mIsCleanUrl;
    }

    /**
     * 获取URL地址
     * @param context 上下文环境
     * @return String
     */
	public String getFullUrl(Context context) throws UnsupportedEncodingException
	{
		// The path is appended directly after the host, so any separating slash must already be on
		// one of them.
		String fullUrl = getHostAddress(context) + getUrl();
		
		// Head-info fields go into the request's own map, so they remain in getParams() after this
		// call. Calling again only overwrites the same five keys.
		Map<String, String> params = getParams();
		if (isNeedHeadInfo())
		{
			params.put("OS", "2"); //系统类型
			params.put("ClientVer", AppInfoUtil.getVersionName(context)); //客户端版本
			params.put("DevID", SystemInfoUtil.getDeviceId(context)); //设备ID
			params.put("DevVer", Build.VERSION.RELEASE); //系统版本
			params.put("DevType", Build.MODEL); //设备类型与版本
		}


        if (params != null && params.size() > 0)
		{
			Set<String> set = params.keySet();

            if (isCleanUrl())
            {
                // In clean mode, the "url" value and a "?" come after the path. The endsWith check
                // puts "&" before every pair except the first. For example, "url"="list.do" with
                // a=1 ends in "list.do?a=1".
                fullUrl += params.get("url") + "?";
                for (Iterator<String> iterator = set.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    if (!key.equals("url"))
                    {
                        if (!fullUrl.endsWith("?"))
                        {
                            fullUrl += "&";
                        }
                        fullUrl += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
                    }
                }
            }
            else
            {
                fullUrl += "?";
                for (Iterator<String> iterator = set.iterator(); iterator.hasNext();)
                {
                    String key = iterator.next();
                    fullUrl += key + "=" + URLEncoder.encode(params.get(key), "UTF-8");
                    if (iterator.hasNext())
                    {
                        fullUrl += "&";
                    }
                }
            }
		}
		// With head info off and an empty map, host plus path is returned with no "?".
		return fullUrl;
	}
}
