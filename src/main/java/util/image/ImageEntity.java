/*
 * Describes one image request for ImageManager: a URL or local path, where the image may come
 * from, which cache to use, thumbnail size and shape, download location and the listeners to tell.
 * Its tag is rebuilt by most setters from all fields except the listeners, and it serves as the
 * key for ImageManager's in-memory caches.
 */
package util.image;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;

public class ImageEntity extends BaseUniqueEntity {
	/**
	 * When true, ImageManager skips the cache lookup and downloads again, and saveBitmapToCache
	 * replaces any live cached bitmap.
	 */
	private boolean reload = false;
	/**
	 * Picks which of ImageManager's two caches holds this image: true the first, false the second.
	 */
	private boolean saveCache = true;
	/**
	 * RAM answers only from cache, FILE decodes from disk, and INTERNET downloads when the file is
	 * empty. ImageManager switches this to FILE after a successful download.
	 */
	private GetType getType = GetType.INTERNET;
	private List<ImageCallback> imageCallbacks = new ArrayList<ImageCallback>();
	private String urlOrPath = "";
	/**
	 * When true, urlOrPath is decoded directly as a file; otherwise the file is downloadFilePath
	 * plus downloadFileName.
	 */
	private boolean local;
	// 缩放后的宽和高
    private float thumbnailWidth = 300;
    private float thumbnailHeight = 300;
    private BitmapDecodeEntity.ImageType imageType = BitmapDecodeEntity.ImageType.NORMAL;
    private float imageTypeParam1 = 0.04f; 
	/**
	 * Joined to downloadFileName by plain concatenation, so it needs a trailing separator:
	 * "/sdcard/img/" and "a.jpg" give "/sdcard/img/a.jpg".
	 */
	private String downloadFilePath = "";
	private String downloadFileName = "";
	
	public ImageEntity(String urlOrPath, boolean local) {
		this.urlOrPath = urlOrPath;
		this.local = local;
		refreshTag();
	}

	public boolean isReload() {
		return reload;
	}

	public void setReload(boolean reload) {
		this.reload = reload;
		refreshTag();
	}

	public boolean isSaveCache() {
		return saveCache;
	}

	public void setSaveCache(boolean saveCache) {
		this.saveCache = saveCache;
		refreshTag();
	}

	public GetType getGetType() {
		return getType;
	}

	public void setGetType(GetType getType) {
		this.getType = getType;
		refreshTag();
	}
	
	public List<ImageCallback> getImageCallbacks() {
		return imageCallbacks;
	}

	public void setImageCallbacks(List<ImageCallback> imageCallbacks) {
		this.imageCallbacks = imageCallbacks;
	}
	
	public synchronized void addImageCallback(ImageCallback imageCallback) {
		imageCallbacks.add(imageCallback);
	}
	
	public synchronized void removeImageCallback(ImageCallback imageCallback) {
		imageCallbacks.remove(imageCallback);
	}	

	public String getUrlOrPath() {
		return urlOrPath;
	}

	public void setUrlOrPath(String urlOrPath) {
		this.urlOrPath = urlOrPath;
		refreshTag();
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
		refreshTag();
	}

	public float getThumbnailWidth() {
		return thumbnailWidth;
	}

	public void setThumbnailWidth(float thumbnailWidth) {
		this.thumbnailWidth = thumbnailWidth;
		refreshTag();
	}

	public float getThumbnailHeight() {
		return thumbnailHeight;
	}

	public void setThumbnailHeight(float thumbnailHeight) {
		this.thumbnailHeight = thumbnailHeight;
		refreshTag();
	}

	public BitmapDecodeEntity.ImageType getImageType() {
		return imageType;
	}

	public void setImageType(BitmapDecodeEntity.ImageType imageType) {
		this.imageType = imageType;
		refreshTag();
	}

	public float getImageTypeParam1() {
		return imageTypeParam1;
	}

	public void setImageTypeParam1(float imageTypeParam1) {
		this.imageTypeParam1 = imageTypeParam1;
		refreshTag();
	}

	public String getDownloadFilePath() {
		return downloadFilePath;
	}

	public void setDownloadFilePath(String downloadFilePath) {
		this.downloadFilePath = downloadFilePath;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	private void refreshTag() {
		// No separators are inserted, so local true followed by reload false appears as
		// "truefalse".
		tag = urlOrPath+local+reload+saveCache+getType+thumbnailWidth+thumbnailHeight+imageType+imageTypeParam1+downloadFilePath+downloadFileName;
	}
	
	public void imageCallback(Bitmap bitmap) {
		//通知使用者图片处理完成
		for (int i=imageCallbacks.size()-1; i>=0; i--) {
			imageCallbacks.get(i).onImageComplete(this, bitmap);
		}
	}
	
	public ImageEntity copy() {
		// The copy shares the same listener list object, so a listener added to either entity
		// reaches both.
		ImageEntity imageEntity = new ImageEntity(getUrlOrPath(), isLocal());
		imageEntity.setImageCallbacks(getImageCallbacks());
		imageEntity.setGetType(getGetType());
		imageEntity.setSaveCache(isSaveCache());
		imageEntity.setReload(isReload());
		imageEntity.setThumbnailHeight(getThumbnailHeight());
		imageEntity.setThumbnailWidth(getThumbnailWidth());
		imageEntity.setImageType(getImageType());
		imageEntity.setImageTypeParam1(getImageTypeParam1());
		imageEntity.setDownloadFilePath(getDownloadFilePath());
		imageEntity.setDownloadFileName(getDownloadFileName());
		return imageEntity;
	}
	
	public enum GetType {
		RAM, FILE, INTERNET
	}
	
	/**
	 * Separate from BitmapDecodeEntity.ImageType, which the imageType field and the decoder use;
	 * this one has no CENTER_CROP.
	 */
	public enum ImageType {
		NORMAL, ROUND, CIRCLE, VIDEO
	}
}
