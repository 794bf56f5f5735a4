/*
 * Plain serializable holder for three strings, with no JSON parsing of its own.
 */
package com.renrarix.xxt.data.entity;

import java.io.Serializable;

public class SendEntity implements Serializable
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * These fields start as null, not as empty strings like the parsed entities, and stay null
	 * until their setters run.
	 */
	private String						mSNs;
	private String						mNames;
	private String						mClassNames;
	
	public String getSNs()
	{
		return mSNs;
	}
	public void setSNs(String sns)
	{
		this.mSNs = sns;
	}
	public String getNames()
	{
		return mNames;
	}
	public void setNames(String names)
	{
		this.mNames = names;
	}
	public String getClassNames()
	{
		return mClassNames;
	}
	public void setClassNames(String classNames)
	{
		this.mClassNames = classNames;
	}
	
}
