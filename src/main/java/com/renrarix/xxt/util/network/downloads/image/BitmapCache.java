/*
 * Wraps an Android LruCache of bitmaps whose limit is counted in bytes and set to ten times the
 * screen's pixel count. Once the total passes that limit, the least recently used entries are
 * evicted.
 */
package com.renrarix.xxt.util.network.downloads.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.renrarix.xxt.util.android.NormalUtil;

import java.util.Set;

public class BitmapCache<Key>
{
	/** BitmapCache */
	private LruCache<Key, Bitmap> mBitmapCache;

	public BitmapCache(Context context)
	{
		super();
		// Example: a 1080 x 1920 screen gives 20,736,000 bytes, which fits about two and a half
		// full-screen ARGB_8888 bitmaps at 8,294,400 bytes each.
		int cacheSize = 10 * NormalUtil.getScreenWidth(context) * NormalUtil.getScreenHeight(context);
		mBitmapCache = new LruCache<Key, Bitmap>(cacheSize)
		{
			@Override
			protected int sizeOf(Key key, Bitmap value)
			{
				// Each bitmap counts as row bytes times height, which keeps the units the same as
				// the byte-based limit.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}

	/**
	 * 获取值
	 * @param key
	 * @return
	 */
	public Bitmap getValue(Key key)
	{
		return mBitmapCache.get(key);
	}

	/**
	 * 放入值
	 */
	public void put(Key key, Bitmap value)
	{
		mBitmapCache.put(key, value);
	}

	/**
	 * 清除值
	 * @param key
	 */
	public Bitmap remove(Key key)
	{
		return mBitmapCache.remove(key);
	}

	/**
	 * 是否包含key
	 * @param key
	 * @return
	 */
	public boolean containKey(Key key)
	{
		// Checks a snapshot copy, so the lookup does not count as a use and does not change the
		// LRU order.
		return mBitmapCache.snapshot().containsKey(key);
	}

	/**
	 * 清除集合中所有内容
	 */
	public void clear()
	{
		mBitmapCache.evictAll();
	}

	/**
	 * 拿到集合中key的set集合
	 * @return
	 */
	public Set<Key> keySet()
	{
		return mBitmapCache.snapshot().keySet();
	}
}
