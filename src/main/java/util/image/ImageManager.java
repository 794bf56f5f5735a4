/*
 * Coordinates image loading: requestImage answers from one of two in-memory bitmap caches when it
 * can, and otherwise starts a file decode or a download. Downloads report to fileCallback, which
 * sends successful files to the second decode task and reports failures as null. Decodes report to
 * bitmapDecodeCallback, which caches and delivers the bitmap, or downloads when a remote image
 * could not be decoded. Requests sharing a download or decode tag are grouped in two maps so one
 * job answers them all; those maps are guarded by the ImageManager class lock that the static
 * methods also hold.
 */
package util.image;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.base.BitmapCache;
import util.base.IOUtil;
import util.http.HttpClientException;
import util.http.HttpRequest.HttpMethod;
import util.http.HttpRequestN;
import util.image.ImageEntity.GetType;
import util.ud.FileCallback;
import util.ud.FileDownloadManager;
import util.ud.FileEntity;
import util.ud.FileEntity.FileStatus;

/**
 * 图片管理器, 不可直接new， 只可通过requesetImage()申请图片
 */
public class ImageManager {
	/**
	 * The single instance, created lazily by requestImage and cleared by destory; the static
	 * helpers reach all state through it.
	 */
	private static ImageManager imageManager;
	
	private Context context;
	private BitmapDecodeTask bitmapDecodeTask1;
	private BitmapDecodeTask bitmapDecodeTask2;
	private BitmapCache<String> bitmapCaches;
	private BitmapCache<String> bitmapCachesBig;
	/**
	 * Maps a FileEntity tag to every ImageEntity waiting on that download; the whole list is taken
	 * when the download ends.
	 */
	private Map<String, List<ImageEntity>> downloadImageEntities = new HashMap<String, List<ImageEntity>>();
	/**
	 * Maps a BitmapDecodeEntity tag to every ImageEntity waiting on that decode, so requests with
	 * the same path, size and shape share one entry.
	 */
	private Map<String, List<ImageEntity>> decodeImageEntities = new HashMap<String, List<ImageEntity>>();

	private BitmapDecodeCallback bitmapDecodeCallback = new BitmapDecodeCallback() {
		@Override
		public void onBitmapDecodeComplete(BitmapDecodeEntity bitmapDecodeEntity, Bitmap bitmap) {
			List<ImageEntity> imageEntities;
			synchronized (ImageManager.class) {
				// The first completion for a tag takes the list under the lock, so a later one for
				// that tag finds null unless new requests were added in between.
				imageEntities = decodeImageEntities.remove(bitmapDecodeEntity.getTag());
			}
			if (imageEntities == null) {
			    return;
			}
			for (int i=0; i<imageEntities.size(); i++) {
			    ImageEntity imageEntity = imageEntities.get(i);
	            // A null result for a non-local INTERNET request leads to a download. After a
	            // download the type is FILE, so a second failed decode reports null instead of
	            // looping.
	            if (bitmap == null && imageEntity.getGetType() == GetType.INTERNET && !imageEntity.isLocal()) {
					addDownloadFile(context, imageEntity);
				} else {
				    Bitmap finalBitmap;
	                // Only the first entity in the list stores the bitmap in the cache. The others
	                // receive the bitmap that the cache returned.
	                if (i == 0) {
	                    finalBitmap = bitmap = saveBitmapToCache(imageEntity, bitmap);
	                } else {
	                    finalBitmap = bitmap;
	                }
					imageEntity.imageCallback(finalBitmap);
				}
			}
		}
	};
	
	private FileCallback fileCallback = new FileCallback() {
		@Override
		public void notifyFileStatus(FileEntity fileEntity) {
			if (fileEntity.getFileLoadStatus() == FileStatus.SUCCESS 
					|| fileEntity.getFileLoadStatus() == FileStatus.FAIL) {
			    List<ImageEntity> imageEntities;
			    synchronized (ImageManager.class) {
			        imageEntities = downloadImageEntities.remove(fileEntity.getTag());
			    }
				if (imageEntities == null) {
				    return;
				}
				for (int i=0; i<imageEntities.size(); i++) {
	                ImageEntity imageEntity = imageEntities.get(i);
    				if (fileEntity.getFileLoadStatus() == FileStatus.SUCCESS) {
    					// Switching to FILE stops bitmapDecodeCallback from downloading again if
    					// this decode fails; it also changes the entity's tag and so its cache
    					// key.
    					imageEntity.setGetType(GetType.FILE);
    					// Post-download decodes use the second task, whose queue is separate from
    					// the one requestImage fills.
    					addDecodeFile(imageEntity, bitmapDecodeTask2);
    				} else if (fileEntity.getFileLoadStatus() == FileStatus.FAIL) {
    					imageEntity.imageCallback(null); //返回null代表图片下载失败
    				}
				}
			}
		}
	};
	
