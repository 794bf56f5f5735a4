package com.renrarix.xxt.constants;

/**
 * 
 * （应用常量）
 */
public class Constants
{
	/** 中心服务器地址（本机，可用系统属性 xxt.host.address 改写，须以"/"结尾） */
	public static final String HOST_ADDRESS = System.getProperty("xxt.host.address", "http://127.0.0.1:8090/");
	
	/** 帮助页面地址（可在后面追加版本号） */
	public static final String HELP_URL = HOST_ADDRESS + "Help.html?Version=";
	
	/** 注册页面地址 */
	public static final String HELP_REGISTER = HOST_ADDRESS + "Register.html";
	
	/** 二维码内容前缀（后接 QrType=..&QrValue=..） */
	public static final String QR_CODE_URL = HOST_ADDRESS + "QrCode.html?";
	
	/** 安装包默认下载地址 */
	public static final String APP_DOWNLOAD_URL = HOST_ADDRESS + "DownloadApp/app-release.apk";
	
	/** 桌面快捷方式启动动作（跳转我的学校） */
	public static final String APP_SKIP_MY_SCHOOL = "com.renrarix.xxt.APP_SKIP_MY_SCHOOL";
	
	/** 网易云信音视频 AppKey（占位） */
	public static final String NRTC_APP_KEY = "nrtc_app_key_placeholder";
}
