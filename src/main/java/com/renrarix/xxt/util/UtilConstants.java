/*
 * Shared settings for the utility module: thumbnail size limits of 150, storage locations for
 * images, audio, video and downloads, and HTTP connect and read timeouts of 30 * 1000 = 30000
 * milliseconds. Every path begins with a slash, and APK_DOWNLOAD_FILE_DIR names a file ending in
 * .apk rather than a directory.
 */
package com.renrarix.xxt.util;

/**
 * 
 * （工具类模块常量）
 */
public class UtilConstants
{
	/** 图片缩略图最大宽度 */
	public static final float THUBNAILIMAGE_MAX_WIDTH = 150.0F;
	
	/** 图片缩略图最大高度 */
	public static final float THUBNAILIMAGE_MAX_HEIGHT = 150.0F;
	
	/** 图片存储目录 */
	public static final String IMAGE_FILE_DIR = "/renrarix/xxt/images/";
	
	/** 图片下载文件存储目录 */
	public static final String IMAGE_DOWNLOAD_FILE_DIR = "/renrarix/xxt/images/download/";
	
	/** 相机图片存储目录 */
	public static final String CAMERA_PHOTO_FILE_DIR = "/renrarix/xxt/images/camera/";
	
	/** 语音存储目录 */
	public static final String AUDIO_FILE_DIR = "/renrarix/xxt/audio/";
	
	/** 语音下载文件存储目录 */
	public static final String AUDIO_DOWNLOAD_FILE_DIR = "/renrarix/xxt/audio/download/";
	
	/** 语音录音存储目录 */
	public static final String RECORD_FILE_DIR = "/renrarix/xxt/audio/record/";
	
	/** 视频存储目录 */
	public static final String VIDEO_FILE_DIR = "/renrarix/xxt/videos/";
	
	/** 视频下载文件存储目录 */
	public static final String VIDEO_DOWNLOAD_FILE_DIR = "/renrarix/xxt/videos/download/";
	
	/** 视频录像存储目录 */
	public static final String RECORD_VIDEO_FILE_DIR = "/renrarix/xxt/videos/record/";
	
	/** 安装包下载文件路径 */
	public static final String APK_DOWNLOAD_FILE_DIR = "/renrarix/xxt/apk/download/app-release.apk";
	
	/** 网络IO连接超时（单位：毫秒） */
	public static final int HTTP_CONNECT_TIMEOUT_INTERVAL = 30 * 1000;
	
	/** 网络IO读取超时（单位：毫秒） */
	public static final int HTTP_READ_TIMEOUT_INTERVAL = 30 * 1000;
	/**
	 * A bare float with no unit given, unlike the millisecond and directory constants above.
	 */
	public static final float CIRCULAR_BEAD_IMAGE_ANGLE = 0.04f;
}