	private ImageManager(Context context) {
		// The application context outlives any single screen, so the singleton keeps that rather
		// than the caller's context.
		this.context = context.getApplicationContext();
		bitmapCaches = new BitmapCache<String>(context);
		bitmapCachesBig = new BitmapCache<String>(context, 3);
		bitmapDecodeTask1 = new BitmapDecodeTask(context);
		bitmapDecodeTask1.start();
		bitmapDecodeTask2 = new BitmapDecodeTask(context);
		bitmapDecodeTask2.start();
	}
	
	/**
	 * 销毁ImageManager
	 */
	public static synchronized void destory() {
		if (imageManager == null) {
			return;
		}
		if (imageManager.bitmapDecodeTask1 != null) {
			// After this, the next requestImage builds a new manager with new tasks and caches.
			imageManager.bitmapDecodeTask1.interrupt();
			imageManager.bitmapDecodeTask1 = null;
		}
		if (imageManager.bitmapDecodeTask2 != null) {
            imageManager.bitmapDecodeTask2.interrupt();
            imageManager.bitmapDecodeTask2 = null;
        }
		if (imageManager.bitmapCaches != null) {
			imageManager.bitmapCaches.clear();
		}
		if (imageManager.bitmapCachesBig != null) {
            imageManager.bitmapCachesBig.clear();
        }
		imageManager = null;
	}
	
	private static synchronized ImageManager getInstance(Context context) {
		if (imageManager == null) {
			imageManager = new ImageManager(context);
		}
		return  imageManager;
	}
	
	/**
	 * 申请下载一张图片
	 * @param imageEntity
	 * @return 如果目标图片在内存里面已经存在，直接返回bitmap， 如果未存在直接返回null，等待异步回调回来
	 */
	public static synchronized Bitmap requestImage(Context context, ImageEntity imageEntity) {
		if (context == null) {
			return null;
		}
		if (imageEntity == null) {
			return null;
		}
		getInstance(context);
		// Reload ignores the cache, getType and local, and always starts a download from
		// urlOrPath.
		if (imageEntity.isReload()) { //重新强制下载图片
			addDownloadFile(context, imageEntity);
			return null;
		}
		Bitmap bitmap = imageManager.getRamExsitBitmap(imageEntity);
		if (bitmap != null) { //图片已经存在，直接返回
			return bitmap;
		}
		// RAM-only requests start no work; a cache miss just yields null.
		if (imageEntity.getGetType() == GetType.RAM) {
			return null;
		}
		if (imageEntity.getGetType() == GetType.FILE) {//只允许从文件获取
            addDecodeFile(imageEntity, imageManager.bitmapDecodeTask1);
            return null;
        }
		if (imageEntity.getGetType() == GetType.INTERNET) {
			String filePath = imageEntity.getDownloadFilePath() + imageEntity.getDownloadFileName();
			// A file already downloaded is decoded directly, without touching the network.
			if (IOUtil.isEmptyFile(filePath)) {
				addDownloadFile(context, imageEntity);
			} else {
				addDecodeFile(imageEntity, imageManager.bitmapDecodeTask1);
			}
		}
		return null;
	}
	
	private static synchronized void addDownloadFile(Context context, ImageEntity imageEntity) {
		HttpRequestN httpRequest = new HttpRequestN();
		httpRequest.setHttpMethod(HttpMethod.GET);
		httpRequest.setHostAddress(imageEntity.getUrlOrPath());
        FileEntity fileEntity = null;
        try {
            // If the FileEntity cannot be built, the listeners get null at once and nothing is
            // registered.
            fileEntity = new FileEntity(httpRequest, imageEntity.getDownloadFilePath(), imageEntity.getDownloadFileName());
        } catch (HttpClientException e) {
            e.printStackTrace();
            imageEntity.imageCallback(null);
            return;
        }
        fileEntity.addFileCallback(imageManager.fileCallback);
        // Grouping by FileEntity tag lets one fileCallback notification answer every request for
        // that download; requestDownloadFile is still called for each.
        List<ImageEntity> list = imageManager.downloadImageEntities.get(fileEntity.getTag());
        if (list == null) {
            list = new ArrayList<ImageEntity>();
            list.add(imageEntity);
            imageManager.downloadImageEntities.put(fileEntity.getTag(), list);
        } else {
            list.add(imageEntity);
        }
		FileDownloadManager.requestDownloadFile(context, fileEntity);
	}
	
