/*
 * One wrong-question notebook entry: an id, text content, image ids and a creation time split into
 * display pieces, plus local upload state. parseEntity fills the server-side fields from a JSON
 * object, while the setters for photo paths, photo tags and the publishing flag hold the data of
 * an entry being uploaded. getImageIds switches between these two sources depending on
 * mPublishing.
 */
package com.renrarix.xxt.data.entity.wrongbook;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongBookEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 错题ID
	 */
	private String mId = "";
	/**
	 * 错题图片ID
	 */
	private String mImageId = "";
	/**
	 * 日期(月.日)
	 */
	private String mSendDate = "";
	/**
	 * 年月
	 */
	private String mYearAndMonth = "";
	/**
	 * 时间
	 */
	private String mSendTime = "";
	/**
	 * 内容
	 */
	private String mContent = "";
	/**
	 * 图片Id
	 */
	private List<String> mImageIds = new ArrayList<String>();
	/**
	 * 图片URL
	 */
	private String mUrls;
	/**
	 * 课程Id
	 */
	private long mCourseId;
	/**
	 * SN
	 */
	private String mSN = "";
	/**
	 * 组合图片路径
	 */
	private String mPhotoPaths = "";
	/**
	 * 组合图片标签
	 */
	private String mPhotoTags = "";
	/**
	 * 是否正在上传
	 */
	private boolean mPublishing;
	/**
	 * 是否上传结束
	 */
	private boolean mPublishComplete;
	/**
	 * 批次号
	 */
	private long mBatchNumber;
	/**
	 * 发送次数
	 */
	private int mRequestCount;
	/**
	 * 序号
	 */
	private int mBookIndex;
	/**
	 * 索引标记
	 */
	private String mIndex;
	/**
	 * 是否停留标记
	 */
	private boolean mMark;

	public WrongBookEntity() {
		super();
	}

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getImageId() {
		return mImageId;
	}

	public void setImageId(String imageId) {
		mImageId = imageId;
	}

	public String getDate() {
		return mSendDate;
	}

	public void setDate(String date) {
		mSendDate = date;
	}

	public String getYearAndMonth() {
		return mYearAndMonth;
	}

	public void setYearAndMonth(String yearAndMonth) {
		mYearAndMonth = yearAndMonth;
	}

	public String getTime() {
		return mSendTime;
	}

	public void setTime(String time) {
		mSendTime = time;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public boolean isPublishing() {
		return mPublishing;
	}

	public void setPublishing(boolean isOK) {
		mPublishing = isOK;
	}

	public boolean isPublishComplete() {
		return mPublishComplete;
	}

	public void setPublishComplete(boolean isComplete) {
		mPublishComplete = isComplete;
	}

	public String getPhotoPaths() {
		return mPhotoPaths;
	}

	public void setPhotoPaths(String photoPaths) {
		mPhotoPaths = photoPaths;
	}

	public String getPhotoTags() {
		return mPhotoTags;
	}

	public void setPhotoTags(String photoTags) {
		mPhotoTags = photoTags;
	}

	/**
	 * While publishing, each call builds a new list: first the non-empty comma pieces of the photo
	 * paths, then those of the photo tags. For example, paths "p1,,p2" and tags "t1" give [p1, p2,
	 * t1], and changes to that list never reach mImageIds. When not publishing, the live mImageIds
	 * list itself is returned.
	 */
	public List<String> getImageIds() {
		if (isPublishing()) {// 正在发表,上传
			String[] photoPaths = getPhotoPaths().split(",");
			String[] photoTags = getPhotoTags().split(",");
			List<String> paths = new ArrayList<String>();
			for (int i = 0; i < photoPaths.length; i++) {
				if (!StringUtil.isEmpty(photoPaths[i])) {
					paths.add(photoPaths[i]);
				}
			}
			for (int i = 0; i < photoTags.length; i++) {
				if (!StringUtil.isEmpty(photoTags[i])) {
					paths.add(photoTags[i]);
				}
			}
			return paths;
		}
		return mImageIds;
	}

	public void setImageIds(List<String> imageIds) {
		mImageIds = imageIds;
	}

	public String getUrls() {
		return mUrls;
	}

	public void setUrls(String urls) {
		this.mUrls = urls;
	}

	public long getCourseId() {
		return mCourseId;
	}

	public void setCourseId(long courseId) {
		this.mCourseId = courseId;
	}

	public String getSN() {
		return mSN;
	}

	public void setSN(String sN) {
		mSN = sN;
	}

	public long getBatchNumber() {
		return mBatchNumber;
	}

	public void setBatchNumber(long batchNumber) {
		mBatchNumber = batchNumber;
	}

	public int getRequestCount() {
		return mRequestCount;
	}

	public void setRequestCount(int requestCount) {
		mRequestCount = requestCount;
	}

	public int getBookIndex() {
		return mBookIndex;
	}

	public void setBookIndex(int bookIndex) {
		mBookIndex = bookIndex;
	}

	public String getIndex() {
		return mIndex;
	}

	public void setIndex(String index) {
		mIndex = index;
	}

	public boolean isMark() {
		return mMark;
	}

	public void setMark(boolean mark) {
		mMark = mark;
	}

	/**
	 * Id is read before BookMake so that the mark comparison at the end uses this record's id.
	 */
	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		if (!object.isNull("Id")) {
			mId = object.getString("Id");
		}
		if (!object.isNull("CreateDate")) {
			// CreateDate must look like "yyyy-MM-dd HH:mm:ss", split first on the space. The date
			// part gives mYearAndMonth as year+"年"+month+"月" and mSendDate as "MM.dd", and the
			// part after the space becomes mSendTime. A value without a space, or with fewer than
			// three dash-separated date parts, throws ArrayIndexOutOfBoundsException.
			final String[] date = object.getString("CreateDate").split("\\ ");
			String d = date[0];
			mSendTime = date[1];
			String[] ymd = d.split("\\-");
			mYearAndMonth = ymd[0] + "年" + ymd[1] + "月";
			mSendDate = ymd[1] + "." + ymd[2];
		}
		if (!object.isNull("Content")) {
			mContent = object.getString("Content");
		}
		// mUrls keeps the raw comma list, and every piece, empty ones included, is appended to
		// mImageIds without clearing it first. A PicId that StringUtil.isEmpty accepts leaves both
		// unchanged.
		if (!object.isNull("PicId")) {
			String pic = object.getString("PicId");
			if (!StringUtil.isEmpty(pic)) {
				mUrls = pic;
				String[] urls = pic.split("\\,");
				for (int i = 0; i < urls.length; i++) {
					mImageIds.add(urls[i]);
				}
			}
		}
		if (!object.isNull("BookIndex")) {
			mBookIndex = object.getInt("BookIndex");
		}
		// mMark is only ever set to true here, when BookMake equals this entry's id, and a
		// mismatch leaves any earlier value in place. If Id was absent, mId is still "", so only
		// an empty BookMake marks the entry.
		if (!object.isNull("BookMake")) {
			if (mId.equals(object.getString("BookMake"))) {
				mMark = true;
			}
		}
	}
}
