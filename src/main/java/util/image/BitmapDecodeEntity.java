/*
 * Describes one decode request: a source path, a target thumbnail size, an image shape with its
 * parameter, and the listeners to tell. Its tag is what BitmapDecodeTask and ImageManager use to
 * merge identical requests. Every setter of the first five values rebuilds the tag, while listener
 * changes leave it untouched.
 */
package util.image;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import util.base.BaseUniqueEntity;

public class BitmapDecodeEntity extends BaseUniqueEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	  // 缩放后的宽和高
    private float thumbnailWidth = 300;
    private float thumbnailHeight = 300;
    private ImageType imageType = ImageType.NORMAL;
    /**
     * BitmapDecodeTask passes this to BitmapUtil.getRoundBitmap for ROUND images and ignores it
     * for every other type.
     */
    private float imageTypeParam1 = 0.04f; 
	private String path = "";
	private List<BitmapDecodeCallback> bitmapCallbacks = new ArrayList<BitmapDecodeCallback>();
	
	public BitmapDecodeEntity(String path) {
        this.path = path;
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

	public ImageType getImageType() {
		return imageType;
	}

	public void setImageType(ImageType imageType) {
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

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
		refreshTag();
	}
	
	public List<BitmapDecodeCallback> getBitmapDecodeCallbacks() {
		return bitmapCallbacks;
	}
	
	/**
	 * Replaces the list reference itself, so later add or remove calls change the caller's list.
	 */
	public void setBitmapDecodeCallbacks(List<BitmapDecodeCallback> bitmapCallbacks) {
		this.bitmapCallbacks = bitmapCallbacks;
	}
	
	public synchronized void addBitmapDecodeCallback(BitmapDecodeCallback bitmapDecodeCallback) {
		bitmapCallbacks.add(bitmapDecodeCallback);
	}
	
	public synchronized void removeBitmapDecodeCallback(BitmapDecodeCallback bitmapDecodeCallback) {
		bitmapCallbacks.remove(bitmapDecodeCallback);
	}
	
	private void refreshTag() {
		// Values are run together with no separators: path "/a.jpg" with the defaults gives
		// "/a.jpg300.0300.0NORMAL0.04".
		tag = path+""+thumbnailWidth+""+thumbnailHeight+""+imageType+""+imageTypeParam1;
	}
	
	public void bitmapDecodeCallback(Bitmap bitmap) {
		// Walks backwards, so a listener can remove itself during its own call without another
		// listener being skipped.
		for (int i=bitmapCallbacks.size()-1; i>=0; i--) {
			bitmapCallbacks.get(i).onBitmapDecodeComplete(this, bitmap);
		}
	}
	
	public enum ImageType {
		NORMAL, ROUND, CIRCLE, VIDEO, CENTER_CROP
	}
}
