/*
 * Compresses a fixed list of images one after another on the task's thread. Each source path is
 * written to its compress path through BitmapUtil.compressBitmap, and an optional callback is told
 * after each item.
 */
package util.image;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import util.base.BaseTask;
import util.base.BitmapUtil;

public class BitmapCompressTask extends BaseTask {
	private List<BitmapCompressEntity> bitmapCompressEntities = new ArrayList<BitmapCompressEntity>();
	private Context context;
	private BitmapCompressCallback bitmapCompressCallback;
	
	public BitmapCompressCallback getBitmapCompressCallback() {
		return bitmapCompressCallback;
	}

	public void setBitmapCompressCallback(BitmapCompressCallback bitmapCompressCallback) {
		this.bitmapCompressCallback = bitmapCompressCallback;
	}

	public BitmapCompressTask(Context context, List<BitmapCompressEntity> bitmapCompressEntities) {
		this.context = context;
		this.bitmapCompressEntities = bitmapCompressEntities;
	}
	
	@Override
	protected void taskExecute() {
		for (int i=0; i<bitmapCompressEntities.size(); i++) {
			BitmapCompressEntity bitmapCompressEntity = bitmapCompressEntities.get(i);
			// Thumbnail width and height are cast from float to int, which truncates, so 299.9
			// becomes 299; the compression result is not checked.
			BitmapUtil.compressBitmap(context, bitmapCompressEntity.getPath(), bitmapCompressEntity.getCompressPath(), (int) bitmapCompressEntity.getThumbnailWidth(), (int) bitmapCompressEntity.getThumbnailHeight(), bitmapCompressEntity.getCompressMaxrSize());
			// The callback fires once per entity, in list order, whatever compressBitmap did.
			if (bitmapCompressCallback != null) {
				bitmapCompressCallback.onBitmapCompressComplete(bitmapCompressEntity);
			}
		}
	}
}
