/*
 * Background task that compresses a list of images one at a time with BitmapUtil.compressBitmap
 * and reports each resulting path to an optional listener as it is produced. The caller-set tag
 * object is passed through unchanged with every callback, so one listener can tell tasks apart.
 */
package com.renrarix.xxt.asynctask;

import android.content.Context;

import com.renrarix.xxt.util.io.BitmapUtil;
import com.renrarix.xxt.util.thread.AsyncTask;

/**
 * 压缩图片任务
 */
public class CompressImageTask extends AsyncTask
{
    private Context                     mContext;

    private String[]                    mPaths;
    private Object                      mObject;

    /**
     * The listener has to be set before the task runs; otherwise that pass is compressed with no
     * callbacks.
     */
    private OnCompressCompleteListener  mOnCompressCompleteListener;

    public void setOnCompressCompleteListener(OnCompressCompleteListener onCompressCompleteListener)
    {
        this.mOnCompressCompleteListener = onCompressCompleteListener;
    }

    public CompressImageTask(Context context, String[] paths)
    {
        this.mContext = context;

        this.mPaths = paths;
    }

    public Object getObject()
    {
        return mObject;
    }

    public void setObject(Object object)
    {
        this.mObject = object;
    }

    @Override
    protected void taskExecute()
    {
        // For three paths the flag is false at i=0 and i=1 and true at i=2; an empty array
        // produces no callback at all.
        for (int i = 0; i < mPaths.length; i++)
        {
            String path = mPaths[i];
            String noPressPath = BitmapUtil.compressBitmap(mContext, path);
            if (mOnCompressCompleteListener != null)
            {
                mOnCompressCompleteListener.onCompressComplete(mObject, noPressPath, i < mPaths.length - 1 ? false : true);
            }
        }
    }

    @Override
    protected void onTaskCompleted()
    {

    }

    public interface OnCompressCompleteListener
    {
        public void onCompressComplete(Object obj, String compressPath, boolean lastOne);
    }

}
