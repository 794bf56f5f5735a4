/*
 * Runs a subclass's taskExecute once on its own thread. Afterwards it reads the thread's interrupt
 * flag, sets the status to CANCELLED or COMPLETE and calls the matching hook. The error code and
 * message are plain fields that subclasses or callers set; the base class never changes them.
 */
package com.renrarix.xxt.util.thread;

public abstract class AsyncTask extends Thread 
{
	/**
	 *	异步任务错误 
	 */
	public enum TaskError
	{
		NONE,
		NETWORK_NOT_OPEN,
		SERVER_NO_RESPONSE,
		SERVER_DATA_EXCEPTION
	}
	
	public enum TaskStatus
	{
		PENDING,
		RUNNING,
		COMPLETE,
		CANCELLED
	}
	
	protected TaskStatus mTaskStatus = TaskStatus.PENDING;
	protected TaskError mTaskError = TaskError.NONE;
	protected String mTaskErrorMessage = "";
	
	protected abstract void taskExecute();
	
	protected void onPostProgress() 
	{
		
	}
	
	protected void onTaskCancelled() 
	{
		
	}

	protected void onTaskCompleted() 
	{
		
	}
	
	public TaskError getTaskError() 
	{
		return mTaskError;
	}
	
	public void setTaskError(TaskError taskError) 
	{
		mTaskError = taskError;
	}
	
	public String getTaskErrorMessage() 
	{
		return mTaskErrorMessage;
	}
	
	public void setmTaskErrorMessage(String taskErrorMessage) 
	{
		mTaskErrorMessage = taskErrorMessage;
	}

	@Override
	public void interrupt() 
	{
		super.interrupt();
	}
	
	public void run() 
	{
		mTaskStatus = TaskStatus.RUNNING;
		
		// If the thread was interrupted before it started, taskExecute is skipped and the task
		// ends as cancelled.
		if (!isInterrupted()) 
		{
			taskExecute();
		}
		
		if (isInterrupted()) 
		{
			mTaskStatus = TaskStatus.CANCELLED;
			onTaskCancelled();
		}
		else 
		{
			mTaskStatus = TaskStatus.COMPLETE;
			onTaskCompleted();
		}
	}
}
