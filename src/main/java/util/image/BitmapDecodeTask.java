/*
 * Runs a background decode queue. addEntity puts requests into a tag-keyed OrderSet and wakes the
 * worker. taskExecute takes entries one at a time, decodes the file by image type, drops the entry
 * from the set and hands the bitmap, possibly null, to the entity's listeners. All queue access
 * synchronizes on the task object, which is also the monitor the worker waits on.
 */
package util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore.Images.Thumbnails;

import util.base.ApplicationUtil;
import util.base.BaseTask;
import util.base.BitmapUtil;
import util.base.IOUtil;
import util.base.OrderSet;

public class BitmapDecodeTask extends BaseTask {
	private OrderSet<String, BitmapDecodeEntity> orderSet = new OrderSet<String, BitmapDecodeEntity>();
	private Context context;

	public BitmapDecodeTask(Context context) {
		this.context = context;
	}
	
	@Override
	protected void taskExecute() {
		while (!interrupt) {
			BitmapDecodeEntity e = get();
			if (e == null) {
				// A null entry means a wait has just ended, so the loop polls the set again.
				remove(e);
				continue;
			}
			Bitmap bitmap = null;
			// A missing or empty source file skips decoding, and the listeners receive null.
			if (! IOUtil.isEmptyFile(e.getPath())) {
				Bitmap bitmap2 = null;
				switch (e.getImageType()) {
				case NORMAL:
					bitmap = getNormalBitmap(e);
					break;
				case ROUND:
					bitmap = getNormalBitmap(e);
					if (bitmap != null && !bitmap.isRecycled()) {
						bitmap2 = BitmapUtil.getRoundBitmap(bitmap, e.getImageTypeParam1());
						// The unshaped bitmap is recycled once the rounded copy exists, so only
						// the copy lives on.
						bitmap.recycle();
						bitmap = bitmap2;
					}
					break;
				case CIRCLE:
                    bitmap = getNormalBitmap(e);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap2 = BitmapUtil.getCircleBitmap(bitmap);
                        bitmap.recycle();
                        bitmap = bitmap2;
                    }
                    break;
				case VIDEO:
				    bitmap = ThumbnailUtils.createVideoThumbnail(e.getPath(), Thumbnails.MINI_KIND);
				    break;
				case CENTER_CROP:
				    bitmap = getCenterCropBitmap(e);
				    break;
				}
			}
			// The entry leaves the set before the listeners run, so a request with the same tag
			// made from inside a callback is queued again.
			remove(e);
			e.bitmapDecodeCallback(bitmap);
		}
	}
	
	private Bitmap getNormalBitmap(BitmapDecodeEntity e) {
	    Bitmap bitmap = BitmapUtil.getEqualRatioThumbnailBitmap(
                e.getPath(), e.getThumbnailWidth(), e.getThumbnailHeight());
        int rotate = BitmapUtil.getBitmapRotate(e.getPath());
        if (rotate != 0) {
            bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
        }
        return bitmap;
    }
	
	private Bitmap getCenterCropBitmap(BitmapDecodeEntity e) {
	    // The file name is the hash of the entity tag, so each combination of path, size, type and
	    // parameter gets its own cached file. That file is saved after rotation, which is why the
	    // early return below does not rotate again.
	    final String centerCropPath = ApplicationUtil.getAppFilePath(context)+ "/image/centercrop/" 
	            + e.getTag().hashCode() + ".jpg";
	    Bitmap bitmap = null;
	    if (! IOUtil.isEmptyFile(centerCropPath)) {
	        bitmap = BitmapUtil.getCenterCropThumbnailBitmap(centerCropPath, e.getThumbnailWidth(), e.getThumbnailHeight());
	        return bitmap;
	    } else {
	        bitmap = BitmapUtil.getCenterCropThumbnailBitmap(e.getPath(), e.getThumbnailWidth(), e.getThumbnailHeight());
	    }
	    int rotate = BitmapUtil.getBitmapRotate(e.getPath());
        if (rotate != 0) {
            bitmap = BitmapUtil.rotateBitmap(bitmap, rotate);
        }
        if (IOUtil.isEmptyFile(centerCropPath)) {
            BitmapUtil.saveBitmapToFile(bitmap, centerCropPath, 100);
        }
        return bitmap;
	}
	
	private synchronized BitmapDecodeEntity offer(BitmapDecodeEntity e) {
		return orderSet.offer(e.getTag(), e);
	}
	
	private synchronized BitmapDecodeEntity get() {
		BitmapDecodeEntity e = orderSet.get();
		if (e == null) {
			try {
				// Sleeps until addEntity calls notifyAll, then returns null so the caller retries.
				wait();
			} catch (InterruptedException e2) {
				e2.printStackTrace();
			}
		}
		return e;
	}
	
	private synchronized void remove(BitmapDecodeEntity e) {
		orderSet.remove(e);
	}
	
	private synchronized boolean isEmpty() {
		return orderSet.size() <= 0;
	}
	
	public synchronized void addEntity(BitmapDecodeEntity e) {
		BitmapDecodeEntity e2 = offer(e);
		// When offer hands back an entity already held under the same tag, its listeners are
		// copied onto the new one, so they are still told when the merged request decodes.
		if (e2 != null) {
			for (int i=0; i<e2.getBitmapDecodeCallbacks().size(); i++) {
				e.addBitmapDecodeCallback(e2.getBitmapDecodeCallbacks().get(i));
			}
		}
		if (!isEmpty()) {
			notifyAll();
		}
	}
}
