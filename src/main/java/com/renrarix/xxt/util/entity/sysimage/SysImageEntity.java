package com.renrarix.xxt.util.entity.sysimage;

import java.io.Serializable;

public class SysImageEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String mPath = "";
	private boolean mSelect;

	/**
	 * @return the path
	 */
	public String getPath()
	{
		return mPath;
	}

	/**
	 * @param path
	 *            the path to set
	 */
	public void setPath(String path)
	{
		mPath = path;
	}

	/**
	 * @return whether the image is selected
	 */
	public boolean isSelect()
	{
		return mSelect;
	}

	/**
	 * @param select
	 *            the select to set
	 */
	public void setSelect(boolean select)
	{
		mSelect = select;
	}
}
