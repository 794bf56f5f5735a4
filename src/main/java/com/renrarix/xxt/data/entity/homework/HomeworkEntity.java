/*
 * Holds one homework record in two parts. parseEntity fills the server fields: id, date and time
 * split from CreateDate, content, course alias, teacher SN and name, the class reading summary,
 * the read flag and the image ids. Setters hold the publishing state: class and course ids, local
 * photo paths, uploaded tags, batch number and request count. getImageIds depends on the
 * publishing flag. While a record is being published it returns a fresh list built from the
 * comma-separated paths and tags; otherwise it returns the ids parsed from JSON. Other fields
 * start as "", false or 0 until set.
 */
package com.renrarix.xxt.data.entity.homework;

import com.renrarix.xxt.util.network.http.BaseEntity;
import com.renrarix.xxt.util.normal.StringUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A homework record parsed from JSON, which also tracks its upload state.
 */
public class HomeworkEntity extends BaseEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 作业ID
	 */
	private String mId = "";
	/**
	 * 日期
	 */
	private String mDate = "";
	/**
	 * 时间
	 */
	private String mTime = "";
	/**
	 * 内容
	 */
	private String mContent = "";
	/**
	 * 课程名称
	 */
	private String mAlias = "";
	/**
	 * 发布老师SN
	 */
	private String mSN = "";
	/**
	 * 发布老师姓名
	 */
	private String mName = "";
	/**
	 * 班级阅读情况(班级,人数;班级,人数)
	 */
	private String mClassList = "";
	/**
	 * 是否已阅
	 */
	private boolean mIsRead;
	/**
	 * 图片Id
	 */
	private List<String> mImageIds = new ArrayList<String>();
	/**
	 * 班级Id(逗号分隔)
	 */
	private String mClassId = "";
	/**
	 * 课程Id
	 */
	private long mCourseId;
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

	public HomeworkEntity() {
		super();
	}

	public String getId() {
		return mId;
	}

	public String getDate() {
		return mDate;
	}

	public String getTime() {
		return mTime;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String content) {
		mContent = content;
	}

	public String getAlias() {
		return mAlias;
	}

	public String getSN() {
		return mSN;
	}

	public void setSN(String sN) {
		mSN = sN;
	}

	public String getName() {
		return mName;
	}

	public String getClassList() {
		return mClassList;
	}

	public boolean isRead() {
		return mIsRead;
	}

	public void setIsRead(boolean isRead) {
		mIsRead = isRead;
	}

	public String getClassId() {
		return mClassId;
	}

	public void setClassId(String classId) {
		mClassId = classId;
	}

	public long getCourseId() {
		return mCourseId;
	}

	public void setCourseId(long courseId) {
		mCourseId = courseId;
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

	public List<String> getImageIds() {
		// While publishing, the list is built from the local paths followed by the uploaded tags,
		// as in WrongBookEntity.
		if (isPublishing()) {// 正在发表,上传
			// Example: paths "a.jpg,,b.jpg" and tags "t1" give [a.jpg, b.jpg, t1]. The empty
			// middle piece fails the isEmpty check, and an empty string splits into one empty
			// piece that is dropped the same way.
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
			// A new list is built on each call, so changes to it do not reach mImageIds or the
			// path and tag strings.
			return paths;
		}
		// Outside publishing this is the live list filled by parseEntity, so callers who modify it
		// change the entity.
		return mImageIds;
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

	@Override
	public void parseEntity(String data) throws JSONException {
		JSONObject object = new JSONObject(data);
		if (!object.isNull("Id")) {
			mId = object.getString("Id");
		}
		// CreateDate is a date and a time separated by a space, e.g. "2024-01-01 08:00" gives date
		// "2024-01-01" and time "08:00".
		if (!object.isNull("CreateDate")) {
			// The regex "\\ " matches a single space. With more than two pieces only the first two
			// are kept, so "a b c" gives date "a" and time "b".
			final String[] date = object.getString("CreateDate").split("\\ ");
			mDate = date[0];
			mTime = date[1];
		}
		if (!object.isNull("Content")) {
			mContent = object.getString("Content");
		}
		if (!object.isNull("Alias")) {
			mAlias = object.getString("Alias");
		}
		if (!object.isNull("SN")) {
			mSN = object.getString("SN");
		}
		if (!object.isNull("Name")) {
			mName = object.getString("Name");
		}
		if (!object.isNull("ClassList")) {
			mClassList = object.getString("ClassList");
		}
		// getBoolean also accepts the strings "true" and "false" in any case. Any other value
		// throws JSONException.
		if (!object.isNull("IsRead")) {
			mIsRead = object.getBoolean("IsRead");
		}
		// Each element is an object with an "Id", as in GZNewEntity.
		if (!object.isNull("ImageIds")) {
			JSONArray array = object.getJSONArray("ImageIds");
			// Ids are appended, so parsing twice into one entity repeats them. An element without
			// Id throws JSONException.
			for (int i = 0; i < array.length(); i++) {
				mImageIds.add(array.getJSONObject(i).getString("Id"));
			}
		}
	}
}
