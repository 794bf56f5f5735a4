/*
 * Holds an activity reference and an event object, both null until a caller assigns them.
 */
package com.renrarix.xxt.util.ui.activity;

import android.app.Activity;

class hxgcBLECentralInit
{
	public  Activity							m_oActivity;
	public  hxgcBLECentralEvent		    		m_oBLECentralEvent;

	public hxgcBLECentralInit()
	{
		m_oActivity = null;
		m_oBLECentralEvent = null;
	}
}
