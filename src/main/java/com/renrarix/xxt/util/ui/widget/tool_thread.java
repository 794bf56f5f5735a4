/*
 * Static helpers for the calling thread: Sleep pauses it, returning false if interrupted, and
 * GetCurrentThreadID gives its id.
 */
package com.renrarix.xxt.util.ui.widget;

public class tool_thread
{
	
	
public	static	boolean	Sleep(long	time_msec)
	{
		try {
			Thread.sleep(time_msec);
			
		} catch (InterruptedException e) {
			e.printStackTrace();
			return	false;
		}
		return	true;
	}
	
	
	//得到当前的线程ID
	public static long GetCurrentThreadID()
	{

		Thread  mThread  = Thread.currentThread();
		
		return	mThread.getId();
	}

}
