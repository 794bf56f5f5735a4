/*
 * Holds FileTask values in a HashMap by key and in an ArrayList in arrival order; poll takes from
 * the list's end, so the newest task comes out first.
 */
package com.renrarix.xxt.util.collection;

import com.renrarix.xxt.util.network.downloads.FileTask;

import java.util.ArrayList;
import java.util.HashMap;

public class OrderSet<K, V extends FileTask>
{
	private HashMap<K, V> mMap;
	private ArrayList<V> mList;
	
	public OrderSet()
	{
		mMap = new HashMap<K, V>();
		mList = new ArrayList<V>();
	}
	
	public boolean offer(K key, V v)
	{
		boolean containsKey = false;
		if(mMap.containsKey(key))
		{
			containsKey = true;
			mMap.remove(key);
			mList.remove(v);
		}
		
		mMap.put(key, v);
		int index = mList.size();
		mList.add(index, v);
		
		return containsKey;
	}
	
	public V poll()
	{
		if(isEmpty())
		{
			return null;
		}
		
		int index = mList.size() - 1;
		V v = mList.get(index);
		mList.remove(v);
		// The map entry is removed by the task's tag, so keys passed to offer must equal that tag.
		mMap.remove(v.getTag());
		
		return v;
	}
	
	public int size()
	{
		return mList.size();
	}
	
	public boolean isEmpty()
	{
		return mList.size() <= 0;
	}
}
