/*
 * Serializable album holding a name, a numeric id and a list of SysImageEntity objects, with
 * helpers that change the selection flag on its images.
 */
package com.renrarix.xxt.util.entity.sysimage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AlbumEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mName = "";
	private int mId;
	private List<SysImageEntity> mImages = new ArrayList<SysImageEntity>();

	/**
	 * @return the name
	 */
	public String getName()
	{
		return mName;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name)
	{
		mName = name;
	}

	/**
	 * @return the id
	 */
	public int getId()
	{
		return mId;
	}

	/**
	 * @param id
	 *            the id to set
	 */
	public void setId(int id)
	{
		mId = id;
	}

	public List<SysImageEntity> getImages()
	{
		// Returns the stored list itself, so changes made by callers alter this album.
		return mImages;
	}

	public void setImages(List<SysImageEntity> images)
	{
		mImages = images;
	}
	
	public void clearSelected()
	{
		for (SysImageEntity image : mImages)
		{
			image.setSelect(false);
		}
	}
	
	public void setSelected(String path)
	{
		for (SysImageEntity image : mImages)
		{
			// Stops at the first image whose path equals the argument; later images with the same
			// path are left unchanged.
			if(image.getPath().equals(path))
			{
				image.setSelect(true);
				break;
			}
		}
	}
}