	private static synchronized void addDecodeFile(ImageEntity imageEntity, BitmapDecodeTask bitmapDecodeTask) {
		// A non-local entity with path "/sdcard/img/" and name "a.jpg" decodes
		// "/sdcard/img/a.jpg"; a local one decodes urlOrPath as is.
		String filePath = imageEntity.isLocal() ? imageEntity.getUrlOrPath() :  
		    imageEntity.getDownloadFilePath() + imageEntity.getDownloadFileName();
		BitmapDecodeEntity bitmapDecodeEntity = new BitmapDecodeEntity(filePath);
        bitmapDecodeEntity.setThumbnailHeight(imageEntity.getThumbnailHeight());
        bitmapDecodeEntity.setThumbnailWidth(imageEntity.getThumbnailWidth());
        bitmapDecodeEntity.setImageType(imageEntity.getImageType());
        bitmapDecodeEntity.setImageTypeParam1(imageEntity.getImageTypeParam1());
        bitmapDecodeEntity.addBitmapDecodeCallback(imageManager.bitmapDecodeCallback);
        List<ImageEntity> list = imageManager.decodeImageEntities.get(bitmapDecodeEntity.getTag());
        if (list == null) {
            list = new ArrayList<ImageEntity>();
            imageManager.decodeImageEntities.put(bitmapDecodeEntity.getTag(), list);
        }
        list.add(imageEntity);
        // addEntity may merge this with an entity already queued under the same tag, so one decode
        // serves both groups of listeners.
        bitmapDecodeTask.addEntity(bitmapDecodeEntity);
	}
	
	/**
	 *  判断内存中图片是否已经存在，如果存在直接返回bitmap
	 * @param imageEntity
	 * @return
	 */
	public synchronized Bitmap getRamExsitBitmap(ImageEntity imageEntity) {
		if (imageEntity == null) {
			return null;
		}
		// The full ImageEntity tag is the key, so any difference in size, shape, source type or
		// flags is a cache miss.
		String bitmapName = imageEntity.getTag();
		if (imageEntity.isSaveCache()) {
			if (imageManager.bitmapCaches.containKey(bitmapName)) {
				Bitmap bitmap = imageManager.bitmapCaches.getValue(bitmapName);
				//可能图片已经被系统回收，所以要加判断
				if (bitmap == null || bitmap.isRecycled()) {
					imageManager.bitmapCaches.remove(bitmapName);
				} else {
					return bitmap;
				}
			}
		} else {
			if (imageManager.bitmapCachesBig.containKey(bitmapName)) {
				Bitmap bitmap = imageManager.bitmapCachesBig.getValue(bitmapName);
				//可能图片已经被系统回收，所以要加判断
				if (bitmap == null || bitmap.isRecycled()) {
					imageManager.bitmapCachesBig.remove(bitmapName);
				} else {
					return bitmap;
				}
			}
		}
		return null;
	}
	
	/**
	 * 清除内存中的图片
	 * @param imageEntity
	 * @return
	 */
	public static synchronized Bitmap clearBitmap(ImageEntity imageEntity) {
		// Removes from whichever cache saveCache selects, and always returns null.
		if (imageEntity == null) {
			return null;
		}
		String bitmapName = imageEntity.getTag();
		if (imageEntity.isSaveCache()) {
			if (imageManager.bitmapCaches.containKey(bitmapName)) {
				imageManager.bitmapCaches.remove(bitmapName);
			}
		} else {
			if (imageManager.bitmapCachesBig.containKey(bitmapName)) {
				imageManager.bitmapCachesBig.remove(bitmapName);
			}
		}
		return null;
	}
	
	/**
	 * 保存图片图片到缓存中
	 * @param imageEntity
	 * @param bitmap
	 * @return
	 */
	public synchronized Bitmap saveBitmapToCache(ImageEntity imageEntity, Bitmap bitmap) {
		// For null or recycled input it returns null, which bitmapDecodeCallback then passes to
		// the listeners.
		if (imageEntity == null || bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		String bitmapName = imageEntity.getTag();
		if (imageEntity.isSaveCache()) {
			// When a live bitmap is already cached under this tag, the new one is recycled and the
			// cached one is returned, unless the new one is a reload. Callers must use the returned
			// bitmap.
			if (bitmapCaches.containKey(bitmapName)) {
				Bitmap oldBitmap = bitmapCaches.getValue(bitmapName);
				if (oldBitmap == null || oldBitmap.isRecycled() || imageEntity.isReload()) {
					bitmapCaches.remove(bitmapName);
					bitmapCaches.put(bitmapName, bitmap);
					return bitmap;
				} else {
					bitmap.recycle();
					return oldBitmap;
				}
			}
			bitmapCaches.put(bitmapName, bitmap);
			return bitmap;
		} else {
			if (bitmapCachesBig.containKey(bitmapName)) {
			    Bitmap oldBitmap = bitmapCachesBig.getValue(bitmapName);
			    if (oldBitmap == null || oldBitmap.isRecycled() || imageEntity.isReload()) {
			        bitmapCachesBig.remove(bitmapName);
                    bitmapCachesBig.put(bitmapName, bitmap);
                    return bitmap;
                } else {
                    bitmap.recycle();
                    return oldBitmap;
                }
			}
            bitmapCachesBig.put(bitmapName, bitmap);
            return bitmap;
		}
	}
}
